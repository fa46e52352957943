/*
 * Renders NamedUUID items by their name with no icon. An item is flagged as an error when it is
 * neither in the current list of known IDs nor equal to the separately accepted value.
 */
package com.ur.polyscope.pallet.impl.util;

import com.ur.pallet.common.model.NamedUUID;
import com.ur.swing.RenderingStrategy;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class NamedUUIDRenderingStrategy<T extends NamedUUID> implements RenderingStrategy {
    private List<T> uuids = new ArrayList<>();
    private final NamedUUID accept;

    public NamedUUIDRenderingStrategy(List<T> uuids, NamedUUID accept) {
        this.uuids = uuids;
        this.accept = accept;
    }

    public NamedUUIDRenderingStrategy(NamedUUID accept) {
        this.accept = accept;
    }

    /**
     * Swaps the list that hasError checks against; later checks use the new list.
     */
    public void setNamedUuids(List<T> ids) {
        this.uuids = ids;
    }

    @Override
    public String getText(Object o) {
        return o == null ? "" : ((NamedUUID) o).getName();
    }

    @Override
    public Icon getIcon(Object o) {
        return null;
    }

    @Override
    public boolean hasError(Object o) {
        // Membership uses the item's equals, so a DummyNamedUUID with a changed name but a known
        // UUID still counts as present.
        return !uuids.contains(o) && !accept.equals(o);
    }
}
