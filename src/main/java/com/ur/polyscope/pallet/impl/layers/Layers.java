/*
 * Read-only queries and one setter on a layers configuration: first pattern, point count,
 * separator use, pattern use, definedness, and a joint position.
 */
package com.ur.polyscope.pallet.impl.layers;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.pallet.impl.pattern.Pattern;

public interface Layers {

	Pattern getFirstLayerPattern();

	int getPoints();

	void setSeparatorEnabled(boolean enabled);

	boolean isPatternUsed(Pattern pattern);

	boolean isSeparatorUsed();

    boolean isDefined();

    JointPositionVector getActualJointPositionVector();

}
