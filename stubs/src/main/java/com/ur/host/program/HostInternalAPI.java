/* Stand-in of the host program (not the host itself): the host's internal API. */
package com.ur.host.program;


import com.ur.host.Robot;
import com.ur.host.Values;
import com.ur.host.installation.HostFeature;
import com.ur.host.ui.HostTooltipFactory;
import com.ur.host.ui.HostWidgetFactory;
import com.ur.polyscope.geomfeature.ProgramFeature;
import com.ur.polyscope.geomfeature.urcaps.FeatureWrapService;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsFactory;
import com.ur.polyscope.viewfacade.naming.NamingService;
import com.ur.polyscope.visualizer.RobotCanvas3DFactory;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.swing.TooltipFactory;
import com.ur.swing.WidgetFactory;
import com.ur.swing.validation.ValidationStrategy;
import com.ur.urcap.api.domain.PoseFactory;
import com.ur.view.contribution.CalibrationRecipe;
import com.ur.view.contribution.InstallationLookup;
import com.ur.view.contribution.InternalAPI;
import com.ur.view.contribution.ProgramReferenceService;
import com.ur.view.contribution.SetupFeatureContainerNode;
import com.ur.view.contribution.ValidationStrategyProvider;

import gui.program.services.geom.GeomFeatureReferenceBase;
import gui.tools.URDialogCreator;

/**
 * The host's internal API, over one program and its installation.
 */
public class HostInternalAPI implements InternalAPI {

    private final HostProgram program;

    HostInternalAPI(HostProgram program) {
        this.program = program;
    }

    @Override
    public FeatureWrapService getFeatureWrapService() {
        return program.getInstallation().getFeatureWrapService();
    }

    @Override
    public KinematicsFactory getKinematicsFactory() {
        return Robot.getKinematicsFactory();
    }

    @Override
    public NamingService getNamingService() {
        return program.getInstallation().getNamingService();
    }

    @Override
    public RobotCanvas3DFactory getRobotCanvas3DFactory() {
        return new RobotCanvas3DFactory();
    }

    @Override
    public TooltipFactory getTooltipFactory() {
        return new HostTooltipFactory();
    }

    @Override
    public WidgetFactory getWidgetFactory() {
        return new HostWidgetFactory();
    }

    @Override
    public PoseFactory getPoseFactory() {
        return Values.poseFactory();
    }

    @Override
    public CalibrationRecipe getCalibrationRecipe() {
        return () -> () -> Robot.getCalibration();
    }

    @Override
    public InstallationLookup getInstallationLookup() {
        return () -> program.getInstallation();
    }

    @Override
    public ProgramReferenceService getProgramReferenceService() {
        return featureName -> {
            GeomFeature feature = findFeature(featureName);
            return feature == null ? null : new GeomFeatureReferenceBase(feature);
        };
    }

    private GeomFeature findFeature(String name) {
        for (HostFeature feature : program.getInstallation().getFeatures()) {
            if (feature.getApiName().equals(name) || feature.getName().equals(name)) {
                return feature;
            }
        }
        for (GeomFeature feature : program.getProgramFeatures()) {
            if (feature.getName().equals(name)) {
                return feature;
            }
        }
        return null;
    }

    @Override
    public SetupFeatureContainerNode getSetupFeatureContainerNode() {
        return () -> () -> program.getInstallation().getMountingTiltAngle();
    }

    @Override
    public ValidationStrategyProvider getValidationStrategyProvider() {
        return () -> new ValidationStrategy() {
            @Override
            public boolean isValid(String text) {
                return text != null && HostVariableModel.IDENTIFIER.matcher(text).matches();
            }

            @Override
            public String getErrorMessage(String text) {
                return isValid(text) ? "" : "A name must start with a letter and hold only letters, digits and underscores";
            }
        };
    }

    @Override
    public URDialogCreator getUrDialogCreator() {
        return new URDialogCreator();
    }

    @Override
    public void addProgramFeature(ProgramFeature feature) {
        program.addProgramFeature((GeomFeature) feature);
    }
}
