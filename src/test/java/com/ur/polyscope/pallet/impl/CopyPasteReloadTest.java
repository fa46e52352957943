/*
 * Tests that copying and pasting a configured pallet, and reloading the program, keep each pallet
 * separate and unchanged. Each test gets its own host and scripted user from field initializers.
 * The paste test compares the script from "# Program" on before and after the paste, splitting it
 * at the pasted pallet's trans function. The reload test records every node, its contribution, its
 * defined state and the whole script, then reloads twice and compares. The last test pastes an
 * unconfigured pallet twice and checks that titles and variable names survive a reload.
 */
package com.ur.polyscope.pallet.impl;

import static com.ur.polyscope.pallet.impl.PalletTestSupport.as;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ur.host.Host;
import com.ur.host.ui.Dialogs;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pallet.PalletProgramFeature;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Copy and Paste of a configured pallet, and Reload of the program (as closing and opening it):
 * the lifecycle handlers keep every pallet whole, defined and with names of its own.
 */
class CopyPasteReloadTest {

    /**
     * A field initializer, so under JUnit's default per-method lifecycle every test starts from a
     * freshly booted host.
     */
    private final Host host = Host.boot();

    /**
     * Handed to ScriptTest.configuredPallet, which uses it to answer the dialogs raised while the
     * pallet is configured.
     */
    private final PalletTestSupport.ScriptedUser user = PalletTestSupport.scriptedUser();

    @AfterEach
    void resetUser() {
        // Clears the registered dialog user so a later test does not see this test's scripted
        // answers.
        Dialogs.setUser(null);
    }

