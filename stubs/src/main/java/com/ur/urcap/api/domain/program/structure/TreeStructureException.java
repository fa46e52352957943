/* Stand-in of the host program (not the host itself): a refused change of the program tree. */
package com.ur.urcap.api.domain.program.structure;


/**
 * Thrown when a change of the program tree is not possible.
 */
public class TreeStructureException extends Exception {

    public TreeStructureException(String message) {
        super(message);
    }
}
