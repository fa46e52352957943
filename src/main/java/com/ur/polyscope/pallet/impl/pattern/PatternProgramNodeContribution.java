/*
 * Backs a pallet pattern program node. It keeps the pattern type, its dimensions, a name held as a
 * global Variable, and a UUID in the data model, and owns a locked sequence of Position child
 * nodes. Choosing a type writes default dimensions and a fresh name variable, then creates the
 * initial positions inside one undo record. Dimension edits arrive through keyboard callbacks and
 * go through updatePatternProperty, which notifies the pallet. Script generation and
 * getPositionsAsVector3d read the children as an index-to-position map built by traversing this
 * node's subtree, and deletion and duplication are handed to the parent Patterns contribution.
 */
package com.ur.polyscope.pallet.impl.pattern;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.pallet.common.model.NamedUUID;
import com.ur.pallet.common.model.PatternType;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.pallet.impl.position.PositionNodeService;
import com.ur.polyscope.pallet.impl.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.pallet.impl.validators.OrValidator;
import com.ur.polyscope.pallet.impl.validators.VariableNameCompositeValidator;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.swing.validation.ValidationStrategy;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.api.domain.variable.VariableException;
import com.ur.util.logging.Log;
import com.ur.view.contribution.InternalAPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.vecmath.Vector3d;

public class PatternProgramNodeContribution extends AbstractCustomProgramNodeContribution implements Pattern, IconContribution {

	/**
	 * Type prefixes that createPatternNameVariable joins with PATTERN_NAME and a "_1" suffix, so a
	 * grid gets the suggested name "Grid_Pattern_1".
	 */
	public static final String GRID_NAME = "Grid";
	public static final String IRREG_NAME = "Irreg";
	public static final String LINE_NAME = "Line";
	public static final String NO_TYPE_NAME = "No_Type";

	/**
	 * The model stores the name as a Variable rather than a string, and getName shows that
	 * variable's display name.
	 */
	private static final String KEY_NAME = "nameVariable";

	private static final String KEY_ROWS = "rows";
	/**
	 * Each INITIAL_* count is used both by setPatternType as the default it writes and by the
	 * matching getter as the fallback while the key is unset.
	 */
	private static final int INITIAL_ROW_COUNT = 4;

	private static final String KEY_OBJECTS = "objects";
	private static final int INITIAL_OBJECT_COUNT = 3;

	private static final String KEY_COLUMNS = "columns";
	private static final int INITIAL_COLUMN_COUNT = 3;

	private static final String KEY_PATTERN_TYPE="patternType";

	/**
	 * Written once, when the node is first constructed without a stored value; a reloaded node
	 * keeps its id, which duplicatePatternSelected passes to the parent.
	 */
	private static final String KEY_UUID = "UUID";
	private static final String PATTERN_NAME = "Pattern";


	private final ProgramAPI programAPI;
	private final UndoRedoManager undoRedoManager;
	private final KeyboardInputFactory keyboardFactory;
	private final TextResource textResource;
	private final PatternProgramNodeView view;
	private final DataModel model;
	private final InternalAPI internalAPI;

	/**
	 * Filled lazily and only by getPositions; the other methods fetch the root tree node again on
	 * every call.
	 */
	private TreeNode cachedRootNode = null;
	private final Icon patternUndefined;
	private final Icon patternDefined;

    PatternProgramNodeContribution(ProgramAPIProvider apiProvider, TextResource textResource, PatternProgramNodeView view, DataModel model, InternalAPI internalAPI) {
		programAPI = apiProvider.getProgramAPI();
		undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		keyboardFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.textResource = textResource;
		this.view = view;
		this.model = model;
		this.internalAPI = internalAPI;
		TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
		// Locking the child sequence keeps users from inserting or reordering children in the
		// program tree, so children are added only through createPosition.
		rootTreeNode.setChildSequenceLocked(true);

		// An empty stored value means a brand-new node, which gets a random UUID; a loaded node
		// keeps the one it already has.
		if (model.get(KEY_UUID, "").equals("")){
		    createUUID();
        }

        patternUndefined = PalletImageResource.patternUndefined();
        patternDefined = PalletImageResource.patternDefined();
	}

	private void createUUID() {
        model.set(KEY_UUID, UUID.randomUUID().toString());
    }

