/*
 * Pallet action that can be told its node is being moved.
 */
package com.ur.polyscope.pallet.impl.separatoraction;

import com.ur.polyscope.pallet.impl.pallet.PalletAction;

public interface SeparatorAction extends PalletAction {
    void setMovingNodeInProgramTree(boolean moving);
}
