/* Stand-in of the host program (not the host itself): the system part of the plug-in API. */
package com.ur.urcap.api.domain;


/**
 * The system part of the plug-in API.
 */
public interface SystemAPI {

    SystemSettings getSystemSettings();
}
