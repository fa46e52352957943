/*
 * Builds and refreshes the Swing editor for one pallet position node. buildUI lays out a help text
 * row, a left column with rename, name, delete and set-position controls, a right column holding a
 * 3D robot canvas or a "?" placeholder above a move-here button, and a bottom row with the pattern
 * illustration. updateUI fills these widgets from node state, so it must run after buildUI, which
 * creates the fields it uses. Every action looks up the contribution through the
 * ContributionProvider when it fires, not when it is built.
 */
package com.ur.polyscope.pallet.impl.position;

import com.ur.monitor.model.JointPositionVector;
import com.ur.pallet.common.i18n.TextResource;
import com.ur.pallet.common.model.PatternType;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.pallet.impl.util.PatternIconResource;
import com.ur.polyscope.pallet.impl.util.TypeConversion;
import com.ur.polyscope.pallet.impl.validators.OrValidator;
import com.ur.polyscope.pallet.impl.validators.VariableNameCompositeValidator;
import com.ur.polyscope.visualizer.ProgramVisualization;
import com.ur.polyscope.visualizer.RobotCanvas3D;
import com.ur.polyscope.visualizer.RobotCanvas3DFactory;
import com.ur.swing.AbstractActionDefinition;
import com.ur.swing.ActionDefinition;
import com.ur.swing.FormBuilder;
import com.ur.swing.SwingFormBuilder;
import com.ur.swing.WidgetFactory;
import com.ur.swing.text.TextFieldUtils;
import com.ur.swing.text.TextHolder;
import com.ur.swing.validation.ValidationStrategy;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementCompleteEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovementCallback;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.view.contribution.InternalAPI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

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

public class PositionProgramNodeView implements SwingProgramNodeView<PositionProgramNodeContribution> {

	/**
	 * Also sets the width of the right column and the move button: 200 wide gives a 200x40 move
	 * button and a 200x250 right column.
	 */
	private final static Dimension ROBOT_3D_IMAGE_SIZE = new Dimension(200, 180);
	/**
	 * Light grey used for the placeholder frame and for the divider line under the middle row.
	 */
	private static final Color BETWEEN_CARD_COLOR = new Color(230, 230, 230);

	private final RobotCanvas3DFactory robotCanvas3DFactory;
	private final UserInterfaceAPI userInterfaceAPI;
	private final InternalAPI internalAPI;
	private final WidgetFactory widgetFactory;
	private final TextResource textResource;

	/**
	 * Set only in buildUI; it is null before that, so calling updateUI first would throw a
	 * NullPointerException.
	 */
	private RobotCanvas3D robotCanvas3D;
	private ProgramVisualization programVisualizer;
	private ImagePlaceHolder undefinedGraphics;

	private JLabel positionNameLabel;
	private JButton deletePositionButton;
	private JLabel illustration;
	private JButton moveRobotHereButton;
	private JButton setPositionButton;

	/**
	 * Reads the canvas factory and widget factory from internalAPI once and keeps them for
	 * buildUI.
	 */
	PositionProgramNodeView(UserInterfaceAPI userInterfaceAPI, InternalAPI internalAPI, TextResource textResource) {
		this.userInterfaceAPI = userInterfaceAPI;
		this.internalAPI = internalAPI;
		this.textResource = textResource;
		this.robotCanvas3DFactory = internalAPI.getRobotCanvas3DFactory();
		this.widgetFactory = internalAPI.getWidgetFactory();
	}

