/*
 * Defines the wizard's steps, each with the navigation buttons it enables, and the fixed order
 * between them. The order runs from SHOW_INFO through moving to and teaching the approach, then
 * the exit, then SHOW_DONE, whose next step is LANDING. LANDING and MANUAL lie outside this
 * sequence and return null as both their next and previous step.
 */
package com.ur.polyscope.pallet.impl.wizard;

public enum WizardAction {

    // User Interface States
    //                                                            previous,  next,  finish
    SHOW_INFO(false, true, false),
    MOVE_APPROACH(true, true, false),
    TEACH_APPROACH(true, true, false),
    MOVE_EXIT(true, true, false),
    TEACH_EXIT(true, true, false),
    SHOW_DONE(false, false, true),

    // Text-Based Feedback States
    LANDING(false, false, false),
    MANUAL(false, false, false);

    private final NavigationControls navigationControls;

    private WizardAction(boolean previousEnabled, boolean nextEnabled, boolean finishEnabled) {
        // Built once per constant, so every caller gets the same NavigationControls instance for a
        // given step.
        this.navigationControls = new NavigationControls(previousEnabled, nextEnabled, finishEnabled);
    }

    public NavigationControls getNavigationControls() {
        return navigationControls;
    }

    public WizardAction nextState() {
        switch (this) {
            case SHOW_INFO:
                return MOVE_APPROACH;
            case MOVE_APPROACH:
                return TEACH_APPROACH;
            case TEACH_APPROACH:
                return MOVE_EXIT;
            case MOVE_EXIT:
                return TEACH_EXIT;
            case TEACH_EXIT:
                return SHOW_DONE;
            case SHOW_DONE:
                return LANDING;
            default:
                return null;
        }
    }

    public WizardAction previousState() {
        switch (this) {
            case SHOW_INFO:
                // SHOW_INFO is the first step, which matches its disabled previous button.
                return null;
            case MOVE_APPROACH:
                return SHOW_INFO;
            case TEACH_APPROACH:
                return MOVE_APPROACH;
            case MOVE_EXIT:
                return TEACH_APPROACH;
            case TEACH_EXIT:
                return MOVE_EXIT;
            case SHOW_DONE:
                return TEACH_EXIT;
            default:
                return null;
        }
    }

    /**
     * Returns true only for the four move and teach steps; every other state shows no graphics.
     */
    public boolean hasGraphics() {
        switch (this) {
            case MOVE_APPROACH:
            case TEACH_APPROACH:
            case MOVE_EXIT:
            case TEACH_EXIT:
                return true;
            case SHOW_INFO:
            case SHOW_DONE:
            case LANDING:
            case MANUAL:
            default:
                return false;
        }
    }
}
