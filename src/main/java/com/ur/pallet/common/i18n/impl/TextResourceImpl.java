/*
 * Supplies each label, button text, step title and message of the pallet plug-in as fixed English
 * strings, one method per key of TextResource. An instance keeps no state, because the constructor
 * stores nothing, so any two instances return equal texts and callers may create as many as they
 * like. Most methods return a literal. The five that take an argument (layersDepalletizing,
 * layersPalletizing, setItem, wizardRefPoint and wizardSeparator) splice it into a fixed sentence
 * with string concatenation. The tests in this document compare some of these strings literally or
 * build their own instance to read one, so rewording a text can change what those tests find.
 */
package com.ur.pallet.common.i18n.impl;

import com.ur.pallet.common.i18n.TextResource;

import java.util.Locale;

/**
 * The plug-in's texts. Only English is written so far, and every locale gets the English text.
 */
public class TextResourceImpl implements TextResource {

    /**
     * @param locale the locale asked for; every locale gets the English text for now
     */
    public TextResourceImpl(Locale locale) {
    }

    /**
     * The before/after pair is matched by includeActionBeforePalletizing and
     * includeActionAfterPalletizing further down, which add only the word "Include".
     */
    @Override
    public String actionAfterPalletizing() {
        return "Action after palletizing";
    }

    @Override
    public String actionBeforePalletizing() {
        return "Action before palletizing";
    }

    @Override
    public String actionPoint() {
        return "Action point";
    }

    @Override
    public String addItem() {
        return "Add item";
    }

    /**
     * ActionBeforeAfterTest finds the layer button by comparing its text with exactly this string,
     * so changing the wording breaks that lookup.
     */
    @Override
    public String addLayer() {
        return "Add layer";
    }

    @Override
    public String afterAction() {
        return "After action";
    }

    @Override
    public String approach() {
        return "Approach";
    }

    /**
     * The full instruction for the approach step. approach() is the one-word title, and
     * separatorApproachDescription is the same sentence with "separator" in place of "item".
     */
    @Override
    public String approachDescription() {
        return "Move the robot to a safe position above the item, then set the approach waypoint.";
    }

    /**
     * Equal to the third child title ActionBeforeAfterTest expects under a pallet, after
     * "Patterns" and "Layers".
     */
    @Override
    public String atEachItem() {
        return "At each item";
    }

    @Override
    public String atEachItemDescription() {
        return "Actions done at each item";
    }

    @Override
    public String atEachReferencePoint() {
        return "Choose the reference point the waypoints are taught from";
    }

    @Override
    public String atEachSubNodes() {
        return "Teach the approach, action and exit waypoints in the nodes below";
    }

    /**
     * This text and basePalletizingReversed differ only in how the robot is mounted. Both point
     * the user at the pallet feature's direction rather than naming a fix.
     */
    @Override
    public String basePalletizingNotVertical() {
        return "The robot is not mounted upright. Check the direction of the pallet feature.";
    }

    @Override
    public String basePalletizingReversed() {
        return "The robot is mounted upside down. Check the direction of the pallet feature.";
    }

    @Override
    public String beforeAction() {
        return "Before action";
    }

    @Override
    public String cancel() {
        return "Cancel";
    }

    /**
     * Ends in a yes/no question, so it reads as a confirmation in which refusing keeps the taught
     * waypoints. The separator wizard has its own wording in separatorCancelWizardWarning.
     */
    @Override
    public String cancelWizardWarning() {
        return "Cancelling the wizard discards the waypoints taught so far. Continue?";
    }

    @Override
    public String choosePattern() {
        return "Choose pattern";
    }

    @Override
    public String columns() {
        return "Columns";
    }

    @Override
    public String confirmDelete() {
        return "Confirm delete";
    }

    @Override
    public String depalletizing() {
        return "Depalletizing";
    }

    @Override
    public String duplicate() {
        return "Duplicate";
    }

    @Override
    public String exit() {
        return "Exit";
    }

    @Override
    public String exitDescription() {
        return "Move the robot to a safe position to leave the item, then set the exit waypoint.";
    }

    @Override
    public String finish() {
        return "Finish";
    }

    @Override
    public String generatedMovements() {
        return "Generated movements";
    }

    @Override
    public String generatedMovementsDescription() {
        return "These movements are generated from the pallet's patterns and layers.";
    }

    @Override
    public String grid() {
        return "Grid";
    }

    /**
     * The minimum of 2 is written into the sentence and is not read from any constant, so a caller
     * that enforces another minimum would still show 2. gridRowErrorMessage and
     * lineObjectsErrorMessage follow the same rule.
     */
    @Override
    public String gridColumnsErrorMessage() {
        return "A grid needs at least 2 columns";
    }

