/*
 * Implemented by types that can hand back the Pallet they use.
 */
package com.ur.polyscope.pallet.impl.pallet;

public interface PalletAction {
    Pallet getPallet();
}