    @Test
    void pastedPalletGetsItsOwnVariablesFeaturesAndMovesAndTheOriginalStaysAsItWas() {
        TreeNode pallet = ScriptTest.configuredPallet(host, user, true);
        // Only the part from "# Program" on is kept, so the header lines the paste adds
        // (variables, features, waypoints) stay out of the comparison below.
        String before = program(host.generateScript());

        TreeNode copy = host.copyPaste(pallet);
        // The editor draws the pasted nodes with their definedness icons; the pallet's isDefined
        // fills its undefined separator feature in from the separator position.
        host.getIcon(copy);
        descendants(copy).forEach(host::getIcon);

        // The copy is placed as a sibling directly after the original at the program root.
        assertEquals(List.of(pallet, copy), host.getProgram().getChildren());
        // The pasted pallet takes the suffix _2 for its own variables, while its two features take
        // _1.
        assertTrue(variableNames().containsAll(List.of("Pallet_2", "Pallet_2_cnt", "Pallet_2_lno", "Pallet_2_lct",
                "Pallet_2_sep", "Pallet_2_tct", "referencePoint_1", "separatorPoint_1")), variableNames()::toString);
        Pallet original = as(pallet, Pallet.class);
        Pallet pasted = as(copy, Pallet.class);
        assertFeature(original.getReferencePointFeature(), "referencePoint", pasted.getReferencePointFeature(), "referencePoint_1");
        assertFeature(original.getSeparatorFeature(), "separatorPoint", pasted.getSeparatorFeature(), "separatorPoint_1");
        List<String> names = titles(pallet);
        List<String> pastedNames = titles(copy);
        // Trees are compared position by position, which relies on descendants returning both
        // trees in the same depth-first order. Only generated names are checked: "Grid_Pattern_1"
        // or "Separator" in the original must differ from the title at the same index in the copy.
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).matches("(Grid|Line)_Pattern_\\d+|(Corner|Start|End)Item_\\d+|Separator(_\\d+)?")) {
                assertFalse(names.get(i).equals(pastedNames.get(i)), "the pasted " + pastedNames.get(i) + " needs a name of its own");
            }
        }

        String both = program(host.generateScript());
        // Everything before the pasted pallet's trans function must match the script as it was
        // before the paste. If the function is missing, indexOf gives -1 and substring throws
        // instead of failing the assertion.
        int split = both.indexOf("def Pallet_2_trans(pose):");
        assertEquals(before, both.substring(0, split), "the original pallet's script is unchanged");
        String pastedScript = both.substring(split);
        assertTrue(pastedScript.contains("referencePoint_1 = interpolate_pose(interpolate_pose(CornerItem_5, CornerItem_6"), pastedScript);
        assertTrue(pastedScript.contains("Approach_1_p = Pallet_2_compute_pallet_waypoint("), pastedScript);
        assertTrue(pastedScript.contains("pose_trans(pose_inv(referencePoint_1), Exit_1_p)"), pastedScript);
        // Word boundaries keep suffixed names out: in "referencePoint_1" the underscore is a word
        // character, so "referencePoint" does not match there, whereas Pallet_1\w* catches
        // "Pallet_1_cnt".
        Matcher stray = Pattern.compile("\\b(Pallet_1\\w*|referencePoint|separatorPoint|CornerItem_[1-4]|StartItem_1|EndItem_1"
                + "|Approach_p|ToolActionPoint_p|Exit_p)\\b").matcher(pastedScript);
        // The message supplier only runs on failure, when find() has succeeded, so group() is
        // valid.
        assertFalse(stray.find(), () -> "the pasted pallet uses the original's " + stray.group() + "\n" + pastedScript);
    }

    @Test
    void reloadRebuildsEveryNodeFromItsDataAndKeepsItDefinedWithTheSameScript() {
        TreeNode pallet = ScriptTest.configuredPallet(host, user, true);
        host.copyPaste(pallet);
        // Captured after the paste, so the list covers both pallets and every node below them.
        List<TreeNode> nodes = descendants(host.getProgram());
        // Some nodes map to a null contribution; states and the loop below allow for that.
        List<ProgramNodeContribution> contributions = nodes.stream().map(host::getContribution).collect(Collectors.toList());
        List<String> states = states(nodes);
        String script = host.generateScript();

        host.reload();

        // Reload must keep the same TreeNode objects in the same order.
        assertEquals(nodes, descendants(host.getProgram()));
        assertEquals(states, states(nodes));
        for (int i = 0; i < nodes.size(); i++) {
            if (contributions.get(i) != null) {
                // A different object proves that reload built a new contribution rather than
                // keeping the old one.
                assertNotSame(contributions.get(i), host.getContribution(nodes.get(i)), "rebuilt from its data model");
            }
        }
        // The original keeps the unsuffixed feature name, and its features are defined again after
        // reload.
        PalletProgramFeature reference = as(pallet, Pallet.class).getReferencePointFeature();
        assertEquals("referencePoint", reference.getName());
        assertFalse(reference.isUndefined());
        assertFalse(as(pallet, Pallet.class).getSeparatorFeature().isUndefined());
        assertEquals(script, host.generateScript());

        // A second reload must give the same states and script, so rebuilding from data reaches a
        // stable result.
        host.reload();

        assertEquals(states, states(nodes));
        assertEquals(script, host.generateScript());
    }

    @Test
    void unconfiguredPalletsPasteAndReloadWithFreshNames() {
        TreeNode pallet = PalletTestSupport.insertPallet(host);
        host.copyPaste(pallet);
        // Both pastes copy the original. The expected titles show the second copy (Pallet_3)
        // placed directly after the original, ahead of the first copy (Pallet_2).
        host.copyPaste(pallet);
        List<String> names = variableNames();

        host.reload();

        List<String> pallets = host.getProgram().getChildren().stream().map(host::getTitle).collect(Collectors.toList());
        assertEquals(List.of("Pallet_1", "Pallet_3", "Pallet_2"), pallets);
        // Compared sorted, since only the set of names has to survive the reload, not their order
        // in the variable model.
        assertEquals(names.stream().sorted().collect(Collectors.toList()),
                variableNames().stream().sorted().collect(Collectors.toList()));
        assertTrue(names.containsAll(List.of("referencePoint", "referencePoint_1", "referencePoint_2",
                "separatorPoint_2", "Pallet_3_cnt")), names::toString);
        for (TreeNode node : host.getProgram().getChildren()) {
            // Each unconfigured pallet, copy or not, still has exactly three child nodes.
            assertEquals(3, node.getChildren().size());
            assertFalse(host.getContribution(node).isDefined(), "no height, no layers yet");
        }
        assertTrue(host.generateScript().contains("# Program"));
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static void assertFeature(PalletProgramFeature original, String name, PalletProgramFeature pasted, String pastedName) {
        // The original feature keeps its base name, while the pasted one carries the suffixed
        // name.
        assertEquals(name, original.getName());
        assertEquals(pastedName, pasted.getName());
        assertNotSame(original, pasted);
        assertFalse(pasted.isUndefined(), pastedName + " is rebuilt from the stored position");
        // Both features are rebuilt from the same stored position, so their transforms are equal.
        assertEquals(original.getTransform(), pasted.getTransform());
    }

    private List<String> variableNames() {
        return host.getProgramAPI().getVariableModel().get(v -> true).stream().map(v -> v.getDisplayName())
                .collect(Collectors.toList());
    }

    /** The script after its header (variables, features and waypoints). */
    private static String program(String script) {
        // If the marker is absent, indexOf returns -1 and substring throws.
        return script.substring(script.indexOf("# Program\n"));
    }

    private List<String> titles(TreeNode root) {
        return descendants(root).stream().map(host::getTitle).collect(Collectors.toList());
    }

    /** Each node's title and whether it is defined. */
    private List<String> states(List<TreeNode> nodes) {
        // A node without a contribution yields its bare title. Otherwise " defined" or "
        // undefined" is appended, for example "Pallet_1 defined".
        return nodes.stream().map(n -> host.getTitle(n) + (host.getContribution(n) == null ? ""
                : host.getContribution(n).isDefined() ? " defined" : " undefined")).collect(Collectors.toList());
    }

    /**
     * Pre-order walk: each child comes right before its own subtree, and the root itself is left
     * out.
     */
    private static List<TreeNode> descendants(TreeNode root) {
        List<TreeNode> result = new ArrayList<>();
        for (TreeNode child : root.getChildren()) {
            result.add(child);
            result.addAll(descendants(child));
        }
        return result;
    }
}
