/* Stand-in of the host program (not the host itself): the built-in folder node. */
package com.ur.urcap.api.domain.program.nodes.builtin;


import com.ur.urcap.api.domain.program.nodes.ProgramNode;

/**
 * A folder: a named group of nodes.
 */
public interface FolderNode extends ProgramNode {

    void setName(String name);
}