    @Override
	public Patterns getPatterns() {
		// Assumes the parent contribution is a Patterns; any other parent makes this cast throw
		// ClassCastException.
		return (Patterns)this.getParentContribution();
	}

	public void openView() {
		view.setPatternName(getTitle());
        updateView();
    }

	public void closeView() {
	}

	public String getTitle() {
		return getName();
    }

	@Override
	protected List<AbstractCustomProgramNodeContribution> getProgramNodeContributionChildren() {
		List<AbstractCustomProgramNodeContribution> result = new ArrayList<AbstractCustomProgramNodeContribution>();
		List<Position> positions = getPositions();
		// Each Position is cast to the base contribution type so that onInserted can forward
		// cloning events to the children.
		positions.forEach(position -> result.add((AbstractCustomProgramNodeContribution)position));
		return result;
	}

	@Override
	public boolean isDefined(){
		// With no type set, the result is false. LINE needs a positive object count, GRID needs
		// positive rows and columns, and IRREGULAR counts as defined whatever number of positions
		// it has.
		boolean defined = false;
		PatternType patternType = getPatternType();
		if (patternType != null) {
            switch (patternType) {

                case LINE:
                    int objects = getObjects();
                    defined = objects > 0;
                    break;
                case GRID:
                    int rows = getRows();
                    int columns = getColumns();
                    defined = rows > 0 && columns > 0;
                    break;
                case IRREGULAR:
                    defined = true;
                    break;
                default:
                    break;
            }
        }
		return defined;
	}
    @Override
    public void duplicate(Pattern patternToDuplicate){

	    //copy the properties and the associated positions of the given pattern
        model.set(KEY_PATTERN_TYPE, patternToDuplicate.getPatternType().name());
        model.set(KEY_COLUMNS, patternToDuplicate.getColumns());
        model.set(KEY_ROWS,patternToDuplicate.getRows());
        model.set(KEY_OBJECTS,patternToDuplicate.getObjects());
        model.set(KEY_NAME,createPatternNameVariable(patternToDuplicate.getName()));

        ProgramNodeFactory programNodeFactory = programAPI.getProgramModel().getProgramNodeFactory();
        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);

