/* Stand-in of the host program (not the host itself): a program node. */
package com.ur.urcap.api.domain.program.nodes;


/**
 * A node of the program.
 */
public interface ProgramNode {
}
