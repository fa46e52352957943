/* Stand-in of the host program (not the host itself): the program: its tree, node factory, features and variables. */
package com.ur.host.program;


import com.ur.host.installation.HostFeature;
import com.ur.host.installation.HostInstallation;
import com.ur.host.installation.HostNamingService;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedListener;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompletedListener;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.FeatureModel;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.ProgramModel;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.ValueFactoryProvider;
import com.ur.urcap.api.domain.VariableModel;
import com.ur.urcap.api.domain.feature.BaseFeature;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.FolderNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.view.contribution.InternalAPI;
import com.ur.view.contribution.InternalContribution;
import com.ur.view.variables.core.InstallationVariable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.JPanel;

/**
 * One program with its installation: the tree, the node factory, the registered node services,
 * the program features and the variables. It is also the program part of the plug-in API.
 */
public class HostProgram implements ProgramAPI, ProgramModel, ProgramNodeFactory, FeatureModel {

    private final HostInstallation installation;

    private final HostTreeNode root = new HostTreeNode(this, null);

    private final List<ServiceEntry> services = new ArrayList<>();

    private final Map<ProgramNodeContribution, HostURCapNode> contributions = new IdentityHashMap<>();

    private final Deque<HostURCapNode> creating = new ArrayDeque<>();

    private final List<GeomFeature> programFeatures = new ArrayList<>();

    private final Map<GeomFeature, HostFeatureVariable> featureVariables = new IdentityHashMap<>();

    private final List<HostGlobalVariable> createdVariables = new ArrayList<>();

    private final Map<InstallationVariable, HostPersistedVariable> persistedVariables = new IdentityHashMap<>();

    private final HostUndoRedoManager undoRedoManager = new HostUndoRedoManager();

    private final HostVariableModel variableModel = new HostVariableModel(this);

    private final HostValueFactoryProvider valueFactoryProvider = new HostValueFactoryProvider();

    private final HostUserInteraction userInteraction = new HostUserInteraction();

    /**
     * The locale is fixed to English in this stub, whatever the robot's settings. The real system
     * API reports the language chosen on the robot.
     */
    private final SystemAPI systemAPI = () -> () -> () -> Locale.ENGLISH;

    private final HostInternalAPI internalAPI = new HostInternalAPI(this);

    private final ViewAPIProvider viewAPIProvider = new ViewAPIProvider() {
        @Override
        public SystemAPI getSystemAPI() {
            return systemAPI;
        }

        @Override
        public UserInterfaceAPI getUserInterfaceAPI() {
            return userInteraction;
        }
    };

    private final ProgramAPIProvider programAPIProvider = new ProgramAPIProvider() {
        @Override
        public ProgramAPI getProgramAPI() {
            return HostProgram.this;
        }

        @Override
        public SystemAPI getSystemAPI() {
            return systemAPI;
        }

        @Override
        public UserInterfaceAPI getUserInterfaceAPI() {
            return userInteraction;
        }
    };

    /** @return the user interface part of the API the contributions are given */
    public HostUserInteraction getUserInterface() {
        return userInteraction;
    }

    public HostProgram(HostInstallation installation) {
        this.installation = installation;
        for (HostFeature feature : installation.getUserFeatures()) {
            featureVariables.put(feature, new HostFeatureVariable(feature));
        }
    }

    // ---- services -------------------------------------------------------------------------

    /**
     * A registered node service with what it configured.
     */
    public static final class ServiceEntry implements ContributionConfiguration {
        private final SwingProgramNodeService<?, ?> service;
        private boolean childrenAllowed;
        private boolean userInsertable = true;
        private double displayOrderId;

        ServiceEntry(SwingProgramNodeService<?, ?> service) {
            this.service = service;
        }

        @Override
        public void setChildrenAllowed(boolean childrenAllowed) {
            this.childrenAllowed = childrenAllowed;
        }

        @Override
        public void setUserInsertable(boolean userInsertable) {
            this.userInsertable = userInsertable;
        }

        @Override
        public void setDisplayOrderId(double displayOrderId) {
            this.displayOrderId = displayOrderId;
        }

        public SwingProgramNodeService<?, ?> getService() {
            return service;
        }

        public boolean isChildrenAllowed() {
            return childrenAllowed;
        }

        public boolean isUserInsertable() {
            return userInsertable;
        }

        public double getDisplayOrderId() {
            return displayOrderId;
        }
    }

