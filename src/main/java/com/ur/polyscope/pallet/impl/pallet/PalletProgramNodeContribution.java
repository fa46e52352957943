/*
 * Backs a pallet program node: it keeps its settings in a DataModel and owns a locked child
 * sequence of Patterns, Layers and At Each nodes, plus optional Action Before, Separator Action
 * and Action After nodes. It emits script that steps a counter through all pallet positions. On
 * insertion it creates the global variables derived from the pallet name and two program features,
 * a reference point and a separator point. On load it recreates those features from the stored
 * variables inside one undo step on the Swing thread. The `creating` flag, set in the constructor
 * and cleared by onInserted or loadComplete, lets a later onInserted tell unsuppression apart from
 * first insertion. Setters called from the view record model changes through the undo manager, and
 * several then refresh the view.
 */
package com.ur.polyscope.pallet.impl.pallet;

import com.ur.lang.EqualsUtil;
import com.ur.monitor.model.JointPositionVector;
import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.geomfeature.ProgramFeature;
import com.ur.polyscope.geomfeature.SpatialFeature;
import com.ur.polyscope.pallet.impl.actionafter.ActionAfter;
import com.ur.polyscope.pallet.impl.actionafter.ActionAfterNodeService;
import com.ur.polyscope.pallet.impl.actionbefore.ActionBefore;
import com.ur.polyscope.pallet.impl.actionbefore.ActionBeforeNodeService;
import com.ur.polyscope.pallet.impl.ateachposition.AtEach;
import com.ur.polyscope.pallet.impl.ateachposition.AtEachPositionNodeService;
import com.ur.polyscope.pallet.impl.generated.GeneratedMovement;
import com.ur.polyscope.pallet.impl.layers.Layers;
import com.ur.polyscope.pallet.impl.layers.LayersNodeService;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.polyscope.pallet.impl.patterns.PatternsNodeService;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.pallet.impl.separatoraction.SeparatorAction;
import com.ur.polyscope.pallet.impl.separatoraction.SeparatorActionNodeService;
import com.ur.polyscope.pallet.impl.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.program.nodes.move.Positional;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.polyscope.viewfacade.naming.NamedEntity;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.swing.SwingUtil;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.feature.BaseFeature;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;
import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.value.expression.InvalidExpressionException;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.PersistedVariable;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.api.domain.variable.VariableException;
import com.ur.urcap.domain.variable.AbstractVariable;
import com.ur.util.logging.Log;
import com.ur.view.contribution.InternalAPI;
import com.ur.view.variables.core.InstallationVariable;
import com.ur.view.variables.domain.InstallationVariables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

/**
 * NOTE: This class may not be extended outside of this package
 */
public class PalletProgramNodeContribution extends AbstractCustomProgramNodeContribution implements Pallet, IconContribution, Positional {

	/**
	 * Default name of the reference point program feature created on insertion; the same string is
	 * the DataModel key that holds that feature's variable.
	 */
	public static final String REFERENCE_POINT_NAME = "referencePoint";

	/**
	 * Default name of the separator point program feature created on insertion; the same string is
	 * the DataModel key that holds that feature's variable.
	 */
	public static final String SEPARATOR_POINT_NAME = "separatorPoint";

	// Key values for DataModel
	private static final String KEY_NAME = "name";

	private static final String KEY_BEFORE_SELECTED = "beforeSelected";

	private static final String KEY_AFTER_SELECTED = "afterSelected";

	/**
	 * Holds the selected feature name, with the base feature stored as the fixed BASE string
	 * rather than its display name.
	 */
	private static final String KEY_PALLET_FEATURE = "palletFeature";

	private static final String KEY_OBJECT_HEIGHT = "objectHeight";

	private static final String KEY_COUNT_VARIABLE = "globalCountingVariable";

	private static final String KEY_LAYERNO_VARIABLE = "layerNumberVariable";

	private static final String KEY_LAYERCOUNT_VARIABLE = "layerCountingVariable";

	private static final String KEY_TOTALCOUNT_VARIABLE = "totalCountVariable";

	private static final String KEY_HANDLE_SEPARATOR_VARIABLE = "handleSeparatorVariable";

	/**
	 * When true, the counter is an installation variable so its value can persist between runs;
	 * when false it is a plain global variable.
	 */
	private static final String KEY_REMEMBER_TRAVERSAL = "rememberTraversal";

	/**
	 * Defaults to true when absent, and decides whether the separator action sits after
	 * (palletizing) or before the At Each node.
	 */
	private static final String KEY_IS_PALLETIZING = "isPalletizing";

	private static final String KEY_REFERENCE_POINT_VARIABLE = "referencePoint";

	private static final String KEY_SEPARATOR_POINT_VARIABLE = "separatorPoint";

	// Other constants
	private static final String COUNT_VARIABLE_SUFFIX = "cnt";

	private static final String LAYER_VARIABLE_SUFFIX = "lno";

	private static final String LAYER_COUNT_VARIABLE_SUFFIX = "lct";

	private static final String TOTAL_COUNT_VARIABLE_SUFFIX = "tct";

	private static final String SEPARATOR_VARIABLE_SUFFIX = "sep";

	/**
	 * Name-independent token stored for the base feature; see setFeatureOnModel and
	 * getFeatureFromModel.
	 */
	private static final String BASE = "Base";

	/**
	 * Tolerance for comparing the object height in millimetres against zero and the mounting tilt
	 * angle against zero.
	 */
	private static final double DELTA = 0.0001;

	private final ProgramAPI programAPI;

	private final UndoRedoManager undoRedoManager;

	private final TextResource textResource;

	private final KeyboardInputFactory keyboardFactory;

	private final PalletProgramNodeView view;

	private final DataModel model;

	private final InternalAPI internalAPI;

