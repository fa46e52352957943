/*
 * A minimal NamedUUID that holds a name and a UUID, whose identity rests only on the UUID.
 * Equality and hash code ignore the name, so two dummies with different names but the same UUID
 * compare equal.
 */
package com.ur.polyscope.pallet.impl.util;

import com.ur.pallet.common.model.NamedUUID;

import java.util.Objects;
import java.util.UUID;

/**
 * A dummy {@link NamedUUID}, equal to another dummy with the same UUID.
 */
public class DummyNamedUUID implements NamedUUID {
    private String name;
    private UUID uuid;

    public DummyNamedUUID(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public UUID getUUID() {
        return this.uuid;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Only another DummyNamedUUID can be equal; a different NamedUUID implementation with the same
     * UUID compares unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DummyNamedUUID) {
            if (((DummyNamedUUID) obj).uuid.equals(this.uuid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.uuid);
    }

}
