/* Stand-in of the host program (not the host itself): groups changes into undo steps. */
package com.ur.host.program;


import com.ur.urcap.api.domain.undoredo.UndoRedoManager;

/**
 * Runs recorded changes at once; nested recordings join the outer step. It counts the steps.
 */
public class HostUndoRedoManager implements UndoRedoManager {

    private int depth;

    private int steps;

    @Override
    public void recordChanges(Runnable changes) {
        depth++;
        try {
            changes.run();
        } finally {
            depth--;
            if (depth == 0) {
                steps++;
            }
        }
    }

    /**
     * @return the number of finished top-level recordings
     */
    public int getSteps() {
        return steps;
    }
}
