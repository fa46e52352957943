/* Stand-in of the host program (not the host itself): what a node contribution may use of the host. */
package com.ur.urcap.api.contribution.program;


import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;

/**
 * The host parts a node contribution may use.
 */
public interface ProgramAPIProvider {

    ProgramAPI getProgramAPI();

    SystemAPI getSystemAPI();

    UserInterfaceAPI getUserInterfaceAPI();
}
