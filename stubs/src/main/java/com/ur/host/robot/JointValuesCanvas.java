/* Stand-in of the host program (not the host itself): a plain panel in place of the 3D robot view. */
package com.ur.host.robot;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.visualizer.RobotCanvas3D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows, as text, the joint values (degrees) it was given instead of a 3D robot, and any program
 * drawing text below them.
 */
public class JointValuesCanvas implements RobotCanvas3D {

    private static final String[] JOINT_NAMES = {"Base", "Shoulder", "Elbow", "Wrist 1", "Wrist 2", "Wrist 3"};

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel jointsLabel = new JLabel("", SwingConstants.CENTER);
    private final JLabel programLabel = new JLabel("", SwingConstants.CENTER);
    private JointPositionVector joints;
    private boolean robotAttached;
    private String programText = "";

    public JointValuesCanvas() {
        panel.add(jointsLabel, BorderLayout.CENTER);
        panel.add(programLabel, BorderLayout.SOUTH);
        update();
    }

    @Override
    public Component getComponent() {
        return panel;
    }

    /**
     * Runs the update at once.
     */
    @Override
    public void addQueue(Runnable update) {
        update.run();
    }

    @Override
    public void setDebugName(String name) {
        panel.setName(name);
    }

    @Override
    public void setJointAngleVector(JointPositionVector joints) {
        this.joints = joints;
        update();
    }

    @Override
    public void setRobotAttached(boolean attached) {
        this.robotAttached = attached;
        update();
    }

    @Override
    public void setVisible(boolean visible) {
        panel.setVisible(visible);
    }

    /**
     * Sets the program drawing text shown below the joints (empty for none).
     */
    public void setProgramText(String text) {
        this.programText = text == null ? "" : text;
        update();
    }

    /**
     * @return the shown text: the joints in degrees (one "name: value°" per joint), or why there are none
     */
    public String getText() {
        if (!robotAttached) {
            return "Robot not shown";
        }
        if (joints == null) {
            return "No joints";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                s.append('\n');
            }
            s.append(JOINT_NAMES[i]).append(": ")
                    .append(String.format(Locale.ROOT, "%.2f", Math.toDegrees(joints.getJoint(i)))).append('\u00b0');
        }
        return s.toString();
    }

    /**
     * @return the program drawing text (empty when cleared)
     */
    public String getProgramText() {
        return programText;
    }

    private void update() {
        jointsLabel.setText("<html>" + getText().replace("\n", "<br>") + "</html>");
        programLabel.setText(programText);
    }
}