        // New positions are appended after any children this node already has, because nothing is
        // removed first, and each copies its source through Position.duplicate.
        for(Position position: patternToDuplicate.getPositions())
        {
        	Position newPosition = createPosition(programNodeFactory, rootTreeNode);
        	newPosition.duplicate(position);
        }
    }

	@Override
	public Icon getIcon(boolean isUndefined){
		return (isUndefined) ? patternUndefined : patternDefined;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
	}

	@Override
	public void doGenerateScript(ScriptWriter writer, String layerCountVariableScriptName, String countVariableScriptName, String referencePointName) {
		// Both maps are keyed by the index the tree visitor reports, so the 0..3 lookups below
		// rely on those indexes matching teaching order.
		Map<Integer, Variable> teachedPositions = getAllPositionVariables();
		Collection<Position> values = getAllPositions().values();
		// Each position writes its own script first, so its variable holds a pose before the
		// interpolation below reads it.
		for(Position p:values)
		{
			p.doGenerateScript(writer);
		}
		String s = model.get(KEY_PATTERN_TYPE,"");
		// A pattern type must be set by now, because an empty stored value makes valueOf throw
		// IllegalArgumentException.
		PatternType patternType = PatternType.valueOf(s);
		int totalPointsCount = 0;

		String localCount = "("+layerCountVariableScriptName+" - 1)";//zero-based layer index from the one-based layer counter
		switch (patternType) {
			case LINE:
				// With 3 objects the line case writes "interpolate_pose(wp0, wp1, (layer - 1)/2)",
				// which steps from the first taught pose toward the second across layers.
				totalPointsCount = getObjects();
				String wp0 = writer.getResolvedVariableName(teachedPositions.get(0));
				String wp1 = writer.getResolvedVariableName(teachedPositions.get(1));
				writer.assign(referencePointName, "interpolate_pose(" + wp0 + ", " + wp1 + ", " + localCount + "/" + (totalPointsCount - 1) + ")");
				break;
			case GRID:
				String countVariableScriptName_x = countVariableScriptName+"_x";
				String countVariableScriptName_y = countVariableScriptName+"_y";
				int xCount = getColumns();
				int yCount = getRows();
				// Rows act as the fast index. With 4 rows, 3 columns and layer counter 6, the
				// local count is 5, so the x counter is 5 % 4 = 1 and the y counter is floor(5 /
				// 4) = 1.
				writer.assign(countVariableScriptName_x, localCount + " % " + yCount);
				writer.assign(countVariableScriptName_y, "floor("+ localCount + " / " + yCount + ")");
				wp0 = writer.getResolvedVariableName(teachedPositions.get(0));
				wp1 = writer.getResolvedVariableName(teachedPositions.get(1));
				String wp2 = writer.getResolvedVariableName(teachedPositions.get(2));
				String wp3 = writer.getResolvedVariableName(teachedPositions.get(3));
				// This interpolates along wp0→wp1 and along wp3→wp2 by x/(rows-1), then between
				// those two poses by y/(columns-1). In the example above the divisors are 3 and 2.
				writer.assign(referencePointName, "interpolate_pose(interpolate_pose("+wp0+", "+wp1+", "+countVariableScriptName_x+"/"+(yCount-1)+"), interpolate_pose("+wp3+", "+wp2+","+countVariableScriptName_x+"/"+(yCount-1)+"), "+countVariableScriptName_y+"/"+(xCount-1)+")");
				break;
			case IRREGULAR:	
				// IRREGULAR emits an if/elif chain, one branch per taught position, that assigns
				// that position's variable when the zero-based layer index equals its map key.
				totalPointsCount = teachedPositions.size();
				for (int i = 0; i < totalPointsCount; i++) {
					if (i==0){
						writer.ifCondition(localCount+" == " + 0);
					}else {
						writer.elseIfCondition(localCount+" == " + i);
					}	
					String wp = writer.getResolvedVariableName(teachedPositions.get(i));
					writer.assign(referencePointName,wp);
				}
				// end() is written only if a branch was opened; with no positions, nothing is
				// emitted and this node leaves the reference point unassigned.
				if (totalPointsCount > 0) {
					writer.end();
				}
				break;
		}
	}

	/**
	 * Collects the pose variable of each Position found anywhere under this node's root, keyed by
	 * visitor index.
	 */
	private Map<Integer,Variable> getAllPositionVariables(){
        final Map<Integer,Variable> positions = new HashMap<>();
		TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
		rootTreeNode.traverse(new ProgramNodeVisitor() {
			public void visit(URCapProgramNode programNode, int index, int depth) {
				if (programNode.canGetAs(Position.class)) {
					Position position = programNode.getAs(Position.class);
					positions.put(index,position.getVariable());
                }
			}
		});
		return positions;
	}

	/**
	 * Same traversal as getAllPositionVariables, but keeps the Position contributions themselves
	 * for script output and vector computation.
	 */
	private Map<Integer,Position> getAllPositions() {
		final Map<Integer,Position> positions = new HashMap<>();
		TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
		rootTreeNode.traverse(new ProgramNodeVisitor() {
			public void visit(URCapProgramNode programNode, int index, int depth) {
				if (programNode.canGetAs(Position.class)) {
					Position position = programNode.getAs(Position.class);
					positions.put(index,position);
				}
			}
		});
		return positions;
	}

	@Override
	public PatternType getPatternType() {
		// An empty string means no type has been chosen yet; callers treat the null return as
		// undefined.
		String patternString = model.get(KEY_PATTERN_TYPE,"");
		if (!patternString.isEmpty()) {
			return PatternType.valueOf(patternString);
		}
		else{
			return null;
		}
	}

	@Override
	public void setPatternType(PatternType patternType) {
			// The type is stored before the name is created, because createPatternNameVariable
			// reads it back to pick the prefix. IRREGULAR writes no dimensions.
			model.set(KEY_PATTERN_TYPE,patternType.name());
			switch (patternType) {
				case LINE:
					setObjects(INITIAL_OBJECT_COUNT);
					break;
				case GRID:
					setRows(INITIAL_ROW_COUNT);
					setColumns(INITIAL_COLUMN_COUNT);
					break;
			}
			model.set(KEY_NAME, createPatternNameVariable());
			updateView();
		// Only child creation goes into the undo record; the model writes above happen outside it.
		// Existing children are not removed first.
		undoRedoManager.recordChanges(() -> {
			createChildren(patternType);
		});
	}

    @Override
    public List<Position> getPositions() {
        ArrayList<Position> positions = new ArrayList<Position>();
        // The cache stays valid because a contribution's root tree node stays the same for its
        // lifetime.
        if (cachedRootNode == null) {
            cachedRootNode = programAPI.getProgramModel().getRootTreeNode(this);
        }
        // Only direct children are scanned, and children that are not Positions are skipped.
        for (TreeNode child : cachedRootNode.getChildren()) {
            URCapProgramNode programNode = (URCapProgramNode)child.getProgramNode();
            if (programNode.canGetAs(Position.class)) {
                positions.add(programNode.getAs(Position.class));
            }
        }
        return positions;
    }

    @Override
	public void deletePosition(NamedUUID item) {
        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        List<TreeNode> treeNodes =
                rootTreeNode.getChildren().stream().filter(node -> ((URCapProgramNode)node.getProgramNode()).getAs(Position.class).getUUID().equals(item.getUUID())).collect(Collectors.toList());
        treeNodes.forEach(treeNode -> {
            undoRedoManager.recordChanges(() -> {
                try {
                    rootTreeNode.removeChild(treeNode);
                } catch (TreeStructureException e) {
                    Log.error("Unable to remove position",e);
                }
            });
        });
    }

	@Override
	public int getPoints() {
		int result = 0;
		PatternType patternType = getPatternType();
		if (patternType != null) {
            switch (patternType) {
                case LINE:
                    result = getObjects();
                    break;
                case GRID:
                    result = getRows() * getColumns();
                    break;
                case IRREGULAR:
                    result = getPositions().size();
                    break;
                default:
                    result = 0;
                    break;
            }
        }
		return result;
	}

    void deletePattern() {
		this.getPatterns().deletePattern(this);
    }

	@Override
	public void loadComplete(ContributionLoadCompleteContext contributionLoadCompleteContext) {
		super.loadComplete(contributionLoadCompleteContext);
		// Gives a type-based name to a loaded node whose model has no name entry.
		if (!model.isSet(KEY_NAME)) {
			model.set(KEY_NAME, createPatternNameVariable());
		}
	}

	/**
	 * Returns null if the factory rejects the suggestion; a stored null then makes getName fall
	 * back to its placeholder.
	 */
	private Variable createPatternNameVariable(String suggestion) {
		Variable variable = null;
		try {
			variable = programAPI.getVariableModel().getVariableFactory().createGlobalVariable(suggestion);
		} catch (VariableException e) {
			Log.error("Unable to create pattern name variable",e);
		}
		return variable;
	}

	private Variable createPatternNameVariable() {
		PatternType patternType = getPatternType();
		String typeName = NO_TYPE_NAME;
		if (patternType != null) {
			switch (patternType) {
				case LINE:
					typeName = LINE_NAME;
					break;
				case GRID:
					typeName = GRID_NAME;
					break;
				case IRREGULAR:
					typeName = IRREG_NAME;
					break;
				default:
					typeName = NO_TYPE_NAME;
					break;
			}
		}
		// The suffix is always "_1", so every new pattern of a type gets the same suggestion.
		String name = typeName+"_"+PATTERN_NAME+"_"+"1";
		return createPatternNameVariable(name);
	}

	private void createChildren(PatternType patternType) {
		ProgramNodeFactory programNodeFactory = programAPI.getProgramModel().getProgramNodeFactory();
		TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
		rootTreeNode.setChildSequenceLocked(true);
		// The number of starting children comes from the type itself, via getNumInitialPositions.
		for (int i = 0; i < patternType.getNumInitialPositions(); i++) {
			createPosition(programNodeFactory, rootTreeNode, patternType);
		}
	}

	private void createPosition(ProgramNodeFactory programNodeFactory, TreeNode rootTreeNode, PatternType patternType) {
		// Reads the child count before adding, so the first position gets index 0, the next 1, and
		// so on.
		int itemIndex = rootTreeNode.getChildren().size();
		Position pos = createPosition(programNodeFactory, rootTreeNode);
		pos.initialize(patternType, itemIndex);
	}

	private Position createPosition(ProgramNodeFactory programNodeFactory, TreeNode rootTreeNode) {
		URCapProgramNode positionNode = programNodeFactory.createURCapProgramNode(PositionNodeService.class);
		Position position;
		try {
			// If the tree refuses the child, the error is logged and null is returned to the
			// caller.
			rootTreeNode.addChild(positionNode);
			position =  positionNode.getAs(Position.class);
			((AbstractCustomProgramNodeContribution)position).setParentContribution(this);
			return position;

		} catch (TreeStructureException e) {
			Log.error("Unable to create position", e);
		}
		return null;
	}


	KeyboardNumberInput<Integer> getRowsKeyboard() {
        // One keyboard serves rows for GRID and objects for LINE. Values below 2 are rejected with
        // a type-specific message, and the current value is preset only when it is positive.
        KeyboardNumberInput<Integer> keyboard = getKeyboardForDimensionsField(2, getRowsErrorMessage());
        int initialValue = 0;
        if (PatternType.GRID == getPatternType()) {
        	initialValue = getRows();
        } else if (PatternType.LINE == getPatternType()) {
        	initialValue = getObjects();
        }
        if (initialValue > 0) {
        	keyboard.setInitialValue(initialValue);
        }
        return keyboard;
	}

	KeyboardInputCallback<Integer> getRowsCallback() {
        return new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer integer) {
            	// The entered number is routed by the current type through setRowsOrObjects.
            	setRowsOrObjects(integer);
            }
        };
	}

	private String getRowsErrorMessage() {
        if (getPatternType() == PatternType.GRID) {
            return textResource.gridRowErrorMessage();
        }
        return textResource.lineObjectsErrorMessage();
    }

	KeyboardNumberInput<Integer> getColumnsKeyboard() {
		KeyboardNumberInput<Integer> keyboard = getKeyboardForDimensionsField(2, textResource.gridColumnsErrorMessage());
		int columns = getColumns();
		if (columns > 0) {
			keyboard.setInitialValue(columns);
		}
		return keyboard;
	}

	KeyboardInputCallback<Integer> getColumnsCallback() {
        return new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer integer) {
            	setColumns(integer);
            }
        };
	}

	/**
	 * For IRREGULAR or no type, nothing is stored, but the view is still refreshed.
	 */
	void setRowsOrObjects(int rowsOrObjects) {
		PatternType patternType = getPatternType();
		if (patternType == PatternType.GRID) {
			setRows(rowsOrObjects);
		}
		if (patternType == PatternType.LINE) {
			setObjects(rowsOrObjects);
		}
        updateView();
	}

	void setColumns(int columns) {
    	updatePatternProperty(KEY_COLUMNS, columns);
        updateView();
	}

	private void updateView() {
		view.updateView(getPatternType(), getRows(), getColumns(), getObjects());
	}

	@Override
	public int getColumns() {
		return model.get(KEY_COLUMNS, INITIAL_COLUMN_COUNT);
	}

	@Override
	public int getRows() {
		return model.get(KEY_ROWS, INITIAL_ROW_COUNT);
	}

	private void setRows(int rows) {
		updatePatternProperty(KEY_ROWS, rows);
	}

	@Override
	public int getObjects() {
		return model.get(KEY_OBJECTS, INITIAL_OBJECT_COUNT);
	}

	private void setObjects(int objects) {
		updatePatternProperty(KEY_OBJECTS, objects);
	}

	private void updatePatternProperty(String key, int value) {
		// The pallet is notified only on the first write of a key or an actual change, so entering
		// the same value again triggers no pattern update. Comparing against 0 is safe for unset
		// keys because the isSet check comes first.
		if (!model.isSet(key) ||  model.get(key,0) != value) {
			model.set(key, value);
			getPatterns().getPallet().patternChanged(this);
		}
	}

	private KeyboardNumberInput<Integer> getKeyboardForDimensionsField(int minvalue,String errorMessage){

		InputValidator<Integer> val = new InputValidator<Integer>() {
			@Override
			public boolean isValid(Integer integer) {
				// Any entry at or above minvalue passes; with 2, a grid row count of 1 is refused.
				return integer.intValue() >= minvalue;
			}

			@Override
			public String getMessage(Integer integer) {
				return errorMessage;
			}
		};

		KeyboardNumberInput<Integer> positiveIntegerKeypadInput = keyboardFactory.createPositiveIntegerKeypadInput();
		positiveIntegerKeypadInput.setErrorValidator(val);

		return positiveIntegerKeypadInput;

	}

	@Override
	public String getName() {
		// A missing or null variable shows a fixed placeholder instead of failing.
		Variable variable = model.get(KEY_NAME, (Variable)null);
		if (variable == null) {
			return "Patternplholder";
		}
		return variable.getDisplayName();
	}

	public void setName(String value) {
		// An unchanged name returns early, so no new variable and no undo entry are created.
		if (value.equals(getName())) {
			return;
		}
		// The rename is recorded for undo, but the view label is set directly afterwards and
		// outside that record.
		this.undoRedoManager.recordChanges(() -> {
			model.set(KEY_NAME, createPatternNameVariable(value));
		});
		view.setPatternName(value);
	}

	@Override
	public UUID getUUID(){
       // Parses the string stored by createUUID.
       return  UUID.fromString(model.get(KEY_UUID, ""));
    }

    void addPosition() {
        // The whole add is one undo step. The new position is initialized with the current type
        // and an index equal to the count of existing children.
        undoRedoManager.recordChanges(() -> {
            ProgramNodeFactory programNodeFactory = programAPI.getProgramModel().getProgramNodeFactory();
            TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
            createPosition(programNodeFactory, rootTreeNode, getPatternType());
        });
    }

	@Override
	public Set<Vector3d> getPositionsAsVector3d() {
		String s = model.get(KEY_PATTERN_TYPE,"");
		// Like doGenerateScript, this needs a stored type for valueOf to succeed. The default
		// branch yields an empty set.
		PatternType patternType = PatternType.valueOf(s);
		Map<Integer, Position> teachedPositions = getAllPositions();
		Set<Vector3d> result;
		switch (patternType) {
			case LINE:
                // The actual geometry is computed by PatternPositions from the taught positions
                // and the dimensions.
                result = PatternPositions.getLinePositionsAsVector3dSet(teachedPositions, getObjects());
				break;
			case GRID:
				int xCount = getColumns();
				int yCount = getRows();
				result = PatternPositions.getGridPositionsAsVector3dSet(teachedPositions, xCount, yCount);
				break;
			case IRREGULAR:	
				result = PatternPositions.getIrregularPositionsAsVector3dSet(teachedPositions);
				break;
			default:
				result = new HashSet<>();
				break;
		}
		return result;
	}

    void duplicatePatternSelected(){

		this.getPatterns().duplicatePattern(this.getUUID());
    }


	@Override
	public void onInserted(ContributionInsertedContext contributionInsertedContext) {
		super.onInserted(contributionInsertedContext);
		// On cloning, the copy gets its own name variable suggested from the current name, and
		// each child is told about the insertion so it can do the same for itself.
		if(contributionInsertedContext.isCloning()){
			//duplicate the pattern name variable and let the positions handle their own insertion
			model.set(KEY_NAME, createPatternNameVariable(getName()));
			getProgramNodeContributionChildren().forEach(child -> child.onInserted(contributionInsertedContext));

		}
	}

	public KeyboardTextInput getPatternNameKeyboard() {
		KeyboardTextInput keyboard = keyboardFactory.createStringKeyboardInput();
		keyboard.setInitialValue(getName());
		keyboard.setErrorValidator(new PatternNameValidator());
		return keyboard;
	}

	public KeyboardInputCallback<String> getPatternNameCallback() {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String s) {
				setName(s);
			}
		};
	}

	/**
	 * Accepts a name that either passes the variable-name checks or equals the current name, so
	 * confirming the unchanged name is not rejected.
	 */
	private class PatternNameValidator implements InputValidator<String> {
		private final ValidationStrategy validator;

		PatternNameValidator() {
			validator = new OrValidator(new VariableNameCompositeValidator(internalAPI, textResource), new CurrentPatternNameValidator());
		}

		@Override
		public boolean isValid(String s) {
			return validator.isValid(s);
		}

		@Override
		public String getMessage(String s) {
			return validator.getErrorMessage(s);
		}
	}

	private class CurrentPatternNameValidator implements ValidationStrategy {

		@Override
		public boolean isValid(String uncheckedString) {
			return uncheckedString.equals(getName());
		}

		@Override
		public String getErrorMessage(String uncheckedString) {
			// Returns an empty message; this check exists only to let the current name through.
			return "";
		}
	}
}
