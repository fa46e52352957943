/* Stand-in of the host program (not the host itself): the system settings. */
package com.ur.urcap.api.domain;


/**
 * The system settings.
 */
public interface SystemSettings {

    Localization getLocalization();
}
