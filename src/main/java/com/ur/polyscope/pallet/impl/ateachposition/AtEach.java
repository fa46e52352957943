/*
 * Declares the accessor for the pallet position currently selected.
 */
package com.ur.polyscope.pallet.impl.ateachposition;

import com.ur.polyscope.pallet.impl.position.Position;

public interface AtEach {
    Position getSelectedPosition();
}
