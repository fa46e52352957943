/* Stand-in of the host program (not the host itself): a node the robot can be moved to. */
package com.ur.polyscope.program.nodes.move;


import com.ur.monitor.model.JointPositionVector;

/**
 * A node with a robot position ("Move here").
 */
public interface Positional {

    /**
     * @return the joints of the position, or null when there is none
     */
    JointPositionVector getActualJointPositionVector();

    PositionNodeType getPositionNodeType();

    boolean isUndefined();
}
