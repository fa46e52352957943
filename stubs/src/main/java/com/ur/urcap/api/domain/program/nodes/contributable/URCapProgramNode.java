/* Stand-in of the host program (not the host itself): a plug-in program node. */
package com.ur.urcap.api.domain.program.nodes.contributable;


import com.ur.urcap.api.domain.program.nodes.ProgramNode;

/**
 * A plug-in program node; it answers for its contribution.
 */
public interface URCapProgramNode extends ProgramNode {

    boolean canGetAs(Class<?> type);

    <T> T getAs(Class<T> type);
}
