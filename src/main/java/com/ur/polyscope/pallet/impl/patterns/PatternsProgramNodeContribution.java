/*
 * Manages a pallet's pattern child nodes and an optional separator position node, all kept as
 * direct children of this node's tree node with the child sequence locked. Button and checkbox
 * actions from the view arrive through the package-private methods. Each of these wraps its tree
 * and model edits in undoRedoManager.recordChanges so that the edits undo as one step. The
 * separator's checked flag and height live in the data model, and the separator node is moved to
 * the end after every new pattern. The parent contribution is treated as a Pallet and is told
 * about separator toggles and pattern deletions.
 */
package com.ur.polyscope.pallet.impl.patterns;

import com.ur.lang.EqualsUtil;
import com.ur.pallet.common.i18n.TextResource;
import com.ur.pallet.common.model.PatternType;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pallet.PalletProgramFeature;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.pattern.PatternNodeService;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.pallet.impl.position.PositionNodeService;
import com.ur.polyscope.pallet.impl.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.program.nodes.NonVisitable;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.polyscope.valueobjects.Length;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.util.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.Icon;

public class PatternsProgramNodeContribution extends AbstractCustomProgramNodeContribution implements Patterns, IconContribution, NonVisitable {

    /**
     * Data model keys: KEY_SEPARATOR holds the checkbox state as a boolean, and
     * KEY_SEPARATOR_HEIGHT holds a Length that is removed again when the separator is unchecked.
     */
    private static final String KEY_SEPARATOR = "separator";
    private static final String KEY_SEPARATOR_HEIGHT = "separatorHeight";

    private final ProgramAPI programAPI;
    private final UndoRedoManager undoRedoManager;
    private final TextResource textResource;
    private DataModel model;
    private final PatternsProgramNodeView view;

    /**
     * Looked up lazily by getPatterns and then reused; every other method fetches the root tree
     * node again each time.
     */
    private TreeNode cachedRootNode = null;

    PatternsProgramNodeContribution(ProgramAPIProvider apiProvider, TextResource textResource, DataModel model,
                                    PatternsProgramNodeView view) {
        this.programAPI = apiProvider.getProgramAPI();
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
        this.textResource = textResource;
        this.model = model;
        this.view = view;
        final TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        // The lock is applied here and again in loadComplete.
        rootTreeNode.setChildSequenceLocked(true);
    }

    @Override
    public void openView() {
        updateView();
    }

    /**
     * Pushes the stored checkbox state and height into the view; getHeight returns the API Length
     * (null when none is stored), which is cast to the value-object Length the view expects.
     */
    private void updateView() {
        view.updateView(isSeparatorChecked());
        view.setSeparatorHeight((Length)getHeight());
    }

    @Override
    public void closeView() {

    }


    @Override
    public String getTitle() {
        return textResource.patterns();
    }

    /**
     * The order is all patterns in tree order, followed by the separator only when the checkbox is
     * on and a Position node is found.
     */
    @Override
    protected List<AbstractCustomProgramNodeContribution> getProgramNodeContributionChildren() {
        final List<AbstractCustomProgramNodeContribution> result = new ArrayList<>();
        getAllPatterns().forEach(pattern -> result.add((AbstractCustomProgramNodeContribution) pattern));
        final Position separator = getSeparator();
        if (separator != null) {
            result.add((AbstractCustomProgramNodeContribution) separator);
        }
        return result;
    }

