/*
 * Registers the palletizing program node services with the OSGi framework when the bundle starts,
 * so that PolyScope can offer their nodes in programs. Each of the ten services is registered
 * under the same SwingProgramNodeService interface with no service properties, and start and stop
 * keep no state of their own.
 */
package com.ur.polyscope.pallet.impl;

import com.ur.polyscope.pallet.impl.actionafter.ActionAfterNodeService;
import com.ur.polyscope.pallet.impl.actionbefore.ActionBeforeNodeService;
import com.ur.polyscope.pallet.impl.ateachposition.AtEachPositionNodeService;
import com.ur.polyscope.pallet.impl.generated.GenerateMovementNodeService;
import com.ur.polyscope.pallet.impl.layers.LayersNodeService;
import com.ur.polyscope.pallet.impl.pallet.PalletNodeService;
import com.ur.polyscope.pallet.impl.pattern.PatternNodeService;
import com.ur.polyscope.pallet.impl.patterns.PatternsNodeService;
import com.ur.polyscope.pallet.impl.position.PositionNodeService;
import com.ur.polyscope.pallet.impl.separatoraction.SeparatorActionNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	/**
	 * The services are registered one after another with no links between the calls, so adding a
	 * node type means adding one more registerService line here with a new service instance.
	 */
	public void start(BundleContext bundleContext) {
		bundleContext.registerService(SwingProgramNodeService.class, new PalletNodeService(), null);
        bundleContext.registerService(SwingProgramNodeService.class, new PatternsNodeService(), null);
        bundleContext.registerService(SwingProgramNodeService.class, new PatternNodeService(), null);
        bundleContext.registerService(SwingProgramNodeService.class, new AtEachPositionNodeService(), null);
        bundleContext.registerService(SwingProgramNodeService.class, new ActionAfterNodeService(), null);
        bundleContext.registerService(SwingProgramNodeService.class, new ActionBeforeNodeService(), null);
        bundleContext.registerService(SwingProgramNodeService.class, new SeparatorActionNodeService(), null);
        bundleContext.registerService(SwingProgramNodeService.class, new PositionNodeService(), null);
        bundleContext.registerService(SwingProgramNodeService.class, new LayersNodeService(), null);
        bundleContext.registerService(SwingProgramNodeService.class, new GenerateMovementNodeService(), null);
	}

	/**
	 * Left empty because the OSGi framework withdraws a bundle's registered services by itself
	 * when the bundle stops.
	 */
	public void stop(BundleContext bundleContext) {
	}
}
