/* Stand-in of the host program (not the host itself): writes the program's robot script. */
package com.ur.host.program;


import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.domain.variable.AbstractVariable;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Collects script lines with two-space indentation; writeChildren writes the script of the
 * children of the node being written.
 */
public class HostScriptWriter implements ScriptWriter {

    private final StringBuilder text = new StringBuilder();

    private final Deque<HostTreeNode> nodes = new ArrayDeque<>();

    private int indent;

    HostScriptWriter() {
    }

    private void line(String line) {
        for (int i = 0; i < indent; i++) {
            text.append("  ");
        }
        text.append(line).append('\n');
    }

    private void dedent() {
        indent = Math.max(0, indent - 1);
    }

    @Override
    public void assign(String variableName, String expression) {
        line(variableName + " = " + expression);
    }

    @Override
    public void assign(Variable variable, String expression) {
        assign(getResolvedVariableName(variable), expression);
    }

    @Override
    public void ifCondition(String expression) {
        line("if " + expression + ":");
        indent++;
    }

    @Override
    public void elseIfCondition(String expression) {
        dedent();
        line("elif " + expression + ":");
        indent++;
    }

    @Override
    public void elseCondition() {
        dedent();
        line("else:");
        indent++;
    }

    @Override
    public void end() {
        dedent();
        line("end");
    }

    /**
     * Writes the line as given; a line opening a block (ending with ':') indents what follows
     * until {@link #end()}.
     */
    @Override
    public void appendLine(String line) {
        line(line);
        String trimmed = line.trim();
        if (trimmed.endsWith(":") && !trimmed.startsWith("#")) {
            indent++;
        }
    }

    @Override
    public void writeChildren() {
        HostTreeNode node = nodes.peek();
        if (node != null) {
            for (HostTreeNode child : node.getChildNodes()) {
                writeNode(child);
            }
        }
    }

    @Override
    public String getResolvedVariableName(Variable variable) {
        if (variable == null) {
            throw new IllegalArgumentException("No variable to resolve");
        }
        return variable instanceof AbstractVariable ? ((AbstractVariable) variable).getScriptName() : variable.getDisplayName();
    }

    /**
     * Writes a tree node's script (the root writes its children's).
     */
    void writeNode(HostTreeNode node) {
        nodes.push(node);
        try {
            HostProgramNode programNode = (HostProgramNode) node.getProgramNode();
            if (programNode == null) {
                writeChildren();
            } else {
                programNode.writeScript(this);
            }
        } finally {
            nodes.pop();
        }
    }

    String getText() {
        return text.toString();
    }
}