    @Override
    public String gridRowErrorMessage() {
        return "A grid needs at least 2 rows";
    }

    @Override
    public String includeActionAfterPalletizing() {
        return "Include action after palletizing";
    }

    @Override
    public String includeActionBeforePalletizing() {
        return "Include action before palletizing";
    }

    /**
     * States the whole name rule in one sentence. The rule is wording only, and nothing in this
     * class checks a name against it.
     */
    @Override
    public String invalidCharacters() {
        return "Start with a letter; use only letters, digits and _ (at most 15 characters)";
    }

    @Override
    public String irregular() {
        return "Irregular";
    }

    @Override
    public String item() {
        return "Item";
    }

    @Override
    public String items() {
        return "Items";
    }

    @Override
    public String landingDescription() {
        return "The waypoints are taught. Redo the wizard, or edit them manually.";
    }

    @Override
    public String layer() {
        return "Layer";
    }

    /**
     * Equal to the second child title ActionBeforeAfterTest expects under a pallet.
     */
    @Override
    public String layers() {
        return "Layers";
    }

    /**
     * Puts featureName between two fixed parts. For example, "Base" gives "Layers on Base, taken
     * off from the top layer down". A null name prints as "null" by Java's string concatenation.
     */
    @Override
    public String layersDepalletizing(String featureName) {
        return "Layers on " + featureName + ", taken off from the top layer down";
    }

    /**
     * The palletizing counterpart differs only in its ending, so both texts describe the same
     * feature with the opposite layer order.
     */
    @Override
    public String layersPalletizing(String featureName) {
        return "Layers on " + featureName + ", stacked from the bottom layer up";
    }

    @Override
    public String line() {
        return "Line";
    }

    /**
     * The two items match PatternType.LINE, whose two initial positions are the line's end points.
     */
    @Override
    public String lineObjectsErrorMessage() {
        return "A line needs at least 2 items";
    }

    @Override
    public String manual() {
        return "Manual";
    }

    @Override
    public String manualConfiguration() {
        return "Manual configuration";
    }

    /**
     * A confirmation question. In AtEachWizardTest a refused confirmation on the manual Set leaves
     * the Generated Movements subtree unbuilt.
     */
    @Override
    public String manualSetWarning() {
        return "Setting the reference point resets the waypoints below. Continue?";
    }

    @Override
    public String maxTwoDecimals() {
        return "Only two decimals are allowed";
    }

    @Override
    public String moveHere() {
        return "Move here";
    }

    @Override
    public String moveToReferencePointShort() {
        return "Move to reference point";
    }

    @Override
    public String moveToSeparator() {
        return "Move the robot to the separator to teach its waypoints";
    }

    @Override
    public String moveToSeparatorShort() {
        return "Move to separator";
    }

    @Override
    public String next() {
        return "Next";
    }

    @Override
    public String objectHeight() {
        return "Object height";
    }

    @Override
    public String ok() {
        return "OK";
    }

    @Override
    public String palletActions() {
        return "Pallet actions";
    }

    @Override
    public String palletCountingVariable() {
        return "Counting variable";
    }

    @Override
    public String palletDescription() {
        return "Stack items on a pallet layer by layer, or take them off.";
    }

    @Override
    public String palletFeature() {
        return "Pallet feature";
    }

    @Override
    public String palletizing() {
        return "Palletizing";
    }

    @Override
    public String palletName() {
        return "Pallet name";
    }

    @Override
    public String palletProperties() {
        return "Pallet properties";
    }

    @Override
    public String pattern() {
        return "Pattern";
    }

    /**
     * Equal to the first child title ActionBeforeAfterTest expects under a pallet.
     */
    @Override
    public String patterns() {
        return "Patterns";
    }

    @Override
    public String patternsHelp() {
        return "Add the patterns the layers of this pallet use";
    }

    /**
     * The four corners here match the four initial positions of PatternType.GRID, so the help and
     * the number of positions a new grid starts with describe the same count.
     */
    @Override
    public String patternTeachHelpGrid() {
        return "Teach the four corner items of the grid, then set the rows and columns.";
    }

    /**
     * IRREGULAR starts with one initial position in PatternType, which is why this text tells the
     * user to add more items.
     */
    @Override
    public String patternTeachHelpIrregular() {
        return "Teach each item. Add as many items as needed.";
    }

    /**
     * The two end items match the two initial positions of PatternType.LINE.
     */
    @Override
    public String patternTeachHelpLine() {
        return "Teach the two end items of the line, then set the number of items.";
    }

    @Override
    public String positionTeachHelp() {
        return "Move the robot to an item and press Set to teach its position.";
    }

    @Override
    public String previous() {
        return "Previous";
    }