	/**
	 * Display name of the base feature read at construction, used to translate to and from BASE.
	 */
	private final String translatedBase;

	/**
	 * Set in the constructor and cleared by onInserted and loadComplete; once it is cleared, a
	 * later onInserted with a registered reference feature is treated as unsuppression.
	 */
	private volatile boolean creating;

	private final Icon palletUndefined;

	private final Icon palletDefined;

	/**
	 * Filled lazily by getProgramNodeContributionChildren; the other methods fetch the root tree
	 * node afresh.
	 */
	private TreeNode rootNode = null;

	PalletProgramNodeContribution(ProgramAPIProvider apiProvider, TextResource textResource, PalletProgramNodeView view, DataModel model, InternalAPI internalAPI) {
		this.programAPI = apiProvider.getProgramAPI();
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		this.textResource = textResource;
		this.view = view;
		this.model = model;
		this.internalAPI = internalAPI;
		this.keyboardFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();

		this.translatedBase = this.programAPI.getFeatureModel().getBaseFeature().getName();

		TreeNode rootTreeNode = this.programAPI.getProgramModel().getRootTreeNode(this);

		// Locks the order of the child nodes under this pallet node; onInserted and loadComplete
		// set the same lock again.
		rootTreeNode.setChildSequenceLocked(true);

		this.creating = true;

		this.palletUndefined = PalletImageResource.palletUndefined();
		this.palletDefined = PalletImageResource.palletDefined();

	}

	/**
	 * Casts the match from getTreeNodeAsClass; a null result passes through unchanged.
	 */
	private static AbstractCustomProgramNodeContribution getTreeNodeAsAbstractContribution(TreeNode rootTreeNode, Class<?> intf) {
		return (AbstractCustomProgramNodeContribution) getTreeNodeAsClass(rootTreeNode, intf);
	}

	/**
	 * Returns null when no child can be got as intf, when the matching child has no program node,
	 * or when it cannot be got as intf. Only direct children of rootTreeNode are searched, and the
	 * first match wins.
	 */
	private static <T> T getTreeNodeAsClass(TreeNode rootTreeNode, Class<T> intf) {
		TreeNode childTreeNode = getChildTreeNode(rootTreeNode, intf);
		if (childTreeNode == null) {
			return null;
		}
		URCapProgramNode programNode = (URCapProgramNode) childTreeNode.getProgramNode();
		if (programNode == null) {
			return null;
		}
		if (!programNode.canGetAs(intf)) {
			return null;
		}
		return programNode.getAs(intf);
	}

	/**
	 * Failures are logged and swallowed, so callers carry on as if the removal had succeeded.
	 */
	private static void removeTreeNode(TreeNode rootTreeNode, TreeNode childTreeNode) {
		try {
			rootTreeNode.removeChild(childTreeNode);

		} catch (TreeStructureException e) {
			Log.error("Unable to remove child node", e);
		}
	}

	/**
	 * Linear scan of the direct children that returns the first URCap node convertible to intf, or
	 * null if there is none, so at most one child of each kind is ever found.
	 */
	private static TreeNode getChildTreeNode(TreeNode rootTreeNode, Class<?> intf) {
		for (TreeNode treeNode : rootTreeNode.getChildren()) {
			ProgramNode programNode = treeNode.getProgramNode();
			if (programNode instanceof URCapProgramNode && ((URCapProgramNode) programNode).canGetAs(intf)) {
				return treeNode;
			}
		}

		return null;
	}

	/**
	 * Called on insertion. Example: if the pallet variable's display name is "Pallet_1", the
	 * derived variables are "Pallet_1_cnt", "Pallet_1_lno", "Pallet_1_lct", "Pallet_1_sep" and
	 * "Pallet_1_tct". The separator flag starts at "False" and the others at "1". If creating the
	 * name variable fails, nothing is stored and the error is only logged; failures inside the
	 * helper methods yield null values instead.
	 */
	private void initializeGlobalVariables() {
		try {
			GlobalVariable palletNameVariable = this.programAPI.getVariableModel().getVariableFactory().createGlobalVariable("Pallet_1");
			this.model.set(KEY_NAME, palletNameVariable);

			String countVariableName = palletNameVariable.getDisplayName() + "_" + COUNT_VARIABLE_SUFFIX;

			// Only the count variable can live in the installation, where its value can persist
			// between runs; the other four are always plain global variables.
			if (hasRememberTraversal()) {
				this.model.set(KEY_COUNT_VARIABLE, createInstallationVariable(countVariableName));
			} else {
				this.model.set(KEY_COUNT_VARIABLE, createNonInstallationVariable(countVariableName));
			}

			this.model.set(KEY_LAYERNO_VARIABLE, createNonInstallationVariable(palletNameVariable.getDisplayName() + "_" + LAYER_VARIABLE_SUFFIX));
			this.model.set(KEY_LAYERCOUNT_VARIABLE, createNonInstallationVariable(palletNameVariable.getDisplayName() + "_" + LAYER_COUNT_VARIABLE_SUFFIX));
			this.model.set(KEY_HANDLE_SEPARATOR_VARIABLE, createNonInstallationVariable(palletNameVariable.getDisplayName() + "_" + SEPARATOR_VARIABLE_SUFFIX, "False"));

			this.model.set(KEY_TOTALCOUNT_VARIABLE, createNonInstallationVariable(palletNameVariable.getDisplayName() + "_" + TOTAL_COUNT_VARIABLE_SUFFIX));
		} catch (VariableException e) {
			Log.error("Unable to create variables", e);
		}

	}

	/**
	 * Order matters: the counter variable is repaired before updateView reads its name, and the
	 * base-tilt warning comes last.
	 */
	public void openView() {
		checkAndCreateMissingInstallationVariable();

		updateView();

		validateFeatureSelection();
	}

