package com.ur.pallet.common.model;

import java.util.UUID;

/**
 * Something in the pallet program (a pattern, an item position) that has a display name and a
 * stable id.
 */
public interface NamedUUID {

    /**
     * @return the name shown to the user
     */
    String getName();

    /**
     * @return the id that stays the same when the name changes
     */
    UUID getUUID();
}