    /**
     * Registers a node service: it configures itself, and gets the internal API when it asks.
     */
    public ServiceEntry registerService(SwingProgramNodeService<?, ?> service) {
        ServiceEntry entry = new ServiceEntry(service);
        service.configureContribution(entry);
        if (service instanceof InternalContribution) {
            ((InternalContribution) service).setInternalAPI(internalAPI);
        }
        services.add(entry);
        return entry;
    }

    public List<ServiceEntry> getServiceEntries() {
        return Collections.unmodifiableList(services);
    }

    private ServiceEntry entryOf(SwingProgramNodeService<?, ?> service) {
        for (ServiceEntry entry : services) {
            if (entry.service == service) {
                return entry;
            }
        }
        throw new IllegalArgumentException("Not a registered service: " + service.getId());
    }

    boolean allowsChildren(HostProgramNode node) {
        if (node == null || node instanceof HostMoveNode || node instanceof HostFolderNode) {
            return true;
        }
        if (node instanceof HostURCapNode) {
            return entryOf(((HostURCapNode) node).getService()).childrenAllowed;
        }
        return false;
    }

    // ---- the tree -------------------------------------------------------------------------

    public HostTreeNode getRoot() {
        return root;
    }

    /**
     * @return the node of a contribution, or null
     */
    public HostURCapNode getNode(ProgramNodeContribution contribution) {
        return contributions.get(contribution);
    }

    /**
     * Creates a plug-in node of the service with the data model: its view, then its contribution,
     * then the view's UI in the node's own panel.
     */
    public HostURCapNode createURCapNode(SwingProgramNodeService<?, ?> service, HostDataModel model) {
        entryOf(service);
        HostURCapNode node = new HostURCapNode(this, service, model);
        build(node);
        return node;
    }

    /**
     * Gives a plug-in node a new view, contribution and panel from its kept data model.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    void build(HostURCapNode node) {
        if (node.getContribution() != null) {
            contributions.remove(node.getContribution());
        }
        SwingProgramNodeService service = node.getService();
        SwingProgramNodeView view = service.createView(viewAPIProvider);
        ProgramNodeContribution contribution;
        creating.push(node);
        try {
            // The creation context is an empty implementation, and the same one is passed on first
            // creation and on reload. In the URCap API the context tells the contribution whether
            // its node is new or being loaded.
            contribution = service.createNode(programAPIProvider, view, node.getModel(), new CreationContext() {
            });
        } finally {
            creating.pop();
        }
        contributions.put(contribution, node);
        JPanel panel = new JPanel();
        node.setUp(view, contribution, panel);
        ContributionProvider provider = () -> contribution;
        view.buildUI(panel, provider);
    }

    /**
     * Called when code or the user added a node: registers its waypoints and tells a plug-in node.
     */
    void nodeAdded(HostTreeNode treeNode) {
        registerWaypoints(treeNode);
        if (treeNode.getProgramNode() instanceof HostURCapNode) {
            ProgramNodeContribution contribution = ((HostURCapNode) treeNode.getProgramNode()).getContribution();
            if (contribution instanceof ContributionInsertedListener) {
                ((ContributionInsertedListener) contribution).onInserted(() -> false);
            }
        }
    }

    void nodeRemoved(HostTreeNode treeNode) {
        for (HostWaypointNode waypoint : waypointsBelow(treeNode)) {
            installation.getNamingService().deregisterNamedEntity(waypoint.getRealProgramNode());
        }
    }

    void registerWaypoints(HostTreeNode treeNode) {
        HostNamingService naming = installation.getNamingService();
        for (HostWaypointNode waypoint : waypointsBelow(treeNode)) {
            gui.program.position.WaypointNode real = waypoint.getRealProgramNode();
            if (!naming.isRegistered(real)) {
                real.setName(naming.makeUniqueName(gui.program.position.WaypointNode.class, real.getName()));
                naming.registerNamedEntity(real);
            }
        }
    }

    /**
     * @return the plug-in nodes at and below the tree node, parents before children
     */
    public List<HostURCapNode> urcapNodesBelow(HostTreeNode treeNode) {
        List<HostURCapNode> result = new ArrayList<>();
        collect(treeNode, HostURCapNode.class, result);
        return result;
    }

    List<HostWaypointNode> waypointsBelow(HostTreeNode treeNode) {
        List<HostWaypointNode> result = new ArrayList<>();
        collect(treeNode, HostWaypointNode.class, result);
        return result;
    }

