/* Stand-in of the host program (not the host itself): writes a node's robot script. */
package com.ur.urcap.api.domain.script;


import com.ur.urcap.api.domain.variable.Variable;

/**
 * Writes script lines for a node, with indentation.
 */
public interface ScriptWriter {

    void assign(String variableName, String expression);

    void assign(Variable variable, String expression);

    void ifCondition(String expression);

    void elseIfCondition(String expression);

    void elseCondition();

    void end();

    void appendLine(String line);

    void writeChildren();

    String getResolvedVariableName(Variable variable);
}
