/* Stand-in of the host program (not the host itself): reaches the host's own node behind an API node. */
package com.ur.polyscope.urcaps.programnodes;


/**
 * An API program node that gives the host's own node behind it.
 *
 * @param <T> the host node type
 */
public interface ProgramNodeProxy<T> {

    T getRealProgramNode();
}
