/*
 * Builds and drives the Swing screen for a separator action program node: a six-step wizard for
 * teaching the approach and exit waypoints, plus a landing choice screen and a manual
 * configuration screen. buildUI creates every panel once, stacks them vertically and maps each
 * WizardAction to the panel that shows it. The contribution then calls navigate, updateGraphics,
 * updateReferencePointSelection and the forward-navigation methods to change what is visible, what
 * is enabled and which waypoint the teach buttons act on. Button clicks go back through
 * provider.get() to the contribution, which decides the next state. buildUI must run before any
 * other method, because every component field is null until then.
 */
package com.ur.polyscope.pallet.impl.separatoraction;

import com.google.common.collect.Maps;
import com.ur.monitor.model.JointPositionVector;
import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.pallet.impl.util.TypeConversion;
import com.ur.polyscope.pallet.impl.wizard.MoveDefinition;
import com.ur.polyscope.pallet.impl.wizard.NavigationControls;
import com.ur.polyscope.pallet.impl.wizard.SetWaypointCallback;
import com.ur.polyscope.pallet.impl.wizard.WizardAction;
import com.ur.polyscope.visualizer.ProgramVisualization;
import com.ur.polyscope.visualizer.RobotCanvas3D;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.swing.dialog.DialogReturnValue;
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
import java.util.Map;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Holds no wizard state of its own; the current step is whatever WizardAction the contribution
 * last passed to navigate, and the widgets keep only the text, icons, listeners and enabled flags
 * that call left behind.
 */
public class SeparatorActionProgramNodeView implements SwingProgramNodeView<SeparatorActionProgramNodeContribution> {

    /**
     * Sets the size of the "?" placeholder and the width of the teach panel's right-hand column
     * (220).
     */
    private static final Dimension ROBOT_3D_IMAGE_SIZE = new Dimension(220, 180);
    /**
     * Light grey used for the rounded border of each content panel and for the frame around the 3D
     * canvas.
     */
    private static final Color BETWEEN_CARD_COLOR = new Color(230, 230, 230);
    private static final int CONTENT_WIDTH = 675;
    private static final int CONTENT_HEIGHT = 385;
    private static final Dimension CONTENT_PANEL_DIMENSION = new Dimension(CONTENT_WIDTH, CONTENT_HEIGHT);
    /**
     * Denominator of the step counter in the wizard title; navigate passes indexes 1 to 6 against
     * it.
     */
    private static final int TOTAL_WIZARD_STEPS = 6;
    /**
     * HTML template for the wizard title; for a title T and index 3 it gives "<html><h2>T (3 /
     * 6)</h2></html>".
     */
    private static final String CONTENT_HEADER = "<html><h2>%s (%d / %d)</h2></html>";

    private final UserInterfaceAPI userInterfaceAPI;
    private final TextResource textResource;
    private final InternalAPI internalAPI;
    /**
     * Highlight fill shared by the Next button and the Move here button when they are the
     * suggested action.
     */
    private final Color NEXT_ENABLED = new Color(86, 160, 211);
    private final int buttonHeight = 35;

    private JButton manualMoveToSeparatorButton;
    private JLabel approachIllustration;
    private JLabel actionPointIllustration;
    private JLabel exitIllustration;
    private JPanel navigationPanel;
    private JPanel manualPanel;
    private JButton next;
    private JButton previous;
    private JButton finish;
    private JButton cancel;
    private JPanel infoPanel;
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
     * Filled in buildUI; several wizard steps map to the same teach panel, so the map's values
     * repeat.
     */
    private Map<WizardAction, JPanel> stateToPanelMapping;
    private JLabel infoDescription;
    /**
     * Set in createNavigationButtonsPanel to 135 x 35; navigate uses it to restore the Cancel
     * button after the info step widens it.
     */
    private Dimension finishCancelDimension;

    /**
     * Only stores the APIs; no component exists until buildUI is called.
     */
    SeparatorActionProgramNodeView(InternalAPI internalAPI, UserInterfaceAPI userInterfaceAPI, TextResource textResource) {
        this.userInterfaceAPI = userInterfaceAPI;
        this.textResource = textResource;
        this.internalAPI = internalAPI;
    }

