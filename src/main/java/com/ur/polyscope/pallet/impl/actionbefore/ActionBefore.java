package com.ur.polyscope.pallet.impl.actionbefore;

import com.ur.polyscope.pallet.impl.pallet.PalletAction;

/**
 * The node whose children run before the first pallet position.
 */
public interface ActionBefore extends PalletAction {
    /**
     * Removes this node from its pallet.
     */
    void deleteThis();
}
