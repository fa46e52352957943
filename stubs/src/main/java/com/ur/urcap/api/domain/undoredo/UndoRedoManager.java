/* Stand-in of the host program (not the host itself): groups changes into undo steps. */
package com.ur.urcap.api.domain.undoredo;


/**
 * Groups changes into one undo step.
 */
public interface UndoRedoManager {

    void recordChanges(Runnable changes);
}