	/**
	 * A persisted count variable that is no longer resolvable is replaced by a new installation
	 * variable named from the pallet name, not the old counter name, e.g. "Pallet_1_cnt", or
	 * "Pallet_1_cnt1" if that is taken. Storing it is undoable.
	 */
	private void checkAndCreateMissingInstallationVariable() {
		if (hasRememberTraversal()) {
			Variable variable = this.model.get(KEY_COUNT_VARIABLE, (Variable) null);
			if (variable instanceof PersistedVariable && !((PersistedVariable) variable).isResolvable()) {
				Variable installationCountVariable = createInstallationVariable(getPalletName() + "_" + COUNT_VARIABLE_SUFFIX);

				this.undoRedoManager.recordChanges(() -> {
					this.model.set(KEY_COUNT_VARIABLE, installationCountVariable);
				});
			}
		}
	}

	/**
	 * Returns millimetres, or 0.0 when no height is stored.
	 */
	public double getObjectHeight() {
		return getMetricHeight();
	}

	/**
	 * Only storing the height is undoable; the view refresh runs after the undo step.
	 */
	public void setObjectHeight(Length height) {
		this.undoRedoManager.recordChanges(() -> setHeight(height));
		updateView();
	}

	/**
	 * Prefilled with the current pallet name; PalletNameValidator decides which names are
	 * rejected.
	 */
	KeyboardTextInput getPalletNameKeyboard() {
		KeyboardTextInput keyboard = this.keyboardFactory.createStringKeyboardInput();
		keyboard.setInitialValue(getPalletName());
		keyboard.setErrorValidator(new PalletNameValidator(this, this.internalAPI, this.textResource));
		return keyboard;
	}