	@Override
	public void buildUI(JPanel panel, ContributionProvider<PositionProgramNodeContribution> contributionProvider) {
		// Stacks the help panel above the content panel.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// The same builder makes the name row first and then the left panel that embeds that row.
		SwingFormBuilder formBuilder = new SwingFormBuilder(widgetFactory);

		JPanel helpPanel = new JPanel();
		// Giving the minimum, maximum and preferred size the same 680x60 value keeps the vertical
		// BoxLayout from stretching or shrinking the help row.
		Dimension helpPanelSize = new Dimension(680, 60);
		helpPanel.setMaximumSize(helpPanelSize);
		helpPanel.setMinimumSize(helpPanelSize);
		helpPanel.setPreferredSize(helpPanelSize);

		helpPanel.add(new JLabel(textResource.positionTeachHelp()));
		panel.add(helpPanel);

		// A 2x1 grid gives the middle row and the bottom illustration row equal heights.
		JPanel contentPanel = new JPanel(new GridLayout(2, 1));

		RenamePositionAction renamePositionAction = new RenamePositionAction(contributionProvider, internalAPI);
		JButton renamePositionButton = widgetFactory.createButton(renamePositionAction);
		renamePositionButton.setIcon(PalletImageResource.rename());
		// Renaming goes through the text picker attached here, because the action's own
		// actionPerformed is empty.
		renamePositionAction.bind(renamePositionButton);

		positionNameLabel = new JLabel();
		// Visibility is set later in updateUI, which shows the button only for irregular patterns.
		deletePositionButton = widgetFactory.createButton(new DeletePositionAction(contributionProvider));
		deletePositionButton.setIcon(PalletImageResource.delete());
		JPanel nameRow = formBuilder
				.component(renamePositionButton)
				.component(positionNameLabel, FormBuilder.PanelConstraints.SPAN_3_COLUMNS)
				.component(deletePositionButton)
				.getRow();

		setPositionButton = widgetFactory.createButton(new SetPositionAction(contributionProvider));

		final JPanel leftSide = formBuilder
				.component(nameRow)
				.end().end()
				.component(setPositionButton, FormBuilder.PanelConstraints.BUTTON_ROW)
				.end().end()
				.getPanel();

		// Ties the move-button row to the canvas width, so both stay 200 pixels wide.
		final int moveButtonPanelWidth = ROBOT_3D_IMAGE_SIZE.width;
		Dimension moveButtonSize = new Dimension(moveButtonPanelWidth, 40);
		moveRobotHereButton = new JButton(textResource.moveHere());
		// Reads the node's stored joint positions at click time, converts them to the URCap type
		// and asks the user to move the robot there; the completion callback ignores the result.
		moveRobotHereButton.addActionListener(actionEvent -> {
			JointPositionVector actualJointPositions = contributionProvider.get().getActualJointPositions();
			userInterfaceAPI.getUserInteraction().getRobotMovement().requestUserToMoveRobot(TypeConversion.getURCapJPV(actualJointPositions),
																							new RobotMovementCallback() {
				@Override
				public void onComplete(MovementCompleteEvent movementCompleteEvent) {
				}
			});
		});
			moveRobotHereButton.setMaximumSize(moveButtonSize);
			moveRobotHereButton.setMinimumSize(moveButtonSize);
			moveRobotHereButton.setPreferredSize(moveButtonSize);

			JPanel moveButtonPanel = new JPanel();
			moveButtonPanel.setLayout(new BorderLayout());
			moveButtonPanel.add(moveRobotHereButton, BorderLayout.WEST);
			moveButtonPanel.setMaximumSize(new Dimension(moveButtonPanelWidth, 40));
			moveButtonPanel.setMinimumSize(new Dimension(moveButtonPanelWidth, 40));
			moveButtonPanel.setPreferredSize(new Dimension(moveButtonPanelWidth, 40));

		// The canvas starts hidden with an empty visualization and is shown only when updateUI
		// receives defined joint positions.
		robotCanvas3D = robotCanvas3DFactory.buildPositionRobot();
		robotCanvas3D.setDebugName("Pallet Position Node 3D Canvas");
		programVisualizer = new ProgramVisualization(robotCanvas3D);
		programVisualizer.clearVisualization();
		robotCanvas3D.setVisible(false);
		robotCanvas3D.getComponent().setPreferredSize(ROBOT_3D_IMAGE_SIZE);
		robotCanvas3D.getComponent().setMaximumSize(ROBOT_3D_IMAGE_SIZE);

		// The placeholder is added first, so it is the card CardLayout shows at first. updateUI
		// then switches between the placeholder and the canvas by toggling their visibility.
		JPanel imagePlaceholder = new JPanel(new CardLayout());
		imagePlaceholder.setBorder(BorderFactory.createLineBorder(BETWEEN_CARD_COLOR, 3));
		imagePlaceholder.setPreferredSize(ROBOT_3D_IMAGE_SIZE);
		imagePlaceholder.setMaximumSize(ROBOT_3D_IMAGE_SIZE);
		undefinedGraphics = new ImagePlaceHolder();
		imagePlaceholder.add(undefinedGraphics);
		imagePlaceholder.add(robotCanvas3D.getComponent());
		JPanel posePanel = new JPanel();
		posePanel.setLayout(new BorderLayout());
		posePanel.add(imagePlaceholder, BorderLayout.CENTER);

		JPanel rightSide = new JPanel(new BorderLayout(10, 10));
		rightSide.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		rightSide.setMaximumSize(new Dimension(moveButtonPanelWidth, 250));
		rightSide.setMinimumSize(new Dimension(moveButtonPanelWidth, 250));
		rightSide.setPreferredSize(new Dimension(moveButtonPanelWidth, 250));
		rightSide.add(posePanel, BorderLayout.CENTER);
		rightSide.add(moveButtonPanel, BorderLayout.SOUTH);

		JPanel middle = new JPanel();
		middle.setLayout(new BoxLayout(middle, BoxLayout.X_AXIS));
		// Sizes come from the panel's size at the moment buildUI runs; for example, an 800x600
		// panel gives an 800x300 middle row.
		middle.setPreferredSize(new Dimension(panel.getWidth(), panel.getHeight() / 2));
		middle.setMaximumSize(new Dimension(panel.getWidth(), panel.getHeight() / 2));
		middle.setMinimumSize(new Dimension(panel.getWidth(), panel.getHeight() / 2));
		// The horizontal layout is 75 px of padding, the left column, a 30 px gap, the 200 px
		// right column, and another 75 px of padding.
		middle.add(Box.createHorizontalStrut(75));
		middle.add(leftSide);
		middle.add(Box.createHorizontalStrut(30));
		middle.add(rightSide);
		middle.add(Box.createHorizontalStrut(75));
		middle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, BETWEEN_CARD_COLOR));
		contentPanel.add(middle);

		JPanel bottom = new JPanel();
		bottom.setPreferredSize(new Dimension(panel.getWidth(), panel.getHeight() / 2));
		bottom.setMaximumSize(new Dimension(panel.getWidth(), panel.getHeight() / 2));
		bottom.setMinimumSize(new Dimension(panel.getWidth(), panel.getHeight() / 2));

		illustration = new JLabel();
		illustration.setBorder(new EmptyBorder(15, 0, 0, 0));
		bottom.add(illustration);
		contentPanel.add(bottom);



		panel.add(contentPanel);
	}

	/**
	 * Called with the node's current state; patternType controls the delete button, and
	 * patternType together with index picks the illustration.
	 */
	void updateUI(JointPositionVector jpv, String name, PatternType patternType, int index) {
		this.positionNameLabel.setText(name);
		this.setPositionButton.setText(textResource.setItem(name));

		// Only irregular patterns allow their positions to be deleted.
		deletePositionButton.setVisible(patternType == PatternType.IRREGULAR);
		// A null vector and an undefined vector are handled the same way: the placeholder is
		// shown, the canvas is hidden, and move-here is disabled.
		boolean undefined = jpv == null || jpv.isUndefined();
		if(!undefined) {
			robotCanvas3D.setVisible(true);
			// The canvas changes are queued through addQueue. The queued task attaches the robot,
			// applies the joint angles and clears any earlier visualization.
			robotCanvas3D.addQueue(() -> {
				robotCanvas3D.setRobotAttached(true);
				robotCanvas3D.setJointAngleVector(jpv);
				programVisualizer.clearVisualization();
			});
		}
		undefinedGraphics.setVisible(undefined);
		robotCanvas3D.setVisible(!undefined);
		moveRobotHereButton.setEnabled(!undefined);

		// The picture depends on both the pattern type and the position's index within it.
		ImageIcon imageIcon = PatternIconResource.getPatternImageIcon(patternType, index);
		illustration.setIcon(imageIcon);
	}

	/**
	 * Label that fills the canvas slot with a bold 20-point "?" while the position is undefined;
	 * it uses the same preferred and maximum size as the canvas.
	 */
	private static class ImagePlaceHolder extends JLabel {

		final Font placeholderFont = new Font("Verdana", Font.BOLD, 20);

		ImagePlaceHolder() {
			initComponent();
		}
		private void initComponent() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setPreferredSize(ROBOT_3D_IMAGE_SIZE);
			setMaximumSize(ROBOT_3D_IMAGE_SIZE);
			setAlignmentX(Component.LEFT_ALIGNMENT);
			setText("?");
			setFont(placeholderFont);
		}
	}

	/**
	 * Accepts text only when it exactly equals the node's current name, and gives an empty error
	 * message.
	 */
	private static class CurrentNameValidator implements ValidationStrategy {
		private final ContributionProvider<PositionProgramNodeContribution> contributionProvider;

		CurrentNameValidator(ContributionProvider<PositionProgramNodeContribution> contributionProvider) {
			this.contributionProvider = contributionProvider;
		}
		@Override
		public boolean isValid(String uncheckedString) {
			// The current name is fetched on each check, so a rename that has just happened is
			// taken into account.
			return uncheckedString.equals(contributionProvider.get().getName());
		}
		@Override
		public String getErrorMessage(String uncheckedString) {
			return "";
		}
	}

	/**
	 * Removes this position by delegating to the contribution fetched when the button is pressed.
	 */
	private static class DeletePositionAction extends AbstractActionDefinition {
		private final ContributionProvider<PositionProgramNodeContribution> contributionProvider;

		DeletePositionAction(ContributionProvider<PositionProgramNodeContribution> contributionProvider) {
			this.contributionProvider = contributionProvider;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			contributionProvider.get().deletePosition();
		}
	}

	/**
	 * Declared non-static so it can reach the outer view's userInterfaceAPI.
	 */
	private class SetPositionAction extends AbstractActionDefinition {
		private final ContributionProvider<PositionProgramNodeContribution> contributionProvider;

		SetPositionAction(ContributionProvider<PositionProgramNodeContribution> contributionProvider) {
			this.contributionProvider = contributionProvider;
			initAction();
		}

		private void initAction() {
			// Marks the action as the primary function and gives it an internal name through the
			// action's key-value store.
			putValue("Function", ActionDefinition.Function.PRIMARY);
			putValue("InternalName", "PositionProgramNodeView.setPosition");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Opens the user dialog for choosing a robot position. Only onOk is overridden, and it
			// writes both the pose and the joint positions to the contribution.
			userInterfaceAPI.getUserInteraction().getUserDefinedRobotPosition(new RobotPositionCallback() {
				@Override
				public void onOk(Pose pose, JointPositions jointPositions) {
					contributionProvider.get().setPosition(pose, jointPositions);
				}
			});
		}
	}

	/**
	 * Declared non-static so its validator can use the outer view's textResource.
	 */
	private class RenamePositionAction extends AbstractActionDefinition {
		private final ContributionProvider<PositionProgramNodeContribution> contributionProvider;
		private final ValidationStrategy validator;

		RenamePositionAction(ContributionProvider<PositionProgramNodeContribution> contributionProvider, InternalAPI internalAPI) {
			this.contributionProvider = contributionProvider;
			// Combines the variable-name validator with CurrentNameValidator in an OrValidator, so
			// the check covers both the naming rules and the case where the name is left
			// unchanged.
			validator = new OrValidator(new VariableNameCompositeValidator(internalAPI, textResource), new CurrentNameValidator(contributionProvider));
		}

		void bind(JComponent component) {
			// Reads and writes the name through the provider on each call, so the picker always
			// works on the current contribution.
			TextHolder textHolder = new TextHolder() {
				@Override
				public String getText() {
					return contributionProvider.get().getName();
				}

				@Override
				public void setText(String text) {
					contributionProvider.get().setName(text);
				}
			};
			TextFieldUtils.bindTextPicker(component, textHolder, validator);
		}

		/**
		 * Left empty because the picker attached in bind handles the click.
		 */
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
		}
	}


}
