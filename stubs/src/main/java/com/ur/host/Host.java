/* Stand-in of the host program (not the host itself): the host's start and its facade for the editor window and tests. */
package com.ur.host;


import com.ur.host.installation.HostInstallation;
import com.ur.host.program.HostProgram;
import com.ur.host.program.HostTreeNode;
import com.ur.host.program.HostURCapNode;
import com.ur.polyscope.pallet.impl.Activator;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.view.contribution.InternalAPI;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * The host: boots the plug-in in an embedded OSGi framework and drives its node services on one
 * program and installation. The editor window and the tests use it.
 */
public final class Host {

    /** The framework the plug-in runs in, kept running for it. */
    private final Felix felix;

    private final HostProgram program;

    private final List<SwingProgramNodeService<?, ?>> services = new ArrayList<>();

    private HostURCapNode selected;

    private Host(Felix felix, HostProgram program) {
        this.felix = felix;
        this.program = program;
    }

    /**
     * Boots a fresh framework, starts the plug-in in it and takes the node services it registered,
     * each configured and given the internal API when it asks; with a fresh program, installation,
     * naming service and variables.
     */
    public static Host boot() {
        try {
            Map<String, Object> config = new HashMap<>();
            config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("host-framework").toString());
            config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
            Felix felix = new Felix(config);
            felix.init();
            felix.start();
            BundleContext context = felix.getBundleContext();
            new Activator().start(context);

            Host host = new Host(felix, new HostProgram(new HostInstallation()));
            host.program.getUserInterface().setReturnToProgram(host::reopenSelected);
            ServiceReference<?>[] references = context.getServiceReferences(SwingProgramNodeService.class.getName(), null);
            List<ServiceReference<?>> ordered = new ArrayList<>(references == null ? List.of() : Arrays.asList(references));
            ordered.sort(Comparator.comparingLong(reference -> (Long) reference.getProperty(Constants.SERVICE_ID)));
            for (ServiceReference<?> reference : ordered) {
                SwingProgramNodeService<?, ?> service = (SwingProgramNodeService<?, ?>) context.getService(reference);
                host.program.registerService(service);
                host.services.add(service);
            }
            return host;
        } catch (IOException | BundleException | InvalidSyntaxException e) {
            throw new IllegalStateException("The host could not start the plug-in", e);
        }
    }

    /**
     * @return every registered node service, in registration order
     */
    public List<SwingProgramNodeService<?, ?>> getServices() {
        return new ArrayList<>(services);
    }

    /**
     * @return the services the user may insert
     */
    public List<SwingProgramNodeService<?, ?>> getInsertableServices() {
        List<SwingProgramNodeService<?, ?>> result = new ArrayList<>();
        for (HostProgram.ServiceEntry entry : program.getServiceEntries()) {
            if (entry.isUserInsertable()) {
                result.add(entry.getService());
            }
        }
        return result;
    }

    /**
     * @return the program's root tree node
     */
    public TreeNode getProgram() {
        return program.getRoot();
    }

    /**
     * The user's Insert: a new node of the service appended to the program.
     *
     * @return the new node
     */
    public TreeNode insert(SwingProgramNodeService<?, ?> service) {
        try {
            return program.getRoot().addChild(program.createURCapNode(service, new com.ur.host.program.HostDataModel()));
        } catch (TreeStructureException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * @return the node's contribution, or null for a built-in node
     */
    public ProgramNodeContribution getContribution(TreeNode node) {
        Object programNode = node.getProgramNode();
        return programNode instanceof HostURCapNode ? ((HostURCapNode) programNode).getContribution() : null;
    }

    /**
     * @return the node's own panel (its view's UI), or null for a built-in node
     */
    public JPanel getView(TreeNode node) {
        Object programNode = node.getProgramNode();
        return programNode instanceof HostURCapNode ? ((HostURCapNode) programNode).getPanel() : null;
    }

    /**
     * @return the node's title: the contribution's, or a built-in node's name
     */
    public String getTitle(TreeNode node) {
        return node.toString();
    }

    /**
     * @return the contribution's icon for its definedness, or null
     */
    public Icon getIcon(TreeNode node) {
        ProgramNodeContribution contribution = getContribution(node);
        if (contribution instanceof IconContribution) {
            return ((IconContribution) contribution).getIcon(!contribution.isDefined());
        }
        return null;
    }

    /**
     * Selects the node: the previous node's view is closed, this one's opened.
     */
    public void select(TreeNode node) {
        if (selected != null && selected.getContribution() != null) {
            selected.getContribution().closeView();
        }
        selected = node != null && node.getProgramNode() instanceof HostURCapNode ? (HostURCapNode) node.getProgramNode() : null;
        if (selected != null) {
            selected.getContribution().openView();
        }
    }

    /** Back from another screen (the robot's move screen): the shown node's view opens again. */
    private void reopenSelected() {
        if (selected != null) {
            selected.getContribution().closeView();
            selected.getContribution().openView();
        }
    }

    /**
     * Copies the node's subtree right after it.
     *
     * @return the pasted copy
     */
    public TreeNode copyPaste(TreeNode node) {
        try {
            return program.copyPaste((HostTreeNode) node);
        } catch (TreeStructureException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * As closing and reopening the saved program.
     */
    public void reload() {
        if (selected != null) {
            selected.getContribution().closeView();
            selected = null;
        }
        program.reload();
    }

    /**
     * @return the whole program's script
     */
    public String generateScript() {
        return program.generateScript();
    }

    public InternalAPI getInternalAPI() {
        return program.getInternalAPI();
    }

    public ProgramAPI getProgramAPI() {
        return program;
    }

    public HostInstallation getInstallation() {
        return program.getInstallation();
    }
}
