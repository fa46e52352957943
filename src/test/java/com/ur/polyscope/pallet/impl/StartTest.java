/*
 * Boots the host, which starts the plug-in's Activator in a new embedded OSGi framework, then
 * checks what the plug-in registers and what one inserted pallet node builds. Each test calls
 * Host.boot itself, so each gets its own framework, program and variables, and neither test
 * depends on the other.
 */
package com.ur.polyscope.pallet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ur.host.Host;
import com.ur.polyscope.pallet.impl.ateachposition.AtEach;
import com.ur.polyscope.pallet.impl.layers.Layers;
import com.ur.polyscope.pallet.impl.pallet.PalletNodeService;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The start: the host boots the plug-in through its Activator and offers its nodes.
 */
class StartTest {

    @Test
    void bootRegistersTheTenServicesAndOffersOnlyThePallet() {
        Host host = Host.boot();

        assertEquals(10, host.getServices().size());
        // Counting distinct ids checks that no two of the ten registered services share an id.
        assertEquals(10, host.getServices().stream().map(s -> s.getId()).distinct().count());
        assertEquals(1, host.getInsertableServices().size());
        // The other nine services are registered but not offered for the user's Insert.
        assertTrue(host.getInsertableServices().get(0) instanceof PalletNodeService);
    }

    @Test
    void insertingAPalletBuildsItsChildrenAndVariables() {
        Host host = Host.boot();

        TreeNode pallet = PalletTestSupport.insertPallet(host);

        List<TreeNode> children = pallet.getChildren();
        assertEquals(3, children.size());
        // Both the kinds and the order of the children are asserted: patterns first, then layers,
        // then at-each.
        assertTrue(PalletTestSupport.is(children.get(0), Patterns.class));
        assertTrue(PalletTestSupport.is(children.get(1), Layers.class));
        assertTrue(PalletTestSupport.is(children.get(2), AtEach.class));
        // The predicate v -> true matches every variable in the model, so all display names are
        // collected.
        List<String> names = host.getProgramAPI().getVariableModel().get(v -> true).stream()
                .map(v -> v.getDisplayName()).collect(Collectors.toList());
        // names::toString is a message supplier, so the list is shown in the failure message only
        // when the assertion fails.
        assertTrue(names.contains("Pallet_1"), names::toString);
        assertTrue(names.contains("Pallet_1_cnt"), names::toString);
    }
}
