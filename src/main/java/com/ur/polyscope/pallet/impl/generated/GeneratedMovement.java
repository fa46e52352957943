/*
 * Lets callers query a generated movement node's waypoints and top-level move nodes by movement
 * role.
 */
package com.ur.polyscope.pallet.impl.generated;

import com.ur.lang.adt.Pair;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;

import java.util.List;

public interface GeneratedMovement {

    List<Pair<String, WaypointNode>> getWaypointsForMoveNode(MoveNodeFunction type);
    MoveNode getTopLevelMoveNode(MoveNodeFunction type);

    /**
     * Each value picks one fixed child position under the implementing node.
     */
    public enum MoveNodeFunction {
        APPROACH, TOOL_ACTION, EXIT
    }
}
