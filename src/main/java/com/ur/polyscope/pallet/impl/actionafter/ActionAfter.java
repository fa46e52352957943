package com.ur.polyscope.pallet.impl.actionafter;

import com.ur.polyscope.pallet.impl.pallet.PalletAction;

/**
 * The node whose children run once the pallet is full.
 */
public interface ActionAfter extends PalletAction {
    /**
     * Removes this node from its pallet.
     */
    void deleteThis();
}