    private <T> void collect(HostTreeNode treeNode, Class<T> type, List<T> result) {
        if (type.isInstance(treeNode.getProgramNode())) {
            result.add(type.cast(treeNode.getProgramNode()));
        }
        for (HostTreeNode child : treeNode.getChildNodes()) {
            collect(child, type, result);
        }
    }

    /**
     * Puts a copy of the node's subtree (data models copied) right after it, then tells the
     * copy's root that it was pasted.
     *
     * @return the copy's tree node
     */
    public HostTreeNode copyPaste(HostTreeNode original) throws TreeStructureException {
        HostTreeNode parent = original.getParent();
        if (parent == null) {
            throw new TreeStructureException("Only a node in the program can be copied");
        }
        HostTreeNode copy = copySubtree(original);
        parent.attach(original.getIndex() + 1, copy.getProgramNode());
        registerWaypoints(copy);
        if (copy.getProgramNode() instanceof HostURCapNode) {
            ProgramNodeContribution contribution = ((HostURCapNode) copy.getProgramNode()).getContribution();
            if (contribution instanceof ContributionInsertedListener) {
                ((ContributionInsertedListener) contribution).onInserted(() -> true);
            }
        }
        return copy;
    }

    private HostTreeNode copySubtree(HostTreeNode original) throws TreeStructureException {
        HostProgramNode copy = ((HostProgramNode) original.getProgramNode()).copyNode();
        HostTreeNode copyTree = copy.getTreeNode();
        for (HostTreeNode child : original.getChildNodes()) {
            HostTreeNode childCopy = copySubtree(child);
            copyTree.attach(copyTree.getChildNodes().size(), childCopy.getProgramNode());
        }
        copyTree.setChildSequenceLocked(original.isChildSequenceLocked());
        return copyTree;
    }

    /**
     * As closing and reopening the program: the program features go, every plug-in node gets a
     * new view and contribution from its kept data model, then each is told the load is
     * complete, parents before children.
     */
    public void reload() {
        for (GeomFeature feature : programFeatures) {
            installation.getNamingService().deregisterNamedEntity(feature);
            featureVariables.remove(feature);
        }
        programFeatures.clear();
        List<HostURCapNode> nodes = urcapNodesBelow(root);
        for (HostURCapNode node : nodes) {
            build(node);
        }
        ContributionLoadCompleteContext context = new ContributionLoadCompleteContext() {
        };
        for (HostURCapNode node : nodes) {
            if (node.getContribution() instanceof ContributionLoadCompletedListener) {
                ((ContributionLoadCompletedListener) node.getContribution()).loadComplete(context);
            }
        }
    }

    /**
     * @return the whole program's script
     */
    public String generateScript() {
        HostScriptWriter writer = new HostScriptWriter();
        writer.appendLine("# Program variables");
        for (HostGlobalVariable variable : getProgramVariables()) {
            if (variable.getInitialValue() != null) {
                writer.assign(variable.getScriptName(), variable.getInitialValue().toString());
            }
        }
        writer.appendLine("# Installation variables");
        for (InstallationVariable variable : installation.getVariables().getAll()) {
            writer.assign(variable.getName(), variable.getValue());
        }
        writer.appendLine("# Features");
        for (GeomFeature feature : getAllFeatures()) {
            writer.assign(feature.getName(), feature.toString());
        }
        writer.appendLine("# Waypoints");
        for (HostWaypointNode waypoint : waypointsBelow(root)) {
            if (waypoint.isDefined()) {
                writer.assign(waypoint.getPoseVariable(), waypoint.getPoseInBase().toString());
            }
        }
        writer.appendLine("# Program");
        writer.writeNode(root);
        return writer.getText();
    }

    // ---- features -------------------------------------------------------------------------

    public HostInstallation getInstallation() {
        return installation;
    }

    public InternalAPI getInternalAPI() {
        return internalAPI;
    }

    void addProgramFeature(GeomFeature feature) {
        if (!programFeatures.contains(feature)) {
            programFeatures.add(feature);
            featureVariables.put(feature, new HostFeatureVariable(feature));
        }
    }

    /**
     * @return the features registered by program nodes
     */
    public List<GeomFeature> getProgramFeatures() {
        return new ArrayList<>(programFeatures);
    }

    private List<GeomFeature> getAllFeatures() {
        List<GeomFeature> features = new ArrayList<>(installation.getFeatures());
        features.addAll(programFeatures);
        return features;
    }

    @Override
    public BaseFeature getBaseFeature() {
        return (BaseFeature) installation.getFeatureWrapService().wrapFeature(installation.getBase());
    }

