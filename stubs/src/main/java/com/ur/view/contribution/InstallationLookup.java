/* Stand-in of the host program (not the host itself): finds the current installation. */
package com.ur.view.contribution;


/**
 * Finds the current installation.
 */
public interface InstallationLookup {

    Installation getInstallation();
}
