/*
 * Holds three fixed flags that say whether the previous, next and finish buttons are enabled.
 * WizardAction builds one of these per constant.
 */
package com.ur.polyscope.pallet.impl.wizard;

public class NavigationControls {
    private final boolean previousEnabled;
    private final boolean nextEnabled;
    private final boolean finishEnabled;

    public NavigationControls(boolean previousEnabled, boolean nextEnabled,
                              boolean finishEnabled) {
        this.previousEnabled = previousEnabled;
        this.nextEnabled = nextEnabled;
        this.finishEnabled = finishEnabled;
    }

    public boolean isPreviousEnabled() {
        return previousEnabled;
    }

    public boolean isNextEnabled() {
        return nextEnabled;
    }

    public boolean isFinishEnabled() {
        return finishEnabled;
    }
}
