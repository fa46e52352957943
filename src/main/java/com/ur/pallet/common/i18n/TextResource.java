package com.ur.pallet.common.i18n;

/**
 * The texts the plug-in shows: one method per text key (labels, button texts, node titles,
 * warnings and validation messages). Methods that take an argument put it into the text.
 */
public interface TextResource {

    String actionAfterPalletizing();

    String actionBeforePalletizing();

    String actionPoint();

    String addItem();

    String addLayer();

    String afterAction();

    String approach();

    String approachDescription();

    String atEachItem();

    String atEachItemDescription();

    String atEachReferencePoint();

    String atEachSubNodes();

    /**
     * Warns that the robot is not mounted upright, so the pallet feature's direction should be
     * checked.
     */
    String basePalletizingNotVertical();

    String basePalletizingReversed();

    String beforeAction();

    String cancel();

    String cancelWizardWarning();

    String choosePattern();

    String columns();

    String confirmDelete();

    String depalletizing();

    String duplicate();

    String exit();

    String exitDescription();

    String finish();

    String generatedMovements();

    String generatedMovementsDescription();

    String grid();

    /**
     * Shown when a grid has fewer than the 2 columns its text asks for; rows have their own
     * message below.
     */
    String gridColumnsErrorMessage();

    String gridRowErrorMessage();

    String includeActionAfterPalletizing();

    String includeActionBeforePalletizing();

    /**
     * States the naming rule: a leading letter, then only letters, digits and _, at most 15
     * characters.
     */
    String invalidCharacters();

    String irregular();

    String item();

    String items();

    String landingDescription();

    String layer();

    String layers();

    /**
     * @param featureName the pallet feature the layers are on
     * @return description of the layers when depalletizing
     */
    String layersDepalletizing(String featureName);

    /**
     * @param featureName the pallet feature the layers are on
     * @return description of the layers when palletizing
     */
    String layersPalletizing(String featureName);

    String line();

    String lineObjectsErrorMessage();

    String manual();

    String manualConfiguration();

    String manualSetWarning();

    /**
     * Validation message for a number entered with more than two decimals.
     */
    String maxTwoDecimals();

    String moveHere();

    String moveToReferencePointShort();

    String moveToSeparator();

    String moveToSeparatorShort();

    String next();

    String objectHeight();

    String ok();

    String palletActions();

    String palletCountingVariable();

    String palletDescription();

    String palletFeature();

    String palletizing();

    String palletName();

    String palletProperties();

    String pattern();

    String patterns();

    String patternsHelp();

    String patternTeachHelpGrid();

    String patternTeachHelpIrregular();

    String patternTeachHelpLine();

    String positionTeachHelp();

    String previous();

    String redoWizard();

    String referencePoint();

    /**
     * Label of the option to keep the pallet count between program runs.
     */
    String rememberTraversal();

    String robotNotAtReferencePoint();

    String rows();

    String separator();

    String separatorAction();

    String separatorApproachDescription();

    /**
     * The separator wizard has its own texts for cancel, delete and switch, alongside the item
     * wizard's.
     */
    String separatorCancelWizardWarning();

    String separatorDelete();

    String separatorDescription();

    String separatorExitDescription();

    String separatorHeight();

    String separatorSubNodes();

    String separatorSwitchToWizardWarning();

    /**
     * The palletizing and depalletizing variants differ only in whether the separator is removed
     * or placed.
     */
    String separatorWizardCompletedDepalletizing();

    String separatorWizardCompletedPalletizing();

    String separatorWizardDesc();

    String set();

    /**
     * @param itemName the item or waypoint to set
     * @return button text that sets the named item
     */
    String setItem(String itemName);

    String spacesNotAllowed();

    String switchToWizardWarning();

    String useMoveToReferencePoint();

    String warning();

    String warningDefineLayer();

    String warningDefineSeparator();

    String waypoint();

    String wizardCompleted();

    String wizardDesc();

    /**
     * @param waypointName the waypoint taught after this move
     * @return wizard step text: move to the reference point first
     */
    String wizardRefPoint(String waypointName);

    /**
     * @param waypointName the waypoint taught after this move
     * @return wizard step text: move to the separator first
     */
    String wizardSeparator(String waypointName);

    /**
     * Titles of the wizard steps: info, teach approach, teach exit and finished.
     */
    String wizardStepFinished();

    String wizardStepInfo();

    String wizardStepTeachApproach();

    String wizardStepTeachExit();
}
