package com.ur.polyscope.pallet.impl.wizard;

public enum UpdateChildrenStrategy {
    /**
     * Default update.
     */
    UPDATE,
    // Perform the update regardless of others.
    FORCE_UPDATE,
    // Skip the update if the position would be the same.
    SKIP_UPDATE
}