    /**
     * The manual screen's move button stays enabled or disabled as last set here, so the
     * contribution must call this whenever the separator reference point changes.
     */
    void updateReferencePointSelection(boolean enableMoveButton) {
        manualMoveToSeparatorButton.setEnabled(enableMoveButton);
    }

    /**
     * Every call first undoes the changes another step may have made: it resets the enabled state
     * of the navigation buttons, shows the title and navigation bars, shows only the step's panel,
     * restores the Cancel text and size and shows Finish again. The switch then applies what the
     * given step needs. The callback and moveDefinition are used only by the move and teach steps,
     * and palletizing only by the done step.
     */
    void navigate(WizardAction wizard, SetWaypointCallback callback, MoveDefinition moveDefinition, boolean palletizing) {
        // Basic setup
        toggleButtonsEnabled(wizard.getNavigationControls());
        contentTitlePanel.setVisible(true);
        navigationPanel.setVisible(true);
        togglePanelVisibility(wizard);
        cancel.setText(textResource.cancel());
        setDimensions(cancel, finishCancelDimension);
        finish.setVisible(true);
        switch (wizard) {
            // Cancel becomes the manual-configuration button here, but its listener is unchanged,
            // so clicking it still opens the cancel confirmation and calls cancel() on the
            // contribution.
            case SHOW_INFO:
                setContentTitle(textResource.wizardStepInfo(), 1);
                infoDescription.setText(textResource.separatorWizardDesc());
                cancel.setText(textResource.manualConfiguration());
                setDimensions(cancel, new Dimension(250, buttonHeight));
                finish.setVisible(false);
                break;
            case MOVE_APPROACH:
                setContentTitle(textResource.moveToSeparatorShort(), 2);
                teachPanelDescription.setText(textResource.wizardSeparator(textResource.approach()));
                teachIllustration.setIcon(PalletImageResource.seperatorReferencePointWizard());
                // In the move steps the Set waypoint button is only disabled; its listener from an
                // earlier teach step stays attached until setupTeachButton replaces it.
                teachWaypointButton.setEnabled(false);
                // A null waypoint name with styling allowed lets the Move here button be
                // highlighted when the robot is not yet at the position that moveDefinition gives
                // for null.
                setupMoveToWaypointButton(moveDefinition, null, false);
                break;
            case TEACH_APPROACH:
                setContentTitle(textResource.wizardStepTeachApproach(), 3);
                teachPanelDescription.setText(textResource.separatorApproachDescription());
                teachIllustration.setIcon(PalletImageResource.seperatorApproachWizard());
                // The literal "Approach" is the name passed on to the callback and to
                // moveDefinition, so it must match what those expect.
                setupTeachButton("Approach", callback);
                setupMoveToWaypointButton(moveDefinition, "Approach", true);
                break;
            case MOVE_EXIT:
                setContentTitle(textResource.moveToSeparatorShort(), 4);
                teachPanelDescription.setText(textResource.wizardSeparator(textResource.exit()));
                teachIllustration.setIcon(PalletImageResource.seperatorReferencePointWizard());
                teachWaypointButton.setEnabled(false);
                setupMoveToWaypointButton(moveDefinition, null, false);
                break;
            case TEACH_EXIT:
                setContentTitle(textResource.wizardStepTeachExit(), 5);
                teachPanelDescription.setText(textResource.separatorExitDescription());
                teachIllustration.setIcon(PalletImageResource.seperatorExitWizard());
                setupTeachButton("Exit", callback);
                setupMoveToWaypointButton(moveDefinition, "Exit", true);
                break;
            case SHOW_DONE:
                setContentTitle(textResource.wizardStepFinished(), 6);
                infoDescription.setText(
                        palletizing ? textResource.separatorWizardCompletedPalletizing() :
                                textResource.separatorWizardCompletedDepalletizing());
                break;
            case LANDING:
                // The landing and manual screens have no step counter or Previous/Next/Finish bar,
                // so both bars are hidden.
                contentTitlePanel.setVisible(false);
                navigationPanel.setVisible(false);
                break;
            case MANUAL:
                contentTitlePanel.setVisible(false);
                navigationPanel.setVisible(false);
                // The manual illustrations are set only when the manual screen is entered; until
                // then the three captioned slots have no icon.
                ImageIcon approachIcon = PalletImageResource.sepratorApproachManual();
                ImageIcon actionIcon = PalletImageResource.seperatorReferencePointManual();
                ImageIcon exitIcon = PalletImageResource.seperatorExitManual();
                approachIllustration.setIcon(approachIcon);
                actionPointIllustration.setIcon(actionIcon);
                exitIllustration.setIcon(exitIcon);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the title from CONTENT_HEADER, for example title T with index 2 gives "T (2 / 6)" in
     * h2 markup.
     */
    private void setContentTitle(String title, int index) {
        contentTitle.setText(String.format(CONTENT_HEADER, title, index, TOTAL_WIZARD_STEPS));
    }

    /**
     * Treats both a null vector and one that reports itself undefined as "no position". For a
     * defined vector it queues the work on the canvas through addQueue: attach the robot model,
     * set its joint angles and clear any program drawing. It then shows either the canvas or the
     * "?" placeholder. It also sets the Move here button's enabled state, which navigate never
     * sets, so that button is usable only while a defined position is shown.
     */
    void updateGraphics(JointPositionVector jpv) {
        final boolean undefined = jpv == null || jpv.isUndefined();
        if (!undefined) {
            teachCanvas.setVisible(true);
            teachCanvas.addQueue(() -> {
                teachCanvas.setRobotAttached(true);
                teachCanvas.setJointAngleVector(jpv);
                teachVisualizer.clearVisualization();
            });
        }
        undefinedGraphics.setVisible(undefined);
        teachCanvas.setVisible(!undefined);
        moveRobotToWaypointButton.setEnabled(!undefined);
    }

    /**
     * Copies the step's allowed navigation into the buttons; Next is also restyled so its look
     * follows its enabled state.
     */
    private void toggleButtonsEnabled(final NavigationControls navigationControls) {
        previous.setEnabled(navigationControls.isPreviousEnabled());
        next.setEnabled(navigationControls.isNextEnabled());
        styleNextButton(navigationControls.isNextEnabled());
        finish.setEnabled(navigationControls.isFinishEnabled());
    }

    /**
     * Enabled gives a blue fill with a thin black border; disabled gives a white fill with a 2 px
     * light grey border.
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
     * The action must have an entry in stateToPanelMapping, since a missing one gives null and the
     * setVisible call would throw. Panels are compared by identity, so when several actions share
     * the teach panel it stays visible; for example TEACH_APPROACH shows teachPanel and hides the
     * info, manual and landing panels.
     */
    private void togglePanelVisibility(final WizardAction wizardAction) {
        final JPanel panelToShow = stateToPanelMapping.get(wizardAction);
        panelToShow.setVisible(true);
        for (final JPanel panel : stateToPanelMapping.values()) {
            if (panel != panelToShow) {
                panel.setVisible(false);
            }
        }
    }

    /**
     * The landing screen offers two routes: Manual switches immediately, while Redo wizard first
     * asks for confirmation and calls wizard() only when the dialog returns OK.
     */
    private void createLandingPanel(final ContributionProvider<SeparatorActionProgramNodeContribution> provider) {

        landingPanel = createContentPanel();
        landingPanel.setLayout(new BoxLayout(landingPanel, BoxLayout.Y_AXIS));

        // Buttons
        final JButton manualButton = new JButton(textResource.manual());
        manualButton.addActionListener(actionEvent -> provider.get().manual());
        final JButton wizardButton = new JButton(textResource.redoWizard());
        wizardButton.addActionListener(actionEvent -> {
            final DialogReturnValue returnValue = URDialogCreator.confirmMessageDialog(getWizardToggleWarningMessage());
            if (returnValue == DialogReturnValue.OK) {
                provider.get().wizard();
            }
        });

        // Description
        final JLabel landingDescription = new JLabel(textResource.landingDescription());
        // A fixed 100 px height gives the description a set block above the centred button row.
        setDimensions(landingDescription, new Dimension(CONTENT_WIDTH, 100));
        landingDescription.setBorder(new EmptyBorder(10, 10, 10, 10));
        landingDescription.setAlignmentX(Component.CENTER_ALIGNMENT);

        // Options panel
        final JPanel buttonPanel = new JPanel();
        // Horizontal glue on both sides centres the two buttons, which are kept 15 px apart.
        setDimensions(buttonPanel, new Dimension(CONTENT_WIDTH, buttonHeight + 5));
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
     * Shared by the first and last wizard steps; navigate replaces infoDescription's text for each
     * step.
     */
    private void createInfoPanel() {
        infoPanel = createContentPanel();
        infoDescription = new JLabel();
        setDimensions(infoDescription, new Dimension(CONTENT_WIDTH - 10, 200));
        infoDescription.setBorder(new EmptyBorder(5, 10, 0, 10));
        infoDescription.setVerticalAlignment(SwingConstants.TOP);
        infoPanel.add(infoDescription, BorderLayout.NORTH);
    }

    /**
     * Lays out three 160 x 192 captioned slots with 8 px gaps (496 px in all); navigate fills in
     * their icons when the manual screen is entered.
     */
    private JPanel createIllustrationPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.setBorder(new EmptyBorder(10, 0, 20, 0));

        approachIllustration = new JLabel();
        actionPointIllustration = new JLabel();
        exitIllustration = new JLabel();

        panel.add(createIllustrationWithCaption(textResource.approach(), approachIllustration));
        panel.add(Box.createHorizontalStrut(8));
        panel.add(createIllustrationWithCaption(textResource.actionPoint(), actionPointIllustration));
        panel.add(Box.createHorizontalStrut(8));
        panel.add(createIllustrationWithCaption(textResource.exit(), exitIllustration));
        return panel;
    }

    /**
     * Builds the panel shared by the four move and teach steps: a 665 x 50 description above a
     * two-column grid. The left column holds the step illustration, 275 x 275 after a 40 px top
     * gap, in a 340 x 325 area. The right column, 220 px wide, holds the 3D canvas or its
     * placeholder with the Set waypoint and Move here buttons below.
     */
    private void createTeachPanel() {
        teachPanel = createContentPanel();
        teachPanel.setLayout(new BoxLayout(teachPanel, BoxLayout.Y_AXIS));

        // Description
        teachPanelDescription = new JLabel();
        teachPanelDescription.setAlignmentX(Component.CENTER_ALIGNMENT);
        teachPanelDescription.setHorizontalAlignment(SwingConstants.CENTER);
        teachPanelDescription.setVerticalAlignment(SwingConstants.TOP);
        teachPanelDescription.setBorder(new EmptyBorder(0, 10, 0, 10));
        setDimensions(teachPanelDescription, new Dimension(CONTENT_WIDTH - 10, 50));

        // Panel on left side
        final JPanel leftSide = new JPanel();
        leftSide.setLayout(new BoxLayout(leftSide, BoxLayout.Y_AXIS));
        setDimensions(leftSide, new Dimension(340, CONTENT_HEIGHT - 60));

        teachIllustration = new JLabel();
        teachIllustration.setAlignmentX(Component.CENTER_ALIGNMENT);
        setDimensions(teachIllustration, new Dimension(275, 275));
        leftSide.add(Box.createVerticalStrut(40));
        leftSide.add(teachIllustration);


        // Panel wth buttons for teach panel
        final Dimension buttonSize = new Dimension(220, buttonHeight + 5);

        teachWaypointButton = new JButton(textResource.setItem(textResource.waypoint()));
        // The component name gives the button a fixed identifier that does not depend on the
        // translated text.
        teachWaypointButton.setName("SeparatorActionProgramNodeView.setWaypoint");
        setDimensions(teachWaypointButton, buttonSize);
        teachWaypointButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        moveRobotToWaypointButton = new JButton(textResource.moveHere());
        setDimensions(moveRobotToWaypointButton, buttonSize);
        moveRobotToWaypointButton.setAlignmentX(Component.CENTER_ALIGNMENT);

        // The button column takes the placeholder image width so the buttons line up with the
        // canvas frame above them.
        final int moveButtonPanelWidth = ROBOT_3D_IMAGE_SIZE.width;
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        setDimensions(buttonPanel, new Dimension(moveButtonPanelWidth, 100));
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(teachWaypointButton);
        // Glue between the two buttons pushes them to the top and bottom of the 100 px column.
        buttonPanel.add(Box.createVerticalGlue());
        buttonPanel.add(moveRobotToWaypointButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));

        // robot visualization
        teachCanvas = internalAPI.getRobotCanvas3DFactory().buildPositionRobot();
        teachCanvas.setDebugName("Pallet separator 3D Canvas");
        teachVisualizer = new ProgramVisualization(teachCanvas);

        // Set visualization to be empty
        teachVisualizer.clearVisualization();
        teachCanvas.setVisible(false);

        // The canvas component is pinned to 220 x 220 so its frame matches the card panel that
        // holds it.
        final Dimension canvasDimension = new Dimension(220, 220);
        teachCanvas.getComponent().setPreferredSize(canvasDimension);
        teachCanvas.getComponent().setMaximumSize(canvasDimension);
        teachCanvas.getComponent().setMinimumSize(canvasDimension);
        // The placeholder and the canvas share one card panel; updateGraphics decides which of the
        // two is visible.
        final JPanel imagePlaceholder = new JPanel(new CardLayout());
        imagePlaceholder.setBorder(BorderFactory.createLineBorder(BETWEEN_CARD_COLOR, 3));
        setDimensions(imagePlaceholder, canvasDimension);
        undefinedGraphics = new ImagePlaceHolder();
        imagePlaceholder.add(undefinedGraphics);
        imagePlaceholder.add(teachCanvas.getComponent());

        final JPanel rightSide = new JPanel();
        rightSide.setLayout(new BoxLayout(rightSide, BoxLayout.Y_AXIS));
        setDimensions(rightSide, new Dimension(moveButtonPanelWidth, 250));
        rightSide.add(Box.createRigidArea(new Dimension(0, 10)));
        rightSide.add(imagePlaceholder);
        rightSide.add(Box.createVerticalGlue());
        rightSide.add(buttonPanel);
        rightSide.add(Box.createRigidArea(new Dimension(0, 10)));
        final JPanel contentPanel = new JPanel(new GridLayout(1, 2));
        contentPanel.add(leftSide);
        contentPanel.add(rightSide);

        teachPanel.add(teachPanelDescription);
        teachPanel.add(contentPanel);
    }

    /**
     * Removes every existing listener first, so exactly one is attached after each call; without
     * this, re-entering a teach step would stack listeners and fire the callback once per earlier
     * visit, possibly with an old waypoint name. A click opens the user-defined robot position
     * screen, and only its OK result is passed on as the waypoint name, pose and joint positions.
     */
    private void setupTeachButton(final String waypointName, final SetWaypointCallback callback) {
        for (final ActionListener actionListener : teachWaypointButton.getActionListeners()) {
            teachWaypointButton.removeActionListener(actionListener);
        }
        teachWaypointButton.setEnabled(true);
        teachWaypointButton.addActionListener(event ->
                userInterfaceAPI.getUserInteraction().getUserDefinedRobotPosition(new RobotPositionCallback() {
                    @Override
                    public void onOk(Pose pose, JointPositions jointPositions) {
                        callback.apply(waypointName, pose, jointPositions);
                    }
                }));
    }

    /**
     * Clears old listeners for the same reason as setupTeachButton. The target pose is read from
     * moveDefinition when the button is clicked, not when it is set up. The completion callback
     * does nothing, so a finished move changes no state here. The button is highlighted only when
     * styling is allowed and the robot is not already at the position: MOVE_APPROACH away from it
     * gives blue, while the teach steps pass true and always get white.
     */
    private void setupMoveToWaypointButton(final MoveDefinition moveDefinition, final String waypointName, final boolean doNotStyleButton) {
        for (final ActionListener actionListener : moveRobotToWaypointButton.getActionListeners()) {
            moveRobotToWaypointButton.removeActionListener(actionListener);
        }
        moveRobotToWaypointButton.addActionListener(actionEvent ->
                userInterfaceAPI.getUserInteraction().getRobotMovement().requestUserToMoveRobot(
                        moveDefinition.getMovePose(waypointName), new RobotMovementCallback() {
                            @Override
                            public void onComplete(MovementCompleteEvent movementCompleteEvent) {
                            }
                        }));

        if (doNotStyleButton || moveDefinition.isAtPosition(waypointName)) {
            moveRobotToWaypointButton.setBackground(Color.WHITE);
            moveRobotToWaypointButton.setBorder(new LineBorder(Color.LIGHT_GRAY, 2));
        } else {
            moveRobotToWaypointButton.setBackground(NEXT_ENABLED);
            moveRobotToWaypointButton.setBorder(new LineBorder(Color.BLACK, 1));
        }
    }

    /**
     * Every wizard content panel gets the same fixed 675 x 385 size and rounded border, so the
     * screen does not jump between steps.
     */
    private JPanel createContentPanel() {
        final JPanel panel = new JPanel();
        panel.setBorder(new LineBorder(BETWEEN_CARD_COLOR, 2, true));
        setDimensions(panel, CONTENT_PANEL_DIMENSION);
        panel.setAlignmentX(Component.CENTER_ALIGNMENT);
        return panel;
    }

    private JPanel createIllustrationWithCaption(String caption, JComponent component) {
        final JPanel jPanel = new JPanel(new BorderLayout());
        final Dimension dimension = new Dimension(160, 192);
        jPanel.setMinimumSize(dimension);
        jPanel.setPreferredSize(dimension);
        jPanel.setMaximumSize(dimension);
        jPanel.add(component, BorderLayout.CENTER);
        final JLabel lb = new JLabel(caption);
        lb.setHorizontalAlignment(SwingConstants.CENTER);
        setDimensions(lb, new Dimension(150, 30));
        jPanel.add(lb, BorderLayout.SOUTH);
        return jPanel;
    }

    /**
     * The order of the create calls matters. The navigation panel must exist before navigate,
     * because it sets finishCancelDimension. The manual panel creates the button used by
     * updateReferencePointSelection. All content panels are added, and only one is shown at a time
     * through stateToPanelMapping. The vertical glue pushes the navigation bar to the bottom.
     */
    @Override
    public void buildUI(JPanel mainPanel, ContributionProvider<SeparatorActionProgramNodeContribution> provider) {
        // Main panel
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        // Construct main panels
        createContentPanelTitle();
        createNavigationPanel(provider);
        createInfoPanel();
        createTeachPanel();
        createManualPanel(provider);
        createLandingPanel(provider);

        // Add panels to the main panel
        mainPanel.add(contentTitlePanel);
        mainPanel.add(infoPanel);
        mainPanel.add(teachPanel);
        mainPanel.add(manualPanel);
        mainPanel.add(landingPanel);
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(navigationPanel);

        // Prepare wizard view
        stateToPanelMapping = Maps.newHashMap();
        stateToPanelMapping.put(WizardAction.SHOW_INFO, infoPanel);
        stateToPanelMapping.put(WizardAction.MOVE_APPROACH, teachPanel);
        stateToPanelMapping.put(WizardAction.TEACH_APPROACH, teachPanel);
        stateToPanelMapping.put(WizardAction.MOVE_EXIT, teachPanel);
        stateToPanelMapping.put(WizardAction.TEACH_EXIT, teachPanel);
        stateToPanelMapping.put(WizardAction.SHOW_DONE, infoPanel);
        stateToPanelMapping.put(WizardAction.LANDING, landingPanel);
        stateToPanelMapping.put(WizardAction.MANUAL, manualPanel);

        // Default state
        final WizardAction initialState = WizardAction.SHOW_INFO;
        togglePanelVisibility(initialState);
        toggleButtonsEnabled(initialState.getNavigationControls());
    }

    private void createContentPanelTitle() {
        contentTitlePanel = new JPanel();
        contentTitlePanel.setLayout(new BoxLayout(contentTitlePanel, BoxLayout.X_AXIS));
        setDimensions(contentTitlePanel, new Dimension(CONTENT_WIDTH, 40));
        contentTitlePanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        contentTitle = new JLabel();
        contentTitle.setHorizontalAlignment(SwingConstants.CENTER);
        contentTitle.setVerticalAlignment(SwingConstants.CENTER);
        setDimensions(contentTitle, new Dimension(450, 30));

        contentTitlePanel.add(Box.createHorizontalGlue());
        contentTitlePanel.add(contentTitle);
        contentTitlePanel.add(Box.createHorizontalGlue());
    }

    /**
     * Stacks the warning text line (675 x 30) above the button row in a fixed 90 px high bar.
     */
    private void createNavigationPanel(ContributionProvider<SeparatorActionProgramNodeContribution> provider) {
        navigationPanel = new JPanel();
        navigationPanel.setLayout(new BorderLayout(10, 0));
        navigationPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        setDimensions(navigationPanel, new Dimension(CONTENT_WIDTH, 90));

        // Info
        navigationInfo = new JLabel("");
        setDimensions(navigationInfo, new Dimension(CONTENT_WIDTH, 30));
        navigationPanel.add(navigationInfo, BorderLayout.NORTH);

        // Navigation buttons
        final JPanel navigationButtonsPanel = createNavigationButtonsPanel(provider);
        navigationPanel.add(navigationButtonsPanel, BorderLayout.SOUTH);
    }

    /**
     * Previous and Next are 166 x 35; Finish and Cancel are 31 px narrower (135 x 35). The glue
     * pushes Previous and Next to the left and Finish and Cancel to the right. Previous and Finish
     * start disabled until navigate applies a step's navigation controls.
     */
    private JPanel createNavigationButtonsPanel(ContributionProvider<SeparatorActionProgramNodeContribution> provider) {
        final Dimension navButtonDimension = new Dimension(166, buttonHeight);

        previous = new JButton(textResource.previous(), PalletImageResource.buttonBack());
        setDimensions(previous, navButtonDimension);
        previous.setEnabled(false);
        previous.addActionListener(event -> provider.get().previous());

        next = new JButton(textResource.next(), PalletImageResource.buttonForward());
        setDimensions(next, navButtonDimension);
        next.setName("SeparatorActionProgramNodeView.next");

        // LEADING puts the Next text before its forward arrow icon.
        next.setHorizontalTextPosition(SwingConstants.LEADING);
        next.addActionListener(event -> provider.get().next());

        finishCancelDimension = new Dimension(navButtonDimension.width - 31, buttonHeight);
        finish = new JButton(textResource.finish(), PalletImageResource.buttonFinish());
        setDimensions(finish, finishCancelDimension);
        finish.setName("SeparatorActionProgramNodeView.finish");
        finish.setEnabled(false);
        finish.addActionListener(event -> provider.get().finish());

        cancel = new JButton(textResource.cancel());
        setDimensions(cancel, finishCancelDimension);
        // Cancel calls cancel() on the contribution only when the confirmation dialog returns OK;
        // dismissing it keeps the wizard where it is.
        cancel.addActionListener(event -> {
            final DialogReturnValue returnValue = URDialogCreator.confirmMessageDialog(getWizardCancelWarningMessage());
            if (returnValue == DialogReturnValue.OK) {
                provider.get().cancel();
            }
        });

        final JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        setDimensions(buttonsPanel, new Dimension(CONTENT_WIDTH, 60));
        buttonsPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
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
     * Fixed at 675 x 525, taller than the 385 px wizard panels, because the manual screen also
     * takes the space of the hidden title and navigation bars; its five sections are added from
     * top to bottom.
     */
    private void createManualPanel(ContributionProvider<SeparatorActionProgramNodeContribution> provider) {
        manualPanel = new JPanel();
        setDimensions(manualPanel, new Dimension(CONTENT_WIDTH, 525));
        manualPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        final JPanel manualTitlePanel = createManualTitlePanel(provider);
        final JPanel manualDescriptionPanel = createManualDescriptionPanel();
        final JPanel manualMovePanel = createManualMovePanel(provider);
        final JPanel illustrationTitlePanel = createTeachTitlePanel();
        final JPanel illustrationPanel = createIllustrationPanel();

        manualPanel.add(manualTitlePanel);
        manualPanel.add(manualDescriptionPanel);
        manualPanel.add(manualMovePanel);
        manualPanel.add(illustrationTitlePanel);
        manualPanel.add(illustrationPanel);
    }

    private JPanel createTeachTitlePanel() {
        final Dimension teachTitleDimension = new Dimension(CONTENT_WIDTH, 60);
        final JPanel teachTitlePanel = new JPanel(new BorderLayout());
        final JLabel teachTitle = new JLabel(textResource.separatorSubNodes());
        teachTitlePanel.add(teachTitle, BorderLayout.CENTER);
        teachTitlePanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        setDimensions(teachTitlePanel, teachTitleDimension);
        return teachTitlePanel;
    }

    private JPanel createManualMovePanel(final ContributionProvider<SeparatorActionProgramNodeContribution> provider) {
        final JLabel separatorIllustration = new JLabel(PalletImageResource.separatorHeight());
        setDimensions(separatorIllustration, new Dimension(200, 100));
        createMoveHereButton(provider);
        final JPanel manualMovePanel = new JPanel();
        manualMovePanel.setLayout(new BoxLayout(manualMovePanel, BoxLayout.X_AXIS));
        manualMovePanel.add(manualMoveToSeparatorButton);
        manualMovePanel.add(separatorIllustration);
        return manualMovePanel;
    }

    /**
     * A click asks the contribution for the separator position and does nothing when none is
     * present. Otherwise it converts that position's actual joint positions to the URCap type and
     * asks the user to move the robot there. Only when the move completes does it switch the
     * contribution into manual mode.
     */
    private void createMoveHereButton(final ContributionProvider<SeparatorActionProgramNodeContribution> provider) {
        manualMoveToSeparatorButton = new JButton(textResource.moveToSeparatorShort());
        manualMoveToSeparatorButton.addActionListener(actionEvent -> {
            final Optional<Position> separatorPosition = provider.get().getSeparatorPosition();
            if (separatorPosition.isPresent()) {
                final JointPositionVector actualJointPositions = separatorPosition.get().getActualJointPositions();
                userInterfaceAPI.getUserInteraction().getRobotMovement().requestUserToMoveRobot(
                        TypeConversion.getURCapJPV(actualJointPositions), new RobotMovementCallback() {
                            @Override
                            public void onComplete(MovementCompleteEvent movementCompleteEvent) {
                                provider.get().setInManualMode(true);
                            }
                        });
            }
        });
    }

    private JPanel createManualDescriptionPanel() {
        final JPanel selectionTitlePanel = new JPanel(new BorderLayout());
        final JLabel selectionTitle = new JLabel(textResource.moveToSeparator());
        selectionTitlePanel.add(selectionTitle, BorderLayout.CENTER);
        Dimension selectionTitleDimension = new Dimension(CONTENT_WIDTH, 50);
        setDimensions(selectionTitlePanel, selectionTitleDimension);
        selectionTitlePanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return selectionTitlePanel;
    }

    /**
     * The wizard icon button uses the same confirm-then-wizard() flow as the landing screen's Redo
     * wizard button.
     */
    private JPanel createManualTitlePanel(final ContributionProvider<SeparatorActionProgramNodeContribution> provider) {

        final Dimension titlePanelDimension = new Dimension(CONTENT_WIDTH, 53);
        final JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
        setDimensions(titlePanel, titlePanelDimension);
        titlePanel.setBorder(new EmptyBorder(10, 0, 0, 0));

        final JLabel title = new JLabel(textResource.separatorDescription());

        final JButton wizardButton = new JButton(PalletImageResource.wizard());
        wizardButton.addActionListener(event -> {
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
     * Setting preferred, minimum and maximum to the same value stops BoxLayout from stretching or
     * shrinking the component.
     */
    private void setDimensions(final JComponent component, final Dimension dimensions) {
        component.setPreferredSize(dimensions);
        component.setMaximumSize(dimensions);
        component.setMinimumSize(dimensions);
    }

    private ConfirmationMessage getWizardToggleWarningMessage() {
        return new ConfirmationMessage(textResource.warning(),
                textResource.separatorSwitchToWizardWarning(), textResource.ok(), textResource.cancel());
    }

    private ConfirmationMessage getWizardCancelWarningMessage() {
        return new ConfirmationMessage(textResource.warning(),
                textResource.separatorCancelWizardWarning(), textResource.ok(), textResource.cancel());
    }

    /**
     * An empty message clears the icon but still disables Next; any other text is shown with a
     * warning icon. A later navigate call resets Next from the step's navigation controls and can
     * re-enable it.
     */
    void disableForwardNavigation(String message) {
        navigationInfo.setText(message);
        navigationInfo.setIcon(message.isEmpty() ? null : PalletImageResource.warning());
        next.setEnabled(false);
        styleNextButton(false);
    }

    /**
     * Clears the warning line and re-enables Next with its highlighted style.
     */
    void enableForwardNavigation() {
        navigationInfo.setText("");
        navigationInfo.setIcon(null);
        next.setEnabled(true);
        styleNextButton(true);
    }

    /**
     * Shown in place of the 3D canvas while no defined joint position is available: a centred bold
     * "?" at the same 220 x 180 size as the robot image.
     */
    private static class ImagePlaceHolder extends JLabel {
        /**
         * Field initializers run before the constructor body, so the font is already set when
         * initComponent uses it.
         */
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
