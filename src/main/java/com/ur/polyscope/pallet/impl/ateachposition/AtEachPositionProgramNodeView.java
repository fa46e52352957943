/*
 * Builds and drives the Swing view of a pallet node with three modes: a six-step wizard for
 * teaching approach and exit waypoints, a manual panel for choosing a pattern and a reference
 * point, and a landing panel that offers both. buildUI must run first, because it creates every
 * widget and fills stateToPanelMapping, and the package-level methods (navigate,
 * updateReferencePointSelection, updateGraphics, showPopup and the forward-navigation toggles)
 * rely on those. State is pushed into the view through those methods. Button and combo box
 * listeners call back into the contribution that ContributionProvider returns at click time. Robot
 * moves and position teaching go through the UserInterfaceAPI user interaction, and a confirmation
 * dialog comes before cancelling, switching to the wizard or forcing a reference point reset.
 */
package com.ur.polyscope.pallet.impl.ateachposition;

import com.google.common.collect.Maps;
import com.ur.monitor.model.JointPositionVector;
import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.pallet.impl.util.PatternIconResource;
import com.ur.polyscope.pallet.impl.util.TypeConversion;
import com.ur.polyscope.pallet.impl.wizard.MoveDefinition;
import com.ur.polyscope.pallet.impl.wizard.NavigationControls;
import com.ur.polyscope.pallet.impl.wizard.SetWaypointCallback;
import com.ur.polyscope.pallet.impl.wizard.UpdateChildrenStrategy;
import com.ur.polyscope.pallet.impl.wizard.WizardAction;
import com.ur.polyscope.visualizer.ProgramVisualization;
import com.ur.polyscope.visualizer.RobotCanvas3D;
import com.ur.swing.FormBuilder.PanelConstraints;
import com.ur.swing.SwingFormBuilder;
import com.ur.swing.WidgetFactory;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.swing.dialog.DialogReturnValue;
import com.ur.swing.dialog.OkDialogListener;
import com.ur.swing.dialog.WarningMessage;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementCompleteEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovementCallback;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.view.contribution.InternalAPI;

