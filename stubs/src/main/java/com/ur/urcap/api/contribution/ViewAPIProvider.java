/* Stand-in of the host program (not the host itself): what a node view may use of the host. */
package com.ur.urcap.api.contribution;


import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;

/**
 * The host parts a node view may use.
 */
public interface ViewAPIProvider {

    SystemAPI getSystemAPI();

    UserInterfaceAPI getUserInterfaceAPI();
}