    @Override
    public Feature getToolFeature() {
        return installation.getFeatureWrapService().wrapFeature(installation.getTool());
    }

    @Override
    public Collection<Feature> getGeomFeatures(Predicate<Feature> filter) {
        List<GeomFeature> candidates = new ArrayList<>(installation.getUserFeatures());
        candidates.addAll(programFeatures);
        Collection<Feature> result = new ArrayList<>();
        for (GeomFeature candidate : candidates) {
            Feature feature = installation.getFeatureWrapService().wrapFeature(candidate);
            if (filter.test(feature)) {
                result.add(feature);
            }
        }
        return result;
    }

    // ---- variables ------------------------------------------------------------------------

    void addCreatedVariable(HostGlobalVariable variable) {
        createdVariables.add(variable);
    }

    /**
     * @return the program variables: those the program's data models hold, then those created
     *         but not yet stored
     */
    public List<HostGlobalVariable> getProgramVariables() {
        Set<HostGlobalVariable> result = Collections.newSetFromMap(new LinkedHashMap<>());
        for (HostURCapNode node : urcapNodesBelow(root)) {
            for (Variable variable : node.getModel().getVariables()) {
                if (variable instanceof HostGlobalVariable) {
                    result.add((HostGlobalVariable) variable);
                }
            }
        }
        for (HostGlobalVariable variable : createdVariables) {
            if (!variable.isAdopted()) {
                result.add(variable);
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * @return the program, installation and feature variables
     */
    List<Variable> getAllVariables() {
        List<Variable> result = new ArrayList<>(getProgramVariables());
        for (InstallationVariable variable : installation.getVariables().getAll()) {
            result.add(persistedVariables.computeIfAbsent(variable,
                    v -> new HostPersistedVariable(v, installation.getVariables())));
        }
        for (GeomFeature feature : getAllFeaturesWithVariables()) {
            result.add(featureVariables.get(feature));
        }
        return result;
    }

    private List<GeomFeature> getAllFeaturesWithVariables() {
        List<GeomFeature> features = new ArrayList<>(installation.getUserFeatures());
        features.addAll(programFeatures);
        return features;
    }

    // ---- ProgramAPI -------------------------------------------------------------------------

    @Override
    public FeatureModel getFeatureModel() {
        return this;
    }

    @Override
    public ProgramModel getProgramModel() {
        return this;
    }

    @Override
    public ValueFactoryProvider getValueFactoryProvider() {
        return valueFactoryProvider;
    }

    @Override
    public VariableModel getVariableModel() {
        return variableModel;
    }

    @Override
    public UndoRedoManager getUndoRedoManager() {
        return undoRedoManager;
    }

    // ---- ProgramModel -----------------------------------------------------------------------

    @Override
    public ProgramNodeFactory getProgramNodeFactory() {
        return this;
    }

    /**
     * A contribution's own tree node; during its creation that of the node being created.
     */
    @Override
    public TreeNode getRootTreeNode(ProgramNodeContribution contribution) {
        HostURCapNode node = contributions.get(contribution);
        if (node == null && !creating.isEmpty()) {
            node = creating.peek();
            contributions.put(contribution, node);
        }
        return node == null ? null : node.getTreeNode();
    }

    // ---- ProgramNodeFactory -----------------------------------------------------------------

    @Override
    public FolderNode createFolderNode() {
        return new HostFolderNode(this);
    }

    @Override
    public MoveNode createMoveNodeNoTemplate() {
        return new HostMoveNode(this, installation.getBase());
    }

    @Override
    public WaypointNode createWaypointNode(String suggestedName) {
        return createWaypoint(suggestedName);
    }

    HostWaypointNode createWaypoint(String suggestedName) {
        HostNamingService naming = installation.getNamingService();
        HostWaypointNode waypoint = new HostWaypointNode(this,
                naming.makeUniqueName(gui.program.position.WaypointNode.class, suggestedName));
        naming.registerNamedEntity(waypoint.getRealProgramNode());
        return waypoint;
    }

    @Override
    public URCapProgramNode createURCapProgramNode(Class<? extends SwingProgramNodeService<?, ?>> serviceClass) {
        for (ServiceEntry entry : services) {
            if (entry.service.getClass() == serviceClass) {
                return createURCapNode(entry.service, new HostDataModel());
            }
        }
        for (ServiceEntry entry : services) {
            if (serviceClass.isInstance(entry.service)) {
                return createURCapNode(entry.service, new HostDataModel());
            }
        }
        throw new IllegalArgumentException("No registered service of " + serviceClass.getName());
    }
}