    @Override
    public String redoWizard() {
        return "Redo wizard";
    }

    @Override
    public String referencePoint() {
        return "Reference point";
    }

    /**
     * Explains the check box that controls whether the pallet count survives between runs. The
     * text alone does not store anything.
     */
    @Override
    public String rememberTraversal() {
        return "Remember the pallet count between program runs";
    }

    @Override
    public String robotNotAtReferencePoint() {
        return "The robot is not at the reference point";
    }

    @Override
    public String rows() {
        return "Rows";
    }

    @Override
    public String separator() {
        return "Separator";
    }

    @Override
    public String separatorAction() {
        return "Separator action";
    }

    @Override
    public String separatorApproachDescription() {
        return "Move the robot to a safe position above the separator, then set the approach waypoint.";
    }

    @Override
    public String separatorCancelWizardWarning() {
        return "Cancelling the wizard discards the separator waypoints taught so far. Continue?";
    }

    /**
     * Names the two things lost with the separator, its action and its height, before asking the
     * user to confirm.
     */
    @Override
    public String separatorDelete() {
        return "Removing the separator deletes its separator action and height. Continue?";
    }

    @Override
    public String separatorDescription() {
        return "Actions done at each separator";
    }

    @Override
    public String separatorExitDescription() {
        return "Move the robot to a safe position to leave the separator, then set the exit waypoint.";
    }

    @Override
    public String separatorHeight() {
        return "Separator height";
    }

    @Override
    public String separatorSubNodes() {
        return "Teach the separator waypoints in the nodes below";
    }

    @Override
    public String separatorSwitchToWizardWarning() {
        return "Starting the wizard replaces the separator waypoints. Continue?";
    }

    /**
     * This text and separatorWizardCompletedPalletizing differ only in the verb, remove or place,
     * so the caller picks one by direction.
     */
    @Override
    public String separatorWizardCompletedDepalletizing() {
        return "The separator waypoints are taught. Add the tool actions that remove the separator.";
    }

    @Override
    public String separatorWizardCompletedPalletizing() {
        return "The separator waypoints are taught. Add the tool actions that place the separator.";
    }

    @Override
    public String separatorWizardDesc() {
        return "This wizard teaches the waypoints for handling the separator between layers.";
    }

    @Override
    public String set() {
        return "Set";
    }

    /**
     * Prefixes "Set " to the given name. For example, itemName "A" gives "Set A".
     * ActionBeforeAfterTest finds item buttons by the "Set " prefix, so the prefix has to stay.
     */
    @Override
    public String setItem(String itemName) {
        return "Set " + itemName;
    }

    @Override
    public String spacesNotAllowed() {
        return "Spaces are not allowed";
    }

    @Override
    public String switchToWizardWarning() {
        return "Starting the wizard replaces the waypoints below. Continue?";
    }

    @Override
    public String useMoveToReferencePoint() {
        return "Use Move here to move the robot to the reference point, then press Set again.";
    }

    @Override
    public String warning() {
        return "Warning";
    }

    /**
     * AtEachWizardTest builds its own English instance and looks for this exact text in the At
     * Each view while layer 1 has no pattern, so the test follows any rewording.
     */
    @Override
    public String warningDefineLayer() {
        return "Define a layer with a pattern before continuing";
    }

    @Override
    public String warningDefineSeparator() {
        return "Add a separator in the patterns before continuing";
    }

    @Override
    public String waypoint() {
        return "Waypoint";
    }

    @Override
    public String wizardCompleted() {
        return "The waypoints are taught. Add the tool actions in the nodes below.";
    }

    @Override
    public String wizardDesc() {
        return "This wizard teaches the approach and exit waypoints used at each item.";
    }

    /**
     * Builds the step sentence around the waypoint name. For example, "Approach" gives "Move the
     * robot to the reference point before teaching the Approach waypoint."
     */
    @Override
    public String wizardRefPoint(String waypointName) {
        return "Move the robot to the reference point before teaching the " + waypointName + " waypoint.";
    }

    /**
     * Same sentence shape as wizardRefPoint, with "separator" in place of "reference point", so
     * both wizards phrase the move-first step alike.
     */
    @Override
    public String wizardSeparator(String waypointName) {
        return "Move the robot to the separator before teaching the " + waypointName + " waypoint.";
    }

    /**
     * The four texts from here down are short step titles. The longer explanations are in
     * wizardDesc and the description methods.
     */
    @Override
    public String wizardStepFinished() {
        return "Finished";
    }

    @Override
    public String wizardStepInfo() {
        return "Information";
    }

    @Override
    public String wizardStepTeachApproach() {
        return "Teach approach";
    }

    @Override
    public String wizardStepTeachExit() {
        return "Teach exit";
    }
}
