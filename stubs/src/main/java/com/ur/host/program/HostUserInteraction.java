/* Stand-in of the host program (not the host itself): keyboards, robot positions and robot movement requests. */
package com.ur.host.program;


import com.ur.host.Robot;
import com.ur.host.Values;
import com.ur.host.ui.Dialogs;
import com.ur.host.ui.HostKeyboardInputFactory;
import com.ur.monitor.model.JointPositionVector;
import com.ur.urcap.api.domain.RobotMovement;
import com.ur.urcap.api.domain.UserInteraction;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementCompleteEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovementCallback;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

/**
 * The user interface part of the API: keyboards, robot positions the user chooses (six joint
 * values in degrees) and requests to move the robot.
 */
public class HostUserInteraction implements UserInterfaceAPI, UserInteraction, RobotMovement {

    private static final String MOVE_TITLE = "Move robot";

    /** Run when the user comes back from the move screen to the program. */
    private Runnable returnToProgram = () -> { };

    /** Sets what coming back from the move screen does (the host reopens the shown node's view). */
    public void setReturnToProgram(Runnable returnToProgram) {
        this.returnToProgram = returnToProgram;
    }

    @Override
    public UserInteraction getUserInteraction() {
        return this;
    }

    @Override
    public RobotMovement getRobotMovement() {
        return this;
    }

    @Override
    public KeyboardInputFactory getKeyboardInputFactory() {
        return new HostKeyboardInputFactory();
    }

    /**
     * Unlike the host, which sends the user to its move screen to place the robot, this stub asks
     * for six joint values in degrees, moves the robot straight there and then calls onOk;
     * cancelling returns without calling the callback.
     */
    @Override
    public void getUserDefinedRobotPosition(RobotPositionCallback callback) {
        JointPositionVector current = Robot.getJoints();
        double[] degrees = new double[6];
        for (int i = 0; i < 6; i++) {
            degrees[i] = Math.toDegrees(current.getJoint(i));
        }
        double[] chosen = Dialogs.askJoints("Robot position", degrees);
        if (chosen == null) {
            return;
        }
        JointPositionVector joints = new JointPositionVector(Math.toRadians(chosen[0]), Math.toRadians(chosen[1]),
                Math.toRadians(chosen[2]), Math.toRadians(chosen[3]), Math.toRadians(chosen[4]), Math.toRadians(chosen[5]));
        Robot.moveTo(joints);
        callback.onOk(Values.toPose(Robot.toolPose(joints)), Values.joints(joints));
    }

    @Override
    public void requestUserToMoveRobot(Pose pose, RobotMovementCallback callback) {
        // In this stub the move is only a confirm dialog followed by an instant move. Cancelling
        // gives no callback, and neither does a pose that cannot be reached, which only shows a
        // warning.
        if (!Dialogs.confirm(MOVE_TITLE, "Move the robot to " + Values.toPose6d(pose) + "?", "Move", "Cancel")) {
            return;
        }
        JointPositionVector joints = Robot.inverse(Values.toPose6d(pose), Robot.getJoints());
        if (joints == null) {
            Dialogs.warn(MOVE_TITLE, "The robot cannot reach " + Values.toPose6d(pose) + ".");
            return;
        }
        move(joints, callback);
    }

    @Override
    public void requestUserToMoveRobot(JointPositions jointPositions, RobotMovementCallback callback) {
        JointPositionVector joints = Values.toVector(jointPositions);
        if (joints.isUndefined()) {
            Dialogs.warn(MOVE_TITLE, "The position is not defined.");
            return;
        }
        if (!Dialogs.confirm(MOVE_TITLE, "Move the robot to the joints " + joints + "?", "Move", "Cancel")) {
            return;
        }
        move(joints, callback);
    }

    private void move(JointPositionVector joints, RobotMovementCallback callback) {
        Robot.moveTo(joints);
        callback.onComplete(new MovementCompleteEvent() {
            @Override
            public String toString() {
                return "moved to " + joints;
            }
        });
        returnToProgram.run();
    }
}