import gui.tools.URDialogCreator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class AtEachPositionProgramNodeView implements SwingProgramNodeView<AtEachPositionProgramNodeContribution> {

    /**
     * Fixes the size of the "?" placeholder and the width of the teach panel's right column and
     * button stack, so the canvas area and the buttons line up.
     */
    private static final Dimension ROBOT_3D_IMAGE_SIZE = new Dimension(220, 180);
    private static final Color BETWEEN_CARD_COLOR = new Color(230, 230, 230);
    /**
     * Base width for almost every panel. Inner widths are derived from it, for example
     * CONTENT_WIDTH - 10 = 665 for the info and teach description labels.
     */
    private static final int CONTENT_WIDTH = 675;
    private static final int CONTENT_HEIGHT = 385;
    private static final Dimension CONTENT_PANEL_DIMENSION = new Dimension(CONTENT_WIDTH, CONTENT_HEIGHT);

    /**
     * Denominator of the step counter in the content title. navigate passes step indices 1 through
     * 6, so SHOW_INFO reads "(1 / 6)" and SHOW_DONE reads "(6 / 6)".
     */
    private static final int TOTAL_WIZARD_STEPS = 6;
    /**
     * HTML format filled with the step title, the current step index and TOTAL_WIZARD_STEPS, in
     * that order.
     */
    private static final String CONTENT_HEADER = "<html><h2>%s (%d / %d)</h2></html>";
    /**
     * Highlight fill used for the enabled next button, for the move button when it should draw
     * attention, and for the manual set button.
     */
    private final Color NEXT_ENABLED = new Color(86, 160, 211);

    private final WidgetFactory widgetFactory;
    private final UserInterfaceAPI userInterfaceAPI;
    private final TextResource textResource;
    private final InternalAPI internalAPI;

    /**
     * Height shared by the navigation buttons and by the widened manual configuration variant of
     * the cancel button.
     */
    private final int buttonHeight = 35;
    private JComboBox<Position> positionComboBox;
    private JComboBox<Pattern> patternComboBox;
    private JButton setButton;
    private JButton moveHereButton;
    private JLabel patternLabel;
    private JPanel navigationPanel;
    private JPanel manualPanel;
    private JButton next;
    private JButton previous;
    private JButton finish;
    private JButton cancel;
    private JPanel infoPanel;
    private JPanel infoIllustrationPanel;
    private JPanel teachPanel;
    private JPanel landingPanel;
    private JLabel teachIllustration;
    private JButton teachWaypointButton;
    private JButton moveRobotToWaypointButton;
    private JLabel contentTitle;
    private JPanel contentTitlePanel;
    private JLabel teachPanelDescription;
    private RobotCanvas3D teachCanvas;
    private ProgramVisualization teachVisualizer;
    private ImagePlaceHolder undefinedGraphics;
    private JLabel navigationInfo;
    /**
     * Created in createNavigationButtonsPanel and put back onto cancel on every navigate call,
     * because SHOW_INFO widens cancel to 250 pixels.
     */
    private Dimension finishCancelDimension;
    /**
     * Filled in buildUI after the panels exist. Several actions share one panel (four teach steps
     * use teachPanel, SHOW_INFO and SHOW_DONE use infoPanel). Any action passed to
     * togglePanelVisibility needs an entry, otherwise get returns null and setVisible throws.
     */
    private Map<WizardAction, JPanel> stateToPanelMapping;
    private JLabel infoLabel;

    /**
     * Only stores collaborators; no widget exists until buildUI runs.
     */
    AtEachPositionProgramNodeView(InternalAPI internalAPI, UserInterfaceAPI userInterfaceAPI,
            TextResource textResource) {
        this.widgetFactory = internalAPI.getWidgetFactory();
        this.userInterfaceAPI = userInterfaceAPI;
        this.textResource = textResource;
        this.internalAPI = internalAPI;
    }

    /**
     * Refreshes the manual panel's two combo boxes, its buttons and its pattern picture. With no
     * patterns it empties both combo models and returns early, leaving the buttons and icon as
     * they were. A null selection falls back to the first pattern and then to that pattern's first
     * position, so positionsByPattern needs a non-empty list for the chosen pattern whenever
     * selectedPosition is null.
     */
    void updateReferencePointSelection(Pattern selectedPattern, Position selectedPosition, List<Pattern> patterns,
            Map<Pattern, List<Position>> positionsByPattern) {
        if (patterns.isEmpty()){
            clearComboBoxModels();
            return;
        }
        if (selectedPattern == null) {
            selectedPattern = patterns.get(0);
        }
        setupComboBoxModel(selectedPattern, patterns, patternComboBox);

        // Only positions belonging to the selected pattern are offered, so changing the pattern
        // replaces the whole reference point list.
        List<Position> positionsInPattern = positionsByPattern.get(selectedPattern);
        if (selectedPosition == null) {
            selectedPosition = positionsInPattern.get(0);
        }
        setupComboBoxModel(selectedPosition, positionsInPattern, positionComboBox);
        // Move here and set both act on the selected reference point, so they stay disabled while
        // the position combo has no selection.
        moveHereButton.setEnabled(positionComboBox.getSelectedItem() != null);
        setButton.setEnabled(positionComboBox.getSelectedItem() != null);

        if (selectedPattern == null || selectedPosition == null) {
            patternLabel.setIcon(PalletImageResource.grid());
        } else {
            // The position's index within its pattern chooses which highlighted icon variant is
            // shown. For example, the third position gives index 2. A position missing from the
            // list gives -1.
            int indexInPattern = positionsInPattern.indexOf(selectedPosition);
            ImageIcon patternImageIcon = PatternIconResource.getPatternImageIcon(selectedPattern.getPatternType(),
                    indexInPattern);
            patternLabel.setIcon(patternImageIcon);
        }
    }

    /**
     * Installs a fresh model that already holds the requested selection, then sets the named-item
     * renderer. The unchecked cast does not fail at run time, because toArray returns Object[] and
     * T is erased to Object.
     */
    private <T> void setupComboBoxModel(T selectedItem, List<? extends T> items, JComboBox<T> comboBox) {
        T[] array = (T[]) items.toArray();
        DefaultComboBoxModel<T> comboBoxModel = new DefaultComboBoxModel<T>(array);
        comboBoxModel.setSelectedItem(selectedItem);
        comboBox.setModel(comboBoxModel);
        comboBox.setRenderer(new NamedUUIDListCellRenderer());
    }

    /**
     * Empty models leave both combos with no selection, so getSelectedItem returns null
     * afterwards.
     */
    private void clearComboBoxModels() {
        DefaultComboBoxModel<Pattern> patternModel = new DefaultComboBoxModel<>();
        patternComboBox.setModel(patternModel);
        DefaultComboBoxModel<Position> positionModel = new DefaultComboBoxModel<>();
        positionComboBox.setModel(positionModel);
    }

    /**
     * Resets the shared widgets to their defaults before the switch applies per-step changes:
     * title and navigation visible, cancel text and size restored, finish shown, illustration
     * hidden. Without this reset, the SHOW_INFO changes would carry into later steps. callback and
     * moveDefinition are used only by the move and teach steps.
     */
    void navigate(WizardAction wizard, SetWaypointCallback callback, MoveDefinition moveDefinition) {
        toggleButtonsEnabled(wizard.getNavigationControls());
        contentTitlePanel.setVisible(true);
        navigationPanel.setVisible(true);
        togglePanelVisibility(wizard);
        cancel.setText(textResource.cancel());
        setDimensions(cancel, finishCancelDimension);
        finish.setVisible(true);
        infoIllustrationPanel.setVisible(false);

        switch (wizard) {
        // On the first step the cancel button becomes a wider manual configuration button. It
        // keeps its cancel listener, so pressing it still asks for confirmation and then calls
        // cancel on the contribution.
        case SHOW_INFO:
            setContentTitle(textResource.wizardStepInfo(), 1);
            infoLabel.setText(textResource.wizardDesc());
            cancel.setText(textResource.manualConfiguration());
            setDimensions(cancel, new Dimension(250, buttonHeight));
            finish.setVisible(false);
            infoIllustrationPanel.setVisible(true);
            break;
        // Move steps disable teaching and pass a null waypoint name with styling allowed. The move
        // button is highlighted unless moveDefinition reports that the robot is already at that
        // position.
        case MOVE_APPROACH:
            setContentTitle(textResource.moveToReferencePointShort(), 2);
            teachPanelDescription.setText(textResource.wizardRefPoint(textResource.approach()));
            teachIllustration.setIcon(PalletImageResource.referencePoint());
            teachWaypointButton.setEnabled(false);
            setupMoveToWaypointButton(moveDefinition, null, false);
            break;
        // Teach steps rebind the teach button to the "Approach" name and move the robot toward
        // that same waypoint. Passing true keeps the move button plain in this step.
        case TEACH_APPROACH:
            setContentTitle(textResource.wizardStepTeachApproach(), 3);
            teachPanelDescription.setText(textResource.approachDescription());
            teachIllustration.setIcon(PalletImageResource.approachLarge());
            setupTeachButton("Approach", callback);
            setupMoveToWaypointButton(moveDefinition, "Approach", true);
            break;
        case MOVE_EXIT:
            setContentTitle(textResource.moveToReferencePointShort(), 4);
            teachPanelDescription.setText(textResource.wizardRefPoint(textResource.exit()));
            teachIllustration.setIcon(PalletImageResource.referencePoint());
            teachWaypointButton.setEnabled(false);
            setupMoveToWaypointButton(moveDefinition, null, false);
            break;
        // Same as TEACH_APPROACH, but the "Exit" name goes to the waypoint callback and the move
        // definition.
        case TEACH_EXIT:
            setContentTitle(textResource.wizardStepTeachExit(), 5);
            teachPanelDescription.setText(textResource.exitDescription());
            teachIllustration.setIcon(PalletImageResource.exitLarge());
            setupTeachButton("Exit", callback);
            setupMoveToWaypointButton(moveDefinition, "Exit", true);
            break;
        // Reuses infoPanel with the completion text. The illustration stays hidden because of the
        // reset at the top.
        case SHOW_DONE:
            setContentTitle(textResource.wizardStepFinished(), 6);
            infoLabel.setText(textResource.wizardCompleted());
            break;
        // Landing and manual modes are outside the wizard, so the step title and the navigation
        // bar are hidden.
        case LANDING:
            contentTitlePanel.setVisible(false);
            navigationPanel.setVisible(false);
            break;
        case MANUAL:
            contentTitlePanel.setVisible(false);
            navigationPanel.setVisible(false);
            break;
        }
    }

    /**
     * For example, title "Step" with index 3 becomes "<html><h2>Step (3 / 6)</h2></html>".
     */
    private void setContentTitle(String title, int index) {
        contentTitle.setText(String.format(CONTENT_HEADER, title, index, TOTAL_WIZARD_STEPS));
    }

    /**
     * A null or undefined joint vector shows the "?" placeholder and disables moving to the
     * waypoint. Otherwise the canvas is shown, and a queued task attaches the robot, applies the
     * joint angles and clears earlier visualization. navigate never touches the move button's
     * enabled state, so that state comes from the last call here.
     */
    void updateGraphics(JointPositionVector jpv) {
        boolean undefined = jpv == null || jpv.isUndefined();
        if (!undefined) {
            teachCanvas.setVisible(true);
            // Canvas changes are handed to the canvas through addQueue instead of being made
            // directly in this method.
            teachCanvas.addQueue(() -> {
                teachCanvas.setRobotAttached(true);
                teachCanvas.setJointAngleVector(jpv);
                teachVisualizer.clearVisualization();
            });
        }
        // The two cards are switched by setting visibility directly, not through CardLayout.show.
        undefinedGraphics.setVisible(undefined);
        teachCanvas.setVisible(!undefined);
        moveRobotToWaypointButton.setEnabled(!undefined);
    }

    /**
     * Applies the step's allowed navigation. Previous and finish are only enabled or disabled,
     * while next also gets its highlight style.
     */
    private void toggleButtonsEnabled(NavigationControls navigationControls) {
        previous.setEnabled(navigationControls.isPreviousEnabled());
        next.setEnabled(navigationControls.isNextEnabled());
        styleNextButton(navigationControls.isNextEnabled());
        finish.setEnabled(navigationControls.isFinishEnabled());
    }

    /**
     * Enabled next gets the highlight fill and a thin black border. Disabled next gets a white
     * fill and a thicker light gray border.
     */
    private void styleNextButton(boolean enabled) {
        if (enabled) {
            next.setBackground(NEXT_ENABLED);
            next.setBorder(new LineBorder(Color.BLACK, 1));
        } else {
            next.setBackground(Color.WHITE);
            next.setBorder(new LineBorder(Color.LIGHT_GRAY, 2));
        }
    }

    /**
     * Shows the panel for the action and hides every other mapped panel. The identity check
     * matters because shared panels appear several times among the values; without it, teachPanel
     * would be hidden again right after being shown.
     */
    private void togglePanelVisibility(WizardAction wizardAction) {
        JPanel panelToShow = stateToPanelMapping.get(wizardAction);
        panelToShow.setVisible(true);
        for (JPanel panel : stateToPanelMapping.values()) {
            if (panel != panelToShow) {
                panel.setVisible(false);
            }
        }
    }

    /**
     * Landing mode offers two ways forward. Manual switches immediately, while restarting the
     * wizard needs confirmation first.
     */
    private void createLandingPanel(ContributionProvider<AtEachPositionProgramNodeContribution> provider) {
        landingPanel = createContentPanel();
        landingPanel.setLayout(new BoxLayout(landingPanel, BoxLayout.Y_AXIS));

        JButton manualButton = new JButton(textResource.manual());
        manualButton.setName("AtEachPositionProgramNodeView.manual");
        manualButton.addActionListener(actionEvent -> provider.get().manual());

        final JButton wizardButton = new JButton(textResource.redoWizard());
        wizardButton.setName("AtEachPositionProgramNodeView.redoWizard");
        wizardButton.addActionListener(actionEvent -> {
            // The contribution's wizard method runs only when the dialog returns OK; any other
            // result leaves the view unchanged.
            final DialogReturnValue returnValue = URDialogCreator.confirmMessageDialog(getWizardToggleWarningMessage());
            if (returnValue == DialogReturnValue.OK) {
                provider.get().wizard();
            }
        });

        JLabel landingDescription = new JLabel(textResource.landingDescription());
        setDimensions(landingDescription, new Dimension(CONTENT_WIDTH, 100));
        landingDescription.setBorder(new EmptyBorder(10, 10, 10, 10));
        landingDescription.setAlignmentX(Component.CENTER_ALIGNMENT);

        JPanel buttonPanel = new JPanel();
        setDimensions(buttonPanel, new Dimension(CONTENT_WIDTH, 40));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(manualButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        buttonPanel.add(wizardButton);
        buttonPanel.add(Box.createHorizontalGlue());

        landingPanel.add(landingDescription);
        landingPanel.add(buttonPanel);
    }

    /**
     * infoLabel is shared by SHOW_INFO and SHOW_DONE, which only change its text. The illustration
     * row is shown only on the first step.
     */
    private void createInfoPanel() {
        infoPanel = createContentPanel();

        infoLabel = new JLabel();
        setDimensions(infoLabel, new Dimension(CONTENT_WIDTH - 10, 170));
        infoLabel.setBorder(new EmptyBorder(5, 10, 0, 10));
        infoLabel.setVerticalAlignment(SwingConstants.TOP);
        infoPanel.add(infoLabel, BorderLayout.NORTH);

        infoIllustrationPanel = createIllustrationPanel();
        infoIllustrationPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        infoPanel.add(infoIllustrationPanel, BorderLayout.CENTER);
    }

    /**
     * Builds a row of three captioned images (approach, action point, exit) separated by 8 pixel
     * struts. It is called twice, for the info panel and the manual panel, so each caller gets its
     * own components, since a Swing component can sit in only one parent.
     */
    private JPanel createIllustrationPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.setBorder(new EmptyBorder(10, 0, 20, 0));

        JLabel approachIllustration = new JLabel();
        JLabel actionPointIllustration = new JLabel();
        JLabel exitIllustration = new JLabel();

        ImageIcon approachIcon = PalletImageResource.approach();
        ImageIcon actionIcon = PalletImageResource.actionPoint();
        ImageIcon exitIcon = PalletImageResource.exit();

        approachIllustration.setIcon(approachIcon);
        actionPointIllustration.setIcon(actionIcon);
        exitIllustration.setIcon(exitIcon);

        panel.add(createIllustrationWithCaption(textResource.approach(), approachIllustration));
        panel.add(Box.createHorizontalStrut(8));
        panel.add(createIllustrationWithCaption(textResource.actionPoint(), actionPointIllustration));
        panel.add(Box.createHorizontalStrut(8));
        panel.add(createIllustrationWithCaption(textResource.exit(), exitIllustration));
        return panel;
    }

    /**
     * Lays out the teach step as a two-column grid. The left column holds the step illustration.
     * The right column holds the 3D robot canvas or its placeholder, above the teach and move
     * buttons. The description label on top is rewritten by navigate for each step.
     */
    private void createTeachPanel() {
        teachPanel = createContentPanel();
        teachPanel.setLayout(new BoxLayout(teachPanel, BoxLayout.Y_AXIS));

        teachPanelDescription = new JLabel();
        teachPanelDescription.setAlignmentX(0.5f);
        teachPanelDescription.setHorizontalAlignment(SwingConstants.CENTER);
        teachPanelDescription.setVerticalAlignment(SwingConstants.TOP);
        teachPanelDescription.setBorder(new EmptyBorder(5, 10, 0, 10));
        setDimensions(teachPanelDescription, new Dimension(CONTENT_WIDTH - 10, 50));

        JPanel leftSide = new JPanel();
        leftSide.setLayout(new BoxLayout(leftSide, BoxLayout.Y_AXIS));
        setDimensions(leftSide, new Dimension(340, 325));
        teachIllustration = new JLabel();
        teachIllustration.setAlignmentX(0.5f);
        setDimensions(teachIllustration, new Dimension(275, 275));
        leftSide.add(Box.createVerticalStrut(40));
        leftSide.add(teachIllustration);

        Dimension buttonSize = new Dimension(220, 40);

        teachWaypointButton = new JButton(textResource.setItem(textResource.waypoint()));
        teachWaypointButton.setName("AtEachPositionProgramNodeView.setWaypoint");
        setDimensions(teachWaypointButton, buttonSize);
        teachWaypointButton.setAlignmentX(0.5f);

        moveRobotToWaypointButton = new JButton(textResource.moveHere());
        moveRobotToWaypointButton.setName("AtEachPositionProgramNodeView.moveToWaypoint");
        setDimensions(moveRobotToWaypointButton, buttonSize);
        moveRobotToWaypointButton.setAlignmentX(0.5f);

        // The button stack and the right column share the placeholder width so their edges line
        // up.
        int moveButtonPanelWidth = ROBOT_3D_IMAGE_SIZE.width;

        int gap = 5;
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        setDimensions(buttonPanel,
                new Dimension(moveButtonPanelWidth, 100));
        buttonPanel.add(Box.createRigidArea(new Dimension(0, gap)));
        buttonPanel.add(teachWaypointButton);
        buttonPanel.add(Box.createVerticalGlue());
        buttonPanel.add(moveRobotToWaypointButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0, gap)));

        // The canvas is cleared and hidden at build time. It only becomes visible once
        // updateGraphics receives defined joint positions.
        teachCanvas = internalAPI.getRobotCanvas3DFactory().buildPositionRobot();
        teachCanvas.setDebugName("Pallet Teach 3D Canvas");

        teachVisualizer = new ProgramVisualization(teachCanvas);
        teachVisualizer.clearVisualization();
        teachCanvas.setVisible(false);

        // The canvas area is 220 by 220, while the placeholder label is sized 220 by 180 through
        // ROBOT_3D_IMAGE_SIZE.
        Dimension canvasDimension = new Dimension(220, 220);
        teachCanvas.getComponent().setPreferredSize(canvasDimension);
        teachCanvas.getComponent().setMaximumSize(canvasDimension);
        teachCanvas.getComponent().setMinimumSize(canvasDimension);

        // Holds two cards, the placeholder and the canvas component. The 3 pixel border matches
        // the content panels' border color.
        JPanel imagePlaceholder = new JPanel(new CardLayout());
        imagePlaceholder.setBorder(BorderFactory.createLineBorder(BETWEEN_CARD_COLOR, 3));
        AtEachPositionProgramNodeView.this.setDimensions(imagePlaceholder, canvasDimension);
        undefinedGraphics = new ImagePlaceHolder();
        imagePlaceholder.add(undefinedGraphics);
        imagePlaceholder.add(teachCanvas.getComponent());

        JPanel rightSide = new JPanel();
        rightSide.setLayout(new BoxLayout(rightSide, BoxLayout.Y_AXIS));

        int vSpaceOffset = 10;
        Dimension rightSideSize = new Dimension(moveButtonPanelWidth, 250);
        setDimensions(rightSide, rightSideSize);

        rightSide.add(Box.createRigidArea(new Dimension(0, vSpaceOffset)));
        rightSide.add(imagePlaceholder);
        rightSide.add(Box.createVerticalGlue());
        rightSide.add(buttonPanel);
        rightSide.add(Box.createRigidArea(new Dimension(0, vSpaceOffset)));

        JPanel contentPanel = new JPanel(new GridLayout(1, 2));
        contentPanel.add(leftSide);
        contentPanel.add(rightSide);

        teachPanel.add(teachPanelDescription);
        teachPanel.add(contentPanel);
    }

    /**
     * Removes earlier listeners first, so only the current step's waypoint name is bound.
     * Otherwise a click on the exit step would also send the approach callback. A click asks the
     * user to define a robot position. Only onOk is overridden, and it passes the waypoint name,
     * pose and joint positions to the callback.
     */
    private void setupTeachButton(final String waypointName, final SetWaypointCallback callback) {
        for (ActionListener actionListener : teachWaypointButton.getActionListeners()) {
            teachWaypointButton.removeActionListener(actionListener);
        }

        teachWaypointButton.setEnabled(true);

        teachWaypointButton.addActionListener(event -> userInterfaceAPI.getUserInteraction()
                .getUserDefinedRobotPosition(new RobotPositionCallback() {
                    @Override
                    public void onOk(Pose pose, JointPositions jointPositions) {
                        callback.apply(waypointName, pose, jointPositions);
                    }
                }));
    }

    /**
     * Replaces listeners in the same way as setupTeachButton. The target pose is looked up with
     * getMovePose when the button is clicked, not when it is set up, and completion is ignored.
     * The button gets the highlight when styling is allowed and moveDefinition says the robot is
     * not yet at the named position; otherwise it stays plain white.
     */
    private void setupMoveToWaypointButton(final MoveDefinition moveDefinition, final String waypointName,
            boolean doNotStyleButton) {

        for (ActionListener actionListener : moveRobotToWaypointButton.getActionListeners()) {
            moveRobotToWaypointButton.removeActionListener(actionListener);
        }

        // Enabled state is given when buttons was defined with undefined check

        moveRobotToWaypointButton.addActionListener(
                actionEvent -> userInterfaceAPI.getUserInteraction().getRobotMovement().requestUserToMoveRobot(
                        moveDefinition.getMovePose(waypointName), new RobotMovementCallback() {
                            @Override
                            public void onComplete(MovementCompleteEvent movementCompleteEvent) {
                                // Do nothing
                            }
                        }));
        if (doNotStyleButton || moveDefinition.isAtPosition(waypointName)) {
            moveRobotToWaypointButton.setBackground(Color.WHITE);
            moveRobotToWaypointButton.setBorder(new LineBorder(Color.LIGHT_GRAY, 2));
        } else {
            moveRobotToWaypointButton.setBackground(this.NEXT_ENABLED);
            moveRobotToWaypointButton.setBorder(new LineBorder(Color.black, 1));
        }
    }

    /**
     * Every wizard content panel has the same fixed 675 by 385 size and a rounded 2 pixel border,
     * so switching steps does not resize the view.
     */
    private JPanel createContentPanel() {
        JPanel panel = new JPanel();

        panel.setBorder(new LineBorder(BETWEEN_CARD_COLOR, 2, true));

        setDimensions(panel, CONTENT_PANEL_DIMENSION);
        panel.setAlignmentX(0.5f);
        return panel;
    }

    /**
     * Each illustration sits in a fixed 160 by 192 cell, with its caption in a 150 by 30 label
     * along the bottom.
     */
    private JPanel createIllustrationWithCaption(String caption, JComponent component) {
        JPanel jPanel = new JPanel(new BorderLayout());
        Dimension dimension = new Dimension(160, 192);
        jPanel.setMinimumSize(dimension);
        jPanel.setPreferredSize(dimension);
        jPanel.setMaximumSize(dimension);
        jPanel.add(component, BorderLayout.CENTER);
        JLabel lb = new JLabel(caption);
        lb.setHorizontalAlignment(SwingConstants.CENTER);
        AtEachPositionProgramNodeView.this.setDimensions(lb, new Dimension(150, 30));
        jPanel.add(lb, BorderLayout.SOUTH);
        return jPanel;
    }

    /**
     * Builds every panel before adding it and before filling stateToPanelMapping, since the map
     * stores the panel references. All mode panels are stacked in mainPanel and visibility picks
     * one. The vertical glue keeps the navigation bar at the bottom. The initial SHOW_INFO state
     * sets panel visibility and buttons, but the title text is set only by navigate.
     */
    @Override
    public void buildUI(JPanel mainPanel, final ContributionProvider<AtEachPositionProgramNodeContribution> provider) {
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        createContentPanelTitle();
        createNavigationPanel(provider);
        createInfoPanel();
        createTeachPanel();
        createManualPanel(provider);
        createLandingPanel(provider);

        mainPanel.add(contentTitlePanel);
        mainPanel.add(infoPanel);
        mainPanel.add(teachPanel);
        mainPanel.add(manualPanel);
        mainPanel.add(landingPanel);
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(navigationPanel);

        stateToPanelMapping = Maps.newHashMap();
        stateToPanelMapping.put(WizardAction.SHOW_INFO, infoPanel);
        stateToPanelMapping.put(WizardAction.MOVE_APPROACH, teachPanel);
        stateToPanelMapping.put(WizardAction.TEACH_APPROACH, teachPanel);
        stateToPanelMapping.put(WizardAction.MOVE_EXIT, teachPanel);
        stateToPanelMapping.put(WizardAction.TEACH_EXIT, teachPanel);
        stateToPanelMapping.put(WizardAction.SHOW_DONE, infoPanel);
        stateToPanelMapping.put(WizardAction.LANDING, landingPanel);
        stateToPanelMapping.put(WizardAction.MANUAL, manualPanel);

        WizardAction initialState = WizardAction.SHOW_INFO;
        togglePanelVisibility(initialState);
        toggleButtonsEnabled(initialState.getNavigationControls());
    }

    /**
     * Holds the step title centered between two glues, at fixed width and 40 pixel height.
     */
    private void createContentPanelTitle() {
        contentTitlePanel = new JPanel();
        contentTitlePanel.setLayout(new BoxLayout(contentTitlePanel, BoxLayout.X_AXIS));
        setDimensions(contentTitlePanel, new Dimension(CONTENT_WIDTH, 40));
        contentTitlePanel.setAlignmentX(0.5f);

        contentTitle = new JLabel();
        contentTitle.setHorizontalAlignment(SwingConstants.CENTER);
        contentTitle.setVerticalAlignment(SwingConstants.CENTER);
        setDimensions(contentTitle, new Dimension(450, 30));

        contentTitlePanel.add(Box.createHorizontalGlue());
        contentTitlePanel.add(contentTitle);
        contentTitlePanel.add(Box.createHorizontalGlue());
    }

    /**
     * Stacks a message line above the navigation buttons. disableForwardNavigation writes into
     * that line.
     */
    private void createNavigationPanel(ContributionProvider<AtEachPositionProgramNodeContribution> provider) {
        navigationPanel = new JPanel();
        navigationPanel.setLayout(new BorderLayout(10, 0));
        navigationPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        setDimensions(navigationPanel, new Dimension(CONTENT_WIDTH, 90));
        navigationInfo = new JLabel("");
        setDimensions(navigationInfo, new Dimension(CONTENT_WIDTH, 30));
        navigationPanel.add(navigationInfo, BorderLayout.NORTH);

        JPanel navigationButtonsPanel = createNavigationButtonsPanel(provider);
        navigationPanel.add(navigationButtonsPanel, BorderLayout.SOUTH);
    }

    /**
     * Previous and finish start disabled until toggleButtonsEnabled applies a step's controls.
     * Each listener asks the provider for the contribution at click time instead of holding one
     * instance.
     */
    private JPanel createNavigationButtonsPanel(ContributionProvider<AtEachPositionProgramNodeContribution> provider) {
        final Dimension navButtonDimension = new Dimension(180, buttonHeight);

        previous = new JButton(textResource.previous(), PalletImageResource.buttonBack());
        setDimensions(previous, navButtonDimension);

        previous.setName("AtEachPositionProgramNodeView.previous");
        previous.setEnabled(false);

        previous.addActionListener(event -> provider.get().previous());

        next = new JButton(textResource.next(), PalletImageResource.buttonForward());
        setDimensions(next, navButtonDimension);
        next.setName("AtEachPositionProgramNodeView.next");
        next.setHorizontalTextPosition(SwingConstants.LEADING);

        next.addActionListener(event -> provider.get().next());

        // Kept as a field so navigate can restore cancel's size after SHOW_INFO has widened it.
        finishCancelDimension = new Dimension(135, buttonHeight);

        finish = new JButton(textResource.finish(), PalletImageResource.buttonFinish());
        setDimensions(finish, finishCancelDimension);

        finish.setName("AtEachPositionProgramNodeView.finish");
        finish.setEnabled(false);

        finish.addActionListener(event -> provider.get().finish());

        cancel = new JButton(textResource.cancel());
        setDimensions(cancel, finishCancelDimension);
        cancel.setName("AtEachPositionProgramNodeView.cancel");

        // Cancel goes through a confirmation dialog; only OK reaches the contribution.
        cancel.addActionListener(event -> {
            final DialogReturnValue returnValue = URDialogCreator.confirmMessageDialog(getWizardCancelWarningMessage());
            if (returnValue == DialogReturnValue.OK) {
                provider.get().cancel();
            }
        });

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        setDimensions(buttonsPanel, new Dimension(CONTENT_WIDTH, 60));
        buttonsPanel.setAlignmentY(0.5f);
        buttonsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        buttonsPanel.add(previous);
        buttonsPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonsPanel.add(next);
        buttonsPanel.add(Box.createHorizontalGlue());
        buttonsPanel.add(finish);
        buttonsPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonsPanel.add(cancel);
        return buttonsPanel;
    }

    /**
     * Manual mode stacks five sections in a fixed 675 by 525 panel: title with wizard button,
     * reference point heading, selection controls, sub-node heading and the shared illustration
     * row.
     */
    private void createManualPanel(ContributionProvider<AtEachPositionProgramNodeContribution> provider) {
        manualPanel = new JPanel();
        setDimensions(manualPanel, new Dimension(CONTENT_WIDTH, 525));
        manualPanel.setAlignmentX(0.5f);

        JPanel titlePanel = createTitlePanel(provider);
        JPanel referencePointTitlePanel = createReferencePointTitlePanel();
        JPanel referencePointPanel = createReferencePointPanel(provider);
        JPanel teachTitlePanel = createTeachTitlePanel();
        JPanel teachIllustrationPanel = createIllustrationPanel();

        manualPanel.add(titlePanel);
        manualPanel.add(referencePointTitlePanel);
        manualPanel.add(referencePointPanel);
        manualPanel.add(teachTitlePanel);
        manualPanel.add(teachIllustrationPanel);
    }

    /**
     * Heading above the illustration row of the manual panel.
     */
    private JPanel createTeachTitlePanel() {
        Dimension teachTitleDimension = new Dimension(CONTENT_WIDTH, 60);
        JPanel teachTitlePanel = new JPanel(new BorderLayout());
        JLabel teachTitle = new JLabel(textResource.atEachSubNodes());
        teachTitlePanel.add(teachTitle, BorderLayout.CENTER);
        teachTitlePanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        setDimensions(teachTitlePanel, teachTitleDimension);
        return teachTitlePanel;
    }

    /**
     * Builds the manual selection area, with the pattern and reference point form in the center
     * and the pattern picture plus a move-here button on the east side. The combo boxes report
     * every selection to the contribution, and the models are filled later by
     * updateReferencePointSelection.
     */
    private JPanel createReferencePointPanel(ContributionProvider<AtEachPositionProgramNodeContribution> provider) {
        JPanel patternPanel = new JPanel();
        setDimensions(patternPanel, new Dimension(190, 135));
        patternPanel.setLayout(new BoxLayout(patternPanel, BoxLayout.Y_AXIS));
        patternLabel = new JLabel(PalletImageResource.irregular());
        setDimensions(patternLabel, new Dimension(185, 100));
        patternPanel.add(patternLabel);

        moveHereButton = new JButton(textResource.moveHere());
        setDimensions(moveHereButton, new Dimension(185, 30));
        // With no reference point selected the click does nothing. Otherwise the robot is moved to
        // the position's actual joints, converted to the URCap joint type, and once movement
        // completes the contribution is put into manual mode.
        moveHereButton.addActionListener(actionEvent -> {
            Position selectedPosition = (Position) positionComboBox.getSelectedItem();
            if (selectedPosition != null) {
                JointPositionVector actualJointPositions = selectedPosition.getActualJointPositions();
                userInterfaceAPI.getUserInteraction().getRobotMovement()
                        .requestUserToMoveRobot(TypeConversion.getURCapJPV(actualJointPositions),
                                new RobotMovementCallback() {
                                    @Override
                                    public void onComplete(MovementCompleteEvent movementCompleteEvent) {
                                        provider.get().setInManualMode(true);
                                    }
                                });
            }
        });

        JPanel moveHereButtonPanel = new JPanel();
        moveHereButtonPanel.setLayout(new BoxLayout(moveHereButtonPanel, BoxLayout.X_AXIS));
        setDimensions(moveHereButtonPanel, new Dimension(210, 40));
        moveHereButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        moveHereButtonPanel.add(Box.createHorizontalGlue());
        moveHereButtonPanel.add(moveHereButton);
        moveHereButtonPanel.add(Box.createHorizontalGlue());

        patternPanel.add(Box.createVerticalStrut(2));
        patternPanel.add(moveHereButtonPanel);

        Dimension comboBoxDimension = new Dimension(225, 32);
        patternComboBox = new JComboBox<>();
        setDimensions(patternComboBox, comboBoxDimension);
        // Reports the newly selected pattern, which is null when the model is empty.
        patternComboBox.addActionListener(
                e -> provider.get().patternSelected((Pattern) patternComboBox.getSelectedItem()));
        positionComboBox = new JComboBox<>();
        setDimensions(positionComboBox, comboBoxDimension);
        positionComboBox.setName("AtEachPositionProgramNodeView.positions");
        // The pattern is sent with the position, so the contribution receives the pair as it is
        // currently shown.
        positionComboBox
                .addActionListener(e -> provider.get().positionSelected((Pattern) patternComboBox.getSelectedItem(),
                        (Position) positionComboBox.getSelectedItem()));

        JPanel buttonPanel = createButtonPanel(provider);

        // The form has a pattern row, a reference point row and, below them, the set button
        // spanning three columns.
        SwingFormBuilder formBuilder = new SwingFormBuilder(widgetFactory);
        JPanel selectPanel =
                formBuilder
                        .label(textResource.pattern())
                        .component(patternComboBox, PanelConstraints.SPAN_1_COLUMN)
                        .spacer()
                        .end()
                        .label(textResource.referencePoint())
                        .component(positionComboBox, PanelConstraints.SPAN_1_COLUMN)
                        .spacer()
                        .end(2).component(buttonPanel, PanelConstraints.SPAN_3_COLUMNS)
                        .end()
                        .getPanel();
        setDimensions(selectPanel, new Dimension(450, 150));

        // The form fills the center and the pattern picture sits on the east edge.
        JPanel selectionPanel = new JPanel(new BorderLayout());
        Dimension referencePointPanelDimensionsAdvanced = new Dimension(CONTENT_WIDTH, 150);
        setDimensions(selectionPanel, referencePointPanelDimensionsAdvanced);
        selectionPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        selectionPanel.add(selectPanel, BorderLayout.CENTER);
        selectionPanel.add(patternPanel, BorderLayout.EAST);
        return selectionPanel;
    }

    /**
     * Set only acts after the reset warning is confirmed. It then forces an update of children
     * from the selected position and pattern. updateReferencePointSelection keeps it disabled
     * while no position is selected.
     */
    private JPanel createButtonPanel(ContributionProvider<AtEachPositionProgramNodeContribution> provider) {
        setButton = new JButton(textResource.set());
        setButton.setName("AtEachPositionProgramNodeView.setPosition");
        setButton.setBackground(NEXT_ENABLED);

        setButton.addActionListener((e) -> {
            final DialogReturnValue returnValue = URDialogCreator.confirmMessageDialog(getManualResetWarningMessage());
            if (returnValue == DialogReturnValue.OK) {
                provider.get().setFeatureToBasePosition((Position) positionComboBox.getSelectedItem(),
                        (Pattern) patternComboBox.getSelectedItem(), UpdateChildrenStrategy.FORCE_UPDATE, true);
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.add(setButton);
        buttonPanel.add(Box.createGlue());
        return buttonPanel;
    }

    /**
     * Heading above the pattern and reference point selection.
     */
    private JPanel createReferencePointTitlePanel() {
        JPanel selectionTitlePanel = new JPanel(new BorderLayout());
        JLabel selectionTitle = new JLabel(textResource.atEachReferencePoint());
        selectionTitlePanel.add(selectionTitle, BorderLayout.CENTER);
        Dimension selectionTitleDimension = new Dimension(CONTENT_WIDTH, 47);
        setDimensions(selectionTitlePanel, selectionTitleDimension);
        selectionTitlePanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return selectionTitlePanel;
    }

    /**
     * Manual mode's title row. Its wizard icon button uses the same confirmation as the landing
     * panel's redo wizard button.
     */
    private JPanel createTitlePanel(ContributionProvider<AtEachPositionProgramNodeContribution> provider) {
        Dimension titlePanelDimension = new Dimension(CONTENT_WIDTH, 50);
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
        setDimensions(titlePanel, titlePanelDimension);
        titlePanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        JLabel title = new JLabel(textResource.atEachItemDescription());

        JButton wizardButton = new JButton(PalletImageResource.wizard());
        wizardButton.setName("AtEachPositionProgramNodeView.wizard");

        wizardButton.addActionListener((event) -> {
            final DialogReturnValue returnValue = URDialogCreator.confirmMessageDialog(getWizardToggleWarningMessage());
            if (returnValue == DialogReturnValue.OK) {
                provider.get().wizard();
            }
        });

        titlePanel.add(title);
        titlePanel.add(Box.createHorizontalGlue());
        titlePanel.add(wizardButton);
        return titlePanel;
    }

    /**
     * Pins preferred, minimum and maximum size to one value so BoxLayout neither stretches nor
     * shrinks the component.
     */
    private void setDimensions(JComponent component, Dimension dimensions) {
        component.setPreferredSize(dimensions);
        component.setMaximumSize(dimensions);
        component.setMinimumSize(dimensions);
    }

    /**
     * Warns that the robot is not at the reference point and advises moving there. The dialog has
     * only an OK listener.
     */
    void showPopup() {
        internalAPI.getUrDialogCreator().showWarningMessageDialog(getWarningMessage(), new OkDialogListener());
    }

    private WarningMessage getWarningMessage() {
        return new WarningMessage(textResource.robotNotAtReferencePoint(), textResource.useMoveToReferencePoint());
    }

    /**
     * The three confirmation messages share the warning title and the OK and cancel labels, and
     * differ only in their body text.
     */
    private ConfirmationMessage getWizardToggleWarningMessage() {
        return new ConfirmationMessage(textResource.warning(), textResource.switchToWizardWarning(), textResource.ok(),
                textResource.cancel());
    }

    private ConfirmationMessage getWizardCancelWarningMessage() {
        return new ConfirmationMessage(textResource.warning(), textResource.cancelWizardWarning(), textResource.ok(),
                textResource.cancel());
    }

    private ConfirmationMessage getManualResetWarningMessage() {
        return new ConfirmationMessage(textResource.warning(), textResource.manualSetWarning(), textResource.ok(),
                textResource.cancel());
    }

    /**
     * Shows the reason above the buttons and adds the warning icon only when the message is not
     * empty. Next is disabled and restyled. A later navigate call reapplies the step's controls
     * and can enable next again, but it does not clear this message.
     */
    void disableForwardNavigation(String message) {
        navigationInfo.setText(message);
        navigationInfo.setIcon(message.isEmpty() ? null : PalletImageResource.warning());
        next.setEnabled(false);
        styleNextButton(false);
    }

    /**
     * Clears the message and icon and enables a highlighted next button, reversing
     * disableForwardNavigation.
     */
    void enableForwardNavigation() {
        navigationInfo.setText("");
        navigationInfo.setIcon(null);
        next.setEnabled(true);
        styleNextButton(true);
    }

    /**
     * A bold "?" label, sized to ROBOT_3D_IMAGE_SIZE, that stands in for the 3D canvas while the
     * joint positions are undefined.
     */
    public static class ImagePlaceHolder extends JLabel {
        final Font placeholderFont = new Font("Verdana", Font.BOLD, 20);

        ImagePlaceHolder() {
            initComponent();
        }

        private void initComponent() {
            setHorizontalAlignment(SwingConstants.CENTER);
            setPreferredSize(ROBOT_3D_IMAGE_SIZE);
            setMaximumSize(ROBOT_3D_IMAGE_SIZE);
            setMinimumSize(ROBOT_3D_IMAGE_SIZE);
            setAlignmentX(Component.LEFT_ALIGNMENT);
            setText("?");
            setFont(placeholderFont);
        }
    }
}