	/**
	 * On OK the name is replaced by a newly created global variable; see setPalletName.
	 */
	KeyboardInputCallback<String> getPalletNameCallback() {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String s) {
				setPalletName(s);
			};
		};
	}

	KeyboardTextInput getCounterNameKeyboard() {
		KeyboardTextInput keyboard = this.keyboardFactory.createStringKeyboardInput();
		keyboard.setInitialValue(getCountingVariableName());
		keyboard.setErrorValidator(new CounterNameValidator(this, this.internalAPI, this.textResource));
		return keyboard;
	}

	/**
	 * True as soon as the root has any child; onInserted uses it to avoid building the default
	 * sub-nodes twice.
	 */
	protected boolean isChildrenCreated() {
		return !this.programAPI.getProgramModel().getRootTreeNode(this).getChildren().isEmpty();
	}

	KeyboardInputCallback<String> getCounterNameCallback() {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String s) {
				setCountingVariableName(s);
			};
		};
	}

	public void closeView() {
		this.view.close();
	}

	public String getTitle() {
		return getPalletName();
	}

	/**
	 * The result is ordered Layers, At Each, Patterns, Action Before, Separator Action, Action
	 * After, skipping any that are absent; this order is not the tree order.
	 */
	protected List<AbstractCustomProgramNodeContribution> getProgramNodeContributionChildren() {
		List<AbstractCustomProgramNodeContribution> result = new ArrayList<>();
		if (this.rootNode == null) {
			this.rootNode = this.programAPI.getProgramModel().getRootTreeNode(this);
		}

		addContributionIfNotNull(result, Layers.class);
		addContributionIfNotNull(result, AtEach.class);
		addContributionIfNotNull(result, Patterns.class);
		addContributionIfNotNull(result, ActionBefore.class);
		addContributionIfNotNull(result, SeparatorAction.class);
		addContributionIfNotNull(result, ActionAfter.class);
		return result;
	}

	private void addContributionIfNotNull(List<AbstractCustomProgramNodeContribution> result, Class<?> intf) {
		AbstractCustomProgramNodeContribution contribution = getTreeNodeAsAbstractContribution(this.rootNode, intf);
		if (contribution != null) {
			result.add(contribution);
		}
	}

	/**
	 * Has a side effect: when the separator feature has no position yet but the separator Position
	 * is defined, it first copies that position into the feature. Being defined then requires a
	 * resolvable counter in remember-traversal mode and a height not within DELTA of 0 mm; for
	 * example, a missing height reads as 0.0 and makes the node undefined.
	 */
	@Override
	public boolean isDefined() {
		PalletProgramFeature separatorFeature = getSeparatorFeature();

		if (separatorFeature != null && separatorFeature.isUndefined()) {
			Position separator = getSeparator();

			if (separator != null && separator.isDefined()) {
				setSeparatorFeaturePosition(separator);
			}
		}

		boolean defined = true;

		if (hasRememberTraversal()) {
			Variable variable = this.model.get(KEY_COUNT_VARIABLE, (Variable) null);

			if (variable instanceof PersistedVariable) {
				defined = ((PersistedVariable) variable).isResolvable();
			}
		}

		return defined && !EqualsUtil.equals(getMetricHeight(), 0, PalletProgramNodeContribution.DELTA);
	}

	/**
	 * Example with layers.getPoints() returning 12: the total count is assigned 12, and a counter
	 * of 0 or 13 is reset to 1 before the children run. Afterwards a counter of 12 wraps to 1,
	 * while 5 becomes 6. The separator flag is cleared after every pass through the children.
	 */
	@Override
	public void generateScript(ScriptWriter writer) {
		String palletName = getPalletName();

		// The waypoint function is emitted before any of the children's script.
		ScriptFunctions.generateComputePalletWaypointFunction(writer, palletName);

		Layers layers = getLayers();
		int totalCountValue = layers.getPoints();
		String totalCountVariableName = writer.getResolvedVariableName(this.model.get(KEY_TOTALCOUNT_VARIABLE, (Variable) null));
		writer.assign(totalCountVariableName, totalCountValue + "");

		String countVariableScriptName = writer.getResolvedVariableName(getCountVariable());
		writer.ifCondition(countVariableScriptName + " > " + totalCountValue + " or " + countVariableScriptName + " < 1");
		writer.assign(countVariableScriptName, "1");
		writer.end();

		writer.writeChildren();

		String handleSeparatorVariableScriptName = writer.getResolvedVariableName(getHandleSeparatorVariable());
		writer.assign(handleSeparatorVariableScriptName, "False");
		writer.ifCondition(countVariableScriptName + " >= " + totalCountValue);
		writer.assign(countVariableScriptName, "1");
		writer.elseCondition();
		writer.assign(countVariableScriptName, countVariableScriptName + " + 1");
		writer.end();
	}

	void setFeature(String feature) {
		this.undoRedoManager.recordChanges(() -> setFeatureOnModel(feature));
		validateFeatureSelection();
	}

	private void setFeatureOnModel(String feature) {
		// Storing BASE instead of the display name keeps the stored selection independent of the
		// base feature's display name.
		feature = feature.equals(this.translatedBase) ? BASE : feature;

		this.model.set(KEY_PALLET_FEATURE, feature);
	}

	private String getFeatureFromModel(String defaultValue) {
		String feature = this.model.get(KEY_PALLET_FEATURE, defaultValue);
		return BASE.equals(feature) ? this.translatedBase : feature;
	}

	private Variable createNonInstallationVariable(String name) {
		return createNonInstallationVariable(name, "1");
	}

	/**
	 * Returns null when creating the variable or parsing the initial expression fails; callers
	 * store that null in the model.
	 */
	private Variable createNonInstallationVariable(String name, String value) {
		try {
			Expression expr = this.programAPI.getValueFactoryProvider().createExpressionBuilder().append(value).build();
			return this.programAPI.getVariableModel().getVariableFactory().createGlobalVariable(name, expr);
		} catch (VariableException e) {
			Log.error("Unable to create non installation variable", e);
		} catch (InvalidExpressionException e) {
			Log.error("Unable to create initial variable expression", e);
		}

		return null;
	}

	/**
	 * Empty string when no name variable has been stored yet.
	 */
	String getPalletName() {
		Variable palletVariable = this.model.get(KEY_NAME, (Variable) null);
		return palletVariable == null ? "" : palletVariable.getDisplayName();
	}

	/**
	 * The new variable is created outside the undo step, and only storing it under KEY_NAME is
	 * undoable. The derived counter, layer and separator variables keep their earlier names.
	 */
	private void setPalletName(String name) {
		try {
			GlobalVariable variable = this.programAPI.getVariableModel().getVariableFactory().createGlobalVariable(name);

			this.undoRedoManager.recordChanges(() -> {
				this.model.set(KEY_NAME, variable);
			});
		} catch (VariableException e) {
			Log.error("Unable to create Pallet name variable", e);
		}

		updateView();
	}

	String getCountingVariableName() {
		return this.model.get(KEY_COUNT_VARIABLE, (Variable) null).getDisplayName();
	}

	/**
	 * With remember traversal, the installation variable is renamed in place, both in the naming
	 * service and on itself, and the persisted program variable showing the new name is then
	 * looked up. The one-element array works around the lambda's effectively-final rule. Without
	 * remember traversal, a fresh global variable with initial value 1 replaces the old one.
	 */
	private void setCountingVariableName(String value) {
		this.undoRedoManager.recordChanges(() -> {
			Variable variable;

			if (hasRememberTraversal()) {
				InstallationVariables installVars = (InstallationVariables) this.internalAPI.getInstallationLookup().getInstallation().getComponent(InstallationVariables.class);

				// Must run before the rename, because getCountingVariableName still returns the
				// old name at this point.
				InstallationVariable installVar = installVars.getInstallationVariableByName(getCountingVariableName());
				this.internalAPI.getNamingService().updateName(installVar, installVar.getName(), value);

				installVar.setName(value);

				Variable[] tempVariables = new Variable[1];

				this.programAPI.getVariableModel().get(v -> {
					return v.getType() == Variable.Type.VALUE_PERSISTED && v.getDisplayName().equals(value);
				}).stream().findFirst().ifPresent(v -> {
					tempVariables[0] = v;
				});

				variable = tempVariables[0];
			} else {
				variable = createNonInstallationVariable(value);
			}

			this.model.set(KEY_COUNT_VARIABLE, variable);
		});
		updateView();
	}

	private boolean hasRememberTraversal() {
		return this.model.get(KEY_REMEMBER_TRAVERSAL, false);
	}

	/**
	 * Returning early stops repeated calls with the same state from creating another installation
	 * variable or deregistering one twice.
	 */
	void setRememberTraversal(boolean selected) {
		if (selected == hasRememberTraversal()) {
			return;
		}

		this.undoRedoManager.recordChanges(() -> {
			this.model.set(KEY_REMEMBER_TRAVERSAL, selected);

			if (selected) {
				// Replace the global count variable with an installation count variable
				// created from the current counter name.
				String countingName = getCountingVariableName();
				this.model.remove(KEY_COUNT_VARIABLE);
				this.model.set(KEY_COUNT_VARIABLE, createInstallationVariable(countingName));
			} else {
				// Rename installation count variable to global count variable and remove the
				// installation variable
				String countingName = getCountingVariableName();
				InstallationVariables variables = (InstallationVariables) this.internalAPI.getInstallationLookup().getInstallation().getComponent(InstallationVariables.class);
				// Deregisters from the naming service before the removal, using the name read
				// before KEY_COUNT_VARIABLE is replaced.
				this.internalAPI.getNamingService().deregisterNamedEntity(variables.getInstallationVariableByName(countingName));

				variables.removeInstallationVariable(countingName);
				this.model.remove(KEY_COUNT_VARIABLE);
				// The new global counter takes the same name and starts at 1.
				this.model.set(KEY_COUNT_VARIABLE, createNonInstallationVariable(countingName));
			}
		});
		updateView();
	}

	/**
	 * Called when a used pattern, a used separator or the direction changes, so the next run
	 * starts from the first item.
	 */
	@Override
	public void resetItemCounter() {
		if (hasRememberTraversal()) {
			this.undoRedoManager.recordChanges(() -> {
				InstallationVariables variables = (InstallationVariables) this.internalAPI.getInstallationLookup().getInstallation().getComponent(InstallationVariables.class);

				InstallationVariable installVar = variables.getInstallationVariableByName(getCountingVariableName());

				// Resetting only applies to remembered traversal. A non-installation counter
				// already starts at 1 on each run, and a missing one is made anew at 1.
				if (installVar != null) {
					installVar.setValue("1");
				}
			});
		}
	}

	private Variable createInstallationVariable(String name) {
		// Go through all the possible variable names to see if an unused variable name
		// can be created. If the
		// name is not used create install variable with that name else continue until a
		// unused name is created.
		String[] checkName = new String[] { name };
		// Example: if "Pallet_1_cnt" is already in use, the candidates are "Pallet_1_cnt1" and
		// then "Pallet_1_cnt2". Each suffix is appended to the original name, and the array lets
		// the lambda see the updated candidate.
		int postfix = 1;

		while (!this.programAPI.getVariableModel().get(candidate -> candidate.getDisplayName().equals(checkName[0])).isEmpty()) {
			checkName[0] = name + postfix;
			postfix++;
		}

		InstallationVariables variables = (InstallationVariables) this.internalAPI.getInstallationLookup().getInstallation().getComponent(InstallationVariables.class);

		// The new installation variable starts at "1".
		InstallationVariable variable = variables.addInstallationVariable(checkName[0], "1");

		this.internalAPI.getNamingService().registerNamedEntity(variable);

		Variable[] result = new Variable[1];

		// Returns the program-side persisted Variable matching the new installation variable's
		// name, or null if none is found.
		this.programAPI.getVariableModel().get(candidate -> candidate.getType() == Variable.Type.VALUE_PERSISTED && candidate.getDisplayName().equals(variable.getName())).stream().findFirst()
				.ifPresent(v -> result[0] = v);

		return result[0];

	}

	/**
	 * Action Before is inserted before the current first child, so it becomes the first child;
	 * this expects the root to already have at least one child. The new node's contribution gets
	 * this pallet as its parent. Deselecting removes the first Action Before child found.
	 */
	@Override
	public void setActionBeforeSelected(boolean selected) {
		ProgramNodeFactory programNodeFactory = this.programAPI.getProgramModel().getProgramNodeFactory();
		TreeNode rootTreeNode = this.programAPI.getProgramModel().getRootTreeNode(this);

		this.undoRedoManager.recordChanges(() -> {
			this.model.set(KEY_BEFORE_SELECTED, selected);

			if (selected) {
				URCapProgramNode nodeToAdd = programNodeFactory.createURCapProgramNode(ActionBeforeNodeService.class);
				TreeNode childTreeNodeAfter = rootTreeNode.getChildren().get(0);

				try {
					rootTreeNode.insertChildBefore(childTreeNodeAfter, nodeToAdd);
					((AbstractCustomProgramNodeContribution) nodeToAdd.getAs(ActionBefore.class)).setParentContribution(this);

				} catch (TreeStructureException e) {
					Log.error("Unable to insert Action Before node", e);
				}
			} else {
				TreeNode childTreeNode = getChildTreeNode(rootTreeNode, ActionBefore.class);
				removeTreeNode(rootTreeNode, childTreeNode);
			}
		});
	}

	/**
	 * Action After is appended as the last child, and its contribution gets this pallet as its
	 * parent.
	 */
	@Override
	public void setActionAfterSelected(boolean selected) {
		ProgramNodeFactory programNodeFactory = this.programAPI.getProgramModel().getProgramNodeFactory();
		TreeNode rootTreeNode = this.programAPI.getProgramModel().getRootTreeNode(this);

		this.undoRedoManager.recordChanges(() -> {
			this.model.set(KEY_AFTER_SELECTED, selected);

			if (selected) {
				URCapProgramNode nodeToAdd = programNodeFactory.createURCapProgramNode(ActionAfterNodeService.class);

				try {
					rootTreeNode.addChild(nodeToAdd);
					((AbstractCustomProgramNodeContribution) nodeToAdd.getAs(ActionAfter.class)).setParentContribution(this);
				} catch (TreeStructureException e) {
					Log.error("Unable to insert Action After node", e);
				}
			} else {
				TreeNode childTreeNode = getChildTreeNode(rootTreeNode, ActionAfter.class);
				removeTreeNode(rootTreeNode, childTreeNode);
			}
		});
	}

	/**
	 * Runs outside the undo manager. When enabling, the separator action goes right after At Each
	 * while palletizing and right before it otherwise, matching setItemsBeforeSeparator. Disabling
	 * removes every Separator Action child. In either case Layers is told, and the counter may
	 * then reset.
	 */
	@Override
	public void setSeparatorsEnabled(boolean isEnabled) {

		ProgramNodeFactory nodeFactory = this.programAPI.getProgramModel().getProgramNodeFactory();
		TreeNode root = this.programAPI.getProgramModel().getRootTreeNode(this);

		if (isEnabled) {
			// Add separator node
			URCapProgramNode separatorAction = nodeFactory.createURCapProgramNode(SeparatorActionNodeService.class);

			try {
				if (isPalletizing()) {
					root.insertChildAfter(getChildTreeNode(root, AtEach.class), separatorAction);
				} else {
					root.insertChildBefore(getChildTreeNode(root, AtEach.class), separatorAction);
				}
				((AbstractCustomProgramNodeContribution) separatorAction.getAs(SeparatorAction.class)).setParentContribution(this);
			} catch (TreeStructureException e) {
				Log.error("Unable to create Separator Action", e);
			}

		} else {
			// Remove separator node
			for (TreeNode child : root.getChildren()) {
				ProgramNode programNode = child.getProgramNode();
				if (programNode instanceof URCapProgramNode) {
					if (((URCapProgramNode) programNode).canGetAs(SeparatorAction.class)) {
						removeTreeNode(root, child);
					}
				}

			}
		}

		TreeNode layersNode = getChildTreeNode(root, Layers.class);
		if (layersNode != null) {
			Layers layers = ((URCapProgramNode) layersNode.getProgramNode()).getAs(Layers.class);
			layers.setSeparatorEnabled(isEnabled);
		}

		separatorChanged();
	}

	/**
	 * Copies the position into the separator program feature registered by createFeature.
	 */
	private void setSeparatorFeaturePosition(Position selectedPosition) {
		getSeparatorFeature().setPosition(selectedPosition, this, this.programAPI, this.internalAPI);
	}

	/**
	 * Reads the separator position from the Patterns child, or returns null when there is no
	 * Patterns child.
	 */
	@Override
	public Position getSeparator() {
		TreeNode patternsTreeNode = getChildTreeNode(this.programAPI.getProgramModel().getRootTreeNode(this), Patterns.class);

		if (patternsTreeNode != null) {
			Patterns patterns = ((URCapProgramNode) patternsTreeNode.getProgramNode()).getAs(Patterns.class);

			return patterns.getSeparator();
		}

		return null;
	}

	/**
	 * Does nothing unless a Separator Action child exists. Otherwise it updates the feature,
	 * unlocks that node's child sequence and may reset the counter.
	 */
	@Override
	public void setSeparator(Position selectedPosition) {
		TreeNode rootTreeNode = this.programAPI.getProgramModel().getRootTreeNode(this);

		TreeNode separatorTreeNode = getChildTreeNode(rootTreeNode, SeparatorAction.class);

		if (separatorTreeNode != null) {
			setSeparatorFeaturePosition(selectedPosition);
			separatorTreeNode.setChildSequenceLocked(false);

			separatorChanged();
		}
	}

	/**
	 * Defaults to true when the key has never been set.
	 */
	public boolean isPalletizing() {
		return this.model.get(KEY_IS_PALLETIZING, true);
	}

	private Length getHeight() {
		return this.model.get(KEY_OBJECT_HEIGHT, (Length) null);
	}

	private void setHeight(Length h) {
		this.model.set(KEY_OBJECT_HEIGHT, h);
	}

	/**
	 * Converts to millimetres, with null becoming 0.0, which isDefined treats as undefined.
	 */
	private double getMetricHeight() {
		Length length = getHeight();
		return length == null ? 0.0 : length.getAs(Length.Unit.MM);
	}

	/**
	 * Reads every displayed value from the model; the string defaults keep labels empty when
	 * variables are missing.
	 */
	private void updateView() {
		this.view.setPalletNameLabel(getPalletName());
		this.view.setActionAfter(this.model.get(KEY_AFTER_SELECTED, false));
		this.view.setActionBefore(this.model.get(KEY_BEFORE_SELECTED, false));
		this.view.setObjectHeight(
				(com.ur.polyscope.valueobjects.Length) getHeight());
		this.view.setDirectionPalletizing(this.model.get(KEY_IS_PALLETIZING, true));

		// Offers defined features that are not program features and, among geometric features,
		// only first-level ones; the base feature is then added explicitly.
		Collection<Feature> features = this.programAPI.getFeatureModel().getGeomFeatures(feature -> {

			if (!feature.isDefined()) {
				return false;
			}

			SpatialFeature spatialFeature = this.internalAPI.getFeatureWrapService().unwrapFeature(feature);

			if (spatialFeature instanceof ProgramFeature) {
				return false;
			}

			return !(spatialFeature instanceof GeomFeature) || spatialFeature.isFirstLevelFeature();
		});

		BaseFeature baseFeature = this.programAPI.getFeatureModel().getBaseFeature();
		features.add(baseFeature);

		// With no stored selection, the base feature's name is preselected.
		String selectedFeature = getFeatureFromModel(baseFeature.getName());

		this.view.updateFeatureModel(features, selectedFeature);

		Variable countingVariable = this.model.get(KEY_COUNT_VARIABLE, (Variable) null);
		this.view.setCountingVariable(countingVariable != null ? countingVariable.getDisplayName() : "");

		this.view.setRememberTraversal(this.model.get(KEY_REMEMBER_TRAVERSAL, false));
	}

	/**
	 * Warns only when the selected feature is the base and the mounting tilt differs from 0 by at
	 * least DELTA; an empty or other selection never warns.
	 */
	private void validateFeatureSelection() {
		String feature = getFeatureFromModel("");
		if (this.programAPI.getFeatureModel().getBaseFeature().getName().equals(feature)) {

			double mountingTiltAngle = this.internalAPI.getSetupFeatureContainerNode().getWorldTransform().getMountingTiltAngle();

			if (!EqualsUtil.equals(mountingTiltAngle, 0.0, DELTA)) {
				this.view.nonVerticalBaseSelected(mountingTiltAngle);
			}
		}
	}

	/**
	 * Builds the default children in the order Patterns, Layers, At Each; Action Before, Separator
	 * Action and Action After are added later by their setters. An insertion failure is logged,
	 * and nodes already added stay in place.
	 */
	private void buildSubNodes() {
		TreeNode rootTreeNode = this.programAPI.getProgramModel().getRootTreeNode(this);

		ProgramNodeFactory programNodeFactory = this.programAPI.getProgramModel().getProgramNodeFactory();
		URCapProgramNode patternsNode = programNodeFactory.createURCapProgramNode(PatternsNodeService.class);
		URCapProgramNode atEachNode = programNodeFactory.createURCapProgramNode(AtEachPositionNodeService.class);

		URCapProgramNode layersNode = programNodeFactory.createURCapProgramNode(LayersNodeService.class);

		try {
			rootTreeNode.addChild(patternsNode);
			rootTreeNode.addChild(layersNode);
			rootTreeNode.addChild(atEachNode);
		} catch (TreeStructureException e) {
			Log.error("Unable to insert Layers and At Each nodes", e);
		}
	}

	@Override
	public Patterns getPatterns() {
		TreeNode rootTreeNode = this.programAPI.getProgramModel().getRootTreeNode(this);

		return getTreeNodeAsClass(rootTreeNode, Patterns.class);
	}

	@Override
	public Layers getLayers() {
		TreeNode rootTreeNode = this.programAPI.getProgramModel().getRootTreeNode(this);

		return getTreeNodeAsClass(rootTreeNode, Layers.class);
	}

	/**
	 * If the requested name is taken among geometric features, the naming service supplies a
	 * unique variant. After the feature is registered and added, the program variable whose script
	 * name equals the feature name is stored under variableKey. getFeature later finds the feature
	 * through that variable's display name.
	 */
	private void createFeature(String name, String variableKey) {
		PalletProgramFeature programFeature = new PalletProgramFeature();

		if (this.internalAPI.getNamingService().isNameUsed(GeomFeature.class, name)) {
			name = this.internalAPI.getNamingService().makeUniqueName(GeomFeature.class, name);
		}

		programFeature.setName(name);

		this.internalAPI.getNamingService().registerNamedEntity(programFeature);
		this.internalAPI.addProgramFeature(programFeature);

		Collection<Variable> featureVariables = this.programAPI.getVariableModel().get(variable -> {
			String scriptName = ((AbstractVariable) variable).getScriptName();
			return scriptName.equals(programFeature.getName());
		});

		Variable featureVariable = featureVariables.iterator().next();
		this.model.set(variableKey, featureVariable);
	}

	public String getPalletFeatureName() {
		return getFeatureFromModel("");
	}

	/**
	 * The model change, separator move and view update happen in one undo step, and only when the
	 * direction actually changes; the counter reset runs either way.
	 */
	void setDirectionPalletizing(boolean palletizing) {

		this.undoRedoManager.recordChanges(() -> {
			if (this.model.get(KEY_IS_PALLETIZING, true) != palletizing) {
				this.model.set(KEY_IS_PALLETIZING, palletizing);

				setItemsBeforeSeparator(palletizing);

				this.view.setDirectionPalletizing(palletizing);
			}
		});

		resetItemCounter();
	}

	public Variable getCountVariable() {
		return this.model.get(KEY_COUNT_VARIABLE, (Variable) null);
	}

	public Variable getReferencePointVariable() {
		return this.model.get(KEY_REFERENCE_POINT_VARIABLE, (Variable) null);
	}

	public Variable getSeparatorPointVariable() {
		return this.model.get(KEY_SEPARATOR_POINT_VARIABLE, (Variable) null);
	}

	@Override
	public Variable getLayerNumberVariable() {
		return this.model.get(KEY_LAYERNO_VARIABLE, (Variable) null);
	}

	@Override
	public Variable getLayerCountVariable() {
		return this.model.get(KEY_LAYERCOUNT_VARIABLE, (Variable) null);
	}

	@Override
	public Variable getHandleSeparatorVariable() {
		return this.model.get(KEY_HANDLE_SEPARATOR_VARIABLE, (Variable) null);
	}

	/**
	 * Resets only for a defined pattern that Layers reports as in use.
	 */
	@Override
	public void patternChanged(Pattern pattern) {
		if (pattern.isDefined()) {
			Layers layers = getLayers();

			if (layers.isPatternUsed(pattern)) {
				resetItemCounter();
			}
		}
	}

	/**
	 * Without remember traversal every run starts at 1. Otherwise the installation variable's
	 * stored value is parsed, or 1 is returned if that variable is missing; for example, a stored
	 * "7" gives 7. A non-numeric value throws NumberFormatException.
	 */
	public int getStartItemCount() {
		if (!hasRememberTraversal()) {
			return 1;
		}

		InstallationVariables variables = (InstallationVariables) this.internalAPI.getInstallationLookup().getInstallation().getComponent(InstallationVariables.class);

		InstallationVariable installVar = variables.getInstallationVariableByName(getCountingVariableName());

		return installVar == null ? 1 : Integer.parseInt(installVar.getValue());

	}

	private void separatorChanged() {
		Layers layers = getLayers();

		if (layers.isSeparatorUsed()) {
			resetItemCounter();
		}
	}

	/**
	 * The icon is chosen by the caller-supplied flag; both icons are loaded once in the
	 * constructor.
	 */
	public Icon getIcon(boolean isUndefined) {
		return isUndefined ? this.palletUndefined : this.palletDefined;
	}

	/**
	 * Clears `creating` before anything else, then relocks the child sequence and recreates both
	 * program features from the names stored in their variables. This expects both point variables
	 * to be stored. The features and any missing counter are created on the Swing thread as one
	 * undo step, and the separator position is applied afterwards.
	 */
	public void loadComplete(ContributionLoadCompleteContext contributionLoadCompleteContext) {
		this.creating = false;

		super.loadComplete(contributionLoadCompleteContext);

		TreeNode rootTreeNode = this.programAPI.getProgramModel().getRootTreeNode(this);
		rootTreeNode.setChildSequenceLocked(true);

		Variable referencePointVariable = this.model.get(PalletProgramNodeContribution.KEY_REFERENCE_POINT_VARIABLE, (Variable) null);

		String referencePointName = referencePointVariable.getDisplayName();

		Variable separatorPointVariable = this.model.get(PalletProgramNodeContribution.KEY_SEPARATOR_POINT_VARIABLE, (Variable) null);

		String separatorPointName = separatorPointVariable.getDisplayName();

		SwingUtil.invokeAndWait(() -> this.undoRedoManager.recordChanges(() -> {
			createFeature(referencePointName, KEY_REFERENCE_POINT_VARIABLE);
			checkAndCreateMissingInstallationVariable();
			createFeature(separatorPointName, KEY_SEPARATOR_POINT_VARIABLE);
		}));

		Position separator = getSeparator();

		if (separator != null && separator.isDefined()) {
			setSeparatorFeaturePosition(separator);
		}
	}

	/**
	 * Skips everything when unsuppressing, leaving existing variables and features in place.
	 * Otherwise it creates the variables and both features, then either notifies cloned children
	 * or builds default children, selects the base feature and sets palletizing. The child
	 * sequence is locked last.
	 */
	public void onInserted(ContributionInsertedContext contributionInsertedContext) {
		if (isUnsuppressing()) {
			return;
		}

		this.creating = false;

		initializeGlobalVariables();

		createFeature(REFERENCE_POINT_NAME, KEY_REFERENCE_POINT_VARIABLE);
		createFeature(SEPARATOR_POINT_NAME, KEY_SEPARATOR_POINT_VARIABLE);

		// When cloning, the existing children found under the root each get their own onInserted
		// call instead of new sub-nodes being built.
		if (contributionInsertedContext.isCloning()) {
			super.onInserted(contributionInsertedContext);

			getProgramNodeContributionChildren().forEach(child -> child.onInserted(contributionInsertedContext));

		} else {
			if (!isChildrenCreated()) {
				buildSubNodes();
			}
			setFeatureOnModel(BASE);
			this.model.set(KEY_IS_PALLETIZING, true);

			super.onInserted(contributionInsertedContext);
		}

		this.programAPI.getProgramModel().getRootTreeNode(this).setChildSequenceLocked(true);

	}

	/**
	 * True when onInserted or loadComplete has already run for this instance and the reference
	 * point feature is still registered under its variable's name.
	 */
	private boolean isUnsuppressing() {
		return !this.creating && isGeomFeatureRegistered();
	}

	private boolean isGeomFeatureRegistered() {
		Variable referencePointVariable = this.model.get(PalletProgramNodeContribution.KEY_REFERENCE_POINT_VARIABLE, (Variable) null);

		return getFeature(referencePointVariable) != null;
	}

	public PalletProgramFeature getSeparatorFeature() {
		return getFeature(getSeparatorPointVariable());
	}

	public PalletProgramFeature getReferencePointFeature() {
		return getFeature(getReferencePointVariable());
	}

	/**
	 * Looks for GeneratedMovement among the At Each node's children, not among the pallet's own
	 * children.
	 */
	@Override
	public GeneratedMovement getGeneratedMovement() {
		TreeNode rootTreeNode = this.programAPI.getProgramModel().getRootTreeNode(this);
		TreeNode atEachNode = getChildTreeNode(rootTreeNode, AtEach.class);
		return getTreeNodeAsClass(atEachNode, GeneratedMovement.class);
	}

	@Override
	public String getComputePalletWaypointFunctionName() {
		return ScriptFunctions.getComputePalletWaypointFunctionName(getPalletName());
	}

	/**
	 * Looks the feature up by display name in the naming service and casts the first entity found;
	 * returns null for a null variable or when nothing matches.
	 */
	private PalletProgramFeature getFeature(Variable featureVariable) {
		if (featureVariable != null) {
			String displayName = featureVariable.getDisplayName();
			List<NamedEntity> entitiesWithName = this.internalAPI.getNamingService().getEntitiesWithName(displayName);
			return entitiesWithName.isEmpty() ? null : (PalletProgramFeature) entitiesWithName.get(0);
		}

		return null;
	}

	/**
	 * Moves the separator action by removing its program node and reinserting it after At Each
	 * (true) or before it (false). The moving flag is set on the node first and cleared on the
	 * reinserted node. Does nothing without a Separator Action child.
	 */
	private void setItemsBeforeSeparator(boolean itemsBeforeSeparator) {

		TreeNode root = this.programAPI.getProgramModel().getRootTreeNode(this);

		try {

			TreeNode sepChildTreeNode = getChildTreeNode(root, SeparatorAction.class);

			if (sepChildTreeNode == null) {
				return;
			}

			((URCapProgramNode) sepChildTreeNode.getProgramNode()).getAs(SeparatorAction.class).setMovingNodeInProgramTree(true);

			root.removeChild(sepChildTreeNode);

			if (itemsBeforeSeparator) {
				sepChildTreeNode = root.insertChildAfter(getChildTreeNode(root, AtEach.class), sepChildTreeNode.getProgramNode());
			} else {
				sepChildTreeNode = root.insertChildBefore(getChildTreeNode(root, AtEach.class), sepChildTreeNode.getProgramNode());
			}

			((URCapProgramNode) sepChildTreeNode.getProgramNode()).getAs(SeparatorAction.class).setMovingNodeInProgramTree(false);
		} catch (TreeStructureException e) {
			Log.error("Unable to create Separator Action", e);
		}
	}

	/**
	 * Undefined when Layers is undefined or supplies no joint position vector.
	 */
	@Override
	public boolean isUndefined() {
		if (!getLayers().isDefined()) {
			return true;
		}
		return getActualJointPositionVector() == null;
	}

	/**
	 * Delegates to the Layers child.
	 */
	@Override
	public JointPositionVector getActualJointPositionVector() {
		return getLayers().getActualJointPositionVector();
	}

	@Override
	public PositionNodeType getPositionNodeType() {
		// it is fixed
		return PositionNodeType.FIXED;
	}

}