    /**
     * Undefined only when the separator is checked and its height is within 0.0001 mm of zero; a
     * missing height counts as 0, so checking the box without entering a height leaves the node
     * undefined, while an unchecked separator always gives true.
     */
    @Override
    public boolean isDefined() {
        if (isSeparatorChecked()) {
            final double separatorHeight = getMetricHeight();
            if (EqualsUtil.equals(separatorHeight, 0, 0.0001)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Pallet getPallet() {
        // The cast assumes the parent contribution is always a Pallet.
        return (Pallet) getParentContribution();
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // Emits no script of its own, only the children's script in tree order.
        writer.writeChildren();
    }

    void lineSelected() {
        // Each pattern button appends one new pattern node of that type as a single undoable
        // change.
        undoRedoManager.recordChanges(() -> createPattern(PatternType.LINE));
    }

    void gridSelected() {
        undoRedoManager.recordChanges(() -> createPattern(PatternType.GRID));
    }

    void irregularSelected() {
        undoRedoManager.recordChanges(() -> createPattern(PatternType.IRREGULAR));
    }

    void separatorToggled(boolean checked) {
        undoRedoManager.recordChanges(() -> {
            // The flag is written first so that isSeparatorChecked already reflects the new state
            // for the node edits that follow.
            model.set(KEY_SEPARATOR, checked);
            if (checked) {
                createSeparatorPosition();
            } else {
                // Unchecking removes the node, resets the pallet's separator feature if it has
                // one, and clears the height in both the view and the model, so re-checking starts
                // with no height.
                removeSeparatorPosition();
                final PalletProgramFeature separatorFeature = getPallet().getSeparatorFeature();
                if (separatorFeature != null) {
                    separatorFeature.resetPosition();
                }
                view.setSeparatorHeight(null);
                model.remove(KEY_SEPARATOR_HEIGHT);
            }
            getPallet().setSeparatorsEnabled(checked);
        });
    }

    @Override
    public Position getSeparator() {
        // A one-element array lets the anonymous visitor write the result; every node that can be
        // a Position overwrites it, so the last one visited is returned, and null is returned
        // without searching when the box is unchecked.
        final Position[] result = { null };
        if (isSeparatorChecked()) {
            final TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);

            root.traverse(new ProgramNodeVisitor() {
                @Override
                public void visit(URCapProgramNode programNode, int index, int depth) {
                 if (programNode.canGetAs(Position.class)) {
                     result[0] = programNode.getAs(Position.class);
                 }
                }
            });
        }
        return result[0];
    }

    @Override
    public void duplicatePattern(UUID uuid) {
        // Linear search by UUID; an unknown UUID is logged and returns without recording any
        // change.
        Pattern patternToDuplicate = null;
        List<Pattern> patterns = getAllPatterns();
        for (Pattern pattern : patterns) {
            if (pattern.getUUID().compareTo(uuid) == 0) {
                patternToDuplicate = pattern;
                break;
            }
        }
        if (patternToDuplicate == null) {
            Log.error("Unable to duplicate pattern with ID " + uuid.toString());
            return;
        }
        final Pattern finalPatternToDuplicate = patternToDuplicate;
        undoRedoManager.recordChanges(() -> {
            // The copy is created as an empty pattern at the end, before the separator, and then
            // filled from the source within one undo step.
            final Pattern pattern = createPattern();
            pattern.duplicate(finalPatternToDuplicate);
        });
    }

    private Pattern createPattern(PatternType patternType) {

        final Pattern pattern = createPattern();
        pattern.setPatternType(patternType);
        return pattern;
    }

    /**
     * Appends a pattern node, links it to this parent, then removes the separator tree node and
     * re-adds its program node so the separator ends up last; returns null if insertion throws.
     */
    private Pattern createPattern() {

        Pattern pattern = null;
        final TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        URCapProgramNode urCapProgramNode = programAPI.getProgramModel().getProgramNodeFactory()
                                                      .createURCapProgramNode(PatternNodeService.class);
        try {
            rootTreeNode.addChild(urCapProgramNode);
            pattern = urCapProgramNode.getAs(Pattern.class);
            ((AbstractCustomProgramNodeContribution)pattern).setParentContribution(this);
            final Optional<TreeNode> separator = findSeparator();
            if (separator.isPresent()) {
                final TreeNode separatorNode = separator.get();
                // Example: with children [A, S], adding B gives [A, S, B], and this move turns it
                // into [A, B, S].
                rootTreeNode.removeChild(separatorNode);
                rootTreeNode.addChild(separatorNode.getProgramNode());
            }
        } catch (TreeStructureException e) {
            Log.error("Unable to insert pattern node", e);
        }
        return pattern;

    }

    private void createSeparatorPosition() {
        final TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        final URCapProgramNode separatorNode = programAPI.getProgramModel().getProgramNodeFactory()
                                                         .createURCapProgramNode(PositionNodeService.class);
        final Position position;
        try {
            root.addChild(separatorNode);
            position = separatorNode.getAs(Position.class);
            // Marks the new Position as the separator; any insertion failure is only logged.
            position.initialize(PatternType.SEPARATOR, 0);
            ((AbstractCustomProgramNodeContribution)position).setParentContribution(this);
        } catch (TreeStructureException e) {
            Log.error("Unable to insert separator node", e);
        }
    }

    private void removeSeparatorPosition() {
        final TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        Optional<TreeNode> separator = findSeparator();
        if (separator.isPresent()) {
            try {
                root.removeChild(separator.get());
            } catch (TreeStructureException e) {
                Log.error("Unable to remove separator node", e);
            }
        }
    }

    /**
     * Looks only at direct children and takes the first one that can be a Position.
     */
    private Optional<TreeNode> findSeparator() {
        final TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        return root.getChildren().stream()
                   .filter(n -> (((URCapProgramNode)n.getProgramNode()).canGetAs(Position.class)))
                   .findFirst();
    }

    @Override
    public void deletePattern(Pattern pattern) {
        final TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        // Collects the direct children whose Pattern UUID matches the argument; each match is
        // removed in its own recorded change.
        List<TreeNode> treeNodes = rootTreeNode.getChildren().stream()
                                               .filter(node -> (((URCapProgramNode)node.getProgramNode()).canGetAs(Pattern.class)))
                                               .filter(node -> (((URCapProgramNode)node.getProgramNode()).getAs(Pattern.class).getUUID().equals(pattern.getUUID())))
                                               .collect(Collectors.toList());
        treeNodes.forEach(treeNode -> undoRedoManager.recordChanges(() -> {
            try {
                rootTreeNode.removeChild(treeNode);

            } catch (TreeStructureException e) {
                Log.error("Unable to delete pattern", e);
            }
        }));
        // The pallet is notified even when no child matched.
        getPallet().patternChanged(pattern);
    }

    @Override
    public List<Pattern> getDefinedPatterns() {
        return getPatterns(true);
    }

    @Override
    public List<Pattern> getAllPatterns() {
        return getPatterns(false);
    }

    /**
     * Returns direct pattern children in tree order; with definedOnly, a pattern is kept only if
     * it and all its positions are defined, and a pattern with an empty positions list passes
     * allMatch.
     */
    private List<Pattern> getPatterns(boolean definedOnly) {
        final ArrayList<Pattern> patterns = new ArrayList<>();
        if (cachedRootNode == null) {
            this.cachedRootNode = programAPI.getProgramModel().getRootTreeNode(this);
        }
        final List<TreeNode> treeNodes = cachedRootNode.getChildren();
        treeNodes.forEach(treeNode -> {
            if (((URCapProgramNode)treeNode.getProgramNode()).canGetAs(Pattern.class)) {
                final Pattern pattern = ((URCapProgramNode)treeNode.getProgramNode()).getAs(Pattern.class);
                if (!definedOnly) {
                    patterns.add(pattern);
                } else {
                    if (pattern.isDefined()) {
                        List<Position> positions = pattern.getPositions();
                        if (positions.stream().allMatch(Position::isDefined)) {
                            patterns.add(pattern);
                        }
                    }
                }
            }
        });
        return patterns;
    }

    private boolean isSeparatorChecked() {
        // Defaults to false when the key has never been set.
        return model.get(KEY_SEPARATOR, false);
    }

    @Override
    public Icon getIcon(boolean isUndefined) {
        return isUndefined ? PalletImageResource.patternsUndefined() : PalletImageResource.patternsDefined();
    }

    private void setHeight(com.ur.urcap.api.domain.value.simple.Length h) {
        model.set(KEY_SEPARATOR_HEIGHT, h);
    }

    public com.ur.urcap.api.domain.value.simple.Length getHeight() {
        return model.get(KEY_SEPARATOR_HEIGHT, (com.ur.urcap.api.domain.value.simple.Length)null);
    }

    /**
     * Converts the stored height to millimetres, so 2 cm gives 20.0; an absent height gives 0.
     */
    private double getMetricHeight() {
        com.ur.urcap.api.domain.value.simple.Length length = model.get(KEY_SEPARATOR_HEIGHT, (com.ur.urcap.api.domain.value.simple.Length)null);
        return length == null ? 0 : length.getAs(com.ur.urcap.api.domain.value.simple.Length.Unit.MM);
    }

    /**
     * Called from the view's height field; after recording, updateView re-reads the model so the
     * field shows the stored value.
     */
    public void setSeparatorHeight(com.ur.urcap.api.domain.value.simple.Length val) {
        undoRedoManager.recordChanges(() -> setHeight(val));
        updateView();
    }

    @Override
    public double getSeparatorHeight() {
        return getMetricHeight();
    }

    @Override
    public void loadComplete(ContributionLoadCompleteContext contributionLoadCompleteContext) {
        super.loadComplete(contributionLoadCompleteContext);
        final TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        // Re-applies the child sequence lock once the loaded program is complete.
        rootTreeNode.setChildSequenceLocked(true);
    }

    @Override
    public void onInserted(ContributionInsertedContext contributionInsertedContext) {
        super.onInserted(contributionInsertedContext);
        // When cloning, the same insertion context is forwarded to every pattern and to the
        // separator returned by getProgramNodeContributionChildren.
        if (contributionInsertedContext.isCloning()) {
            this.getProgramNodeContributionChildren().forEach(child -> child.onInserted(contributionInsertedContext));
        }
    }

}
