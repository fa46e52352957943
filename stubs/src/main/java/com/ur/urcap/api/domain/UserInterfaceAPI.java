/* Stand-in of the host program (not the host itself): the user interface part of the plug-in API. */
package com.ur.urcap.api.domain;


/**
 * The user interface part of the plug-in API.
 */
public interface UserInterfaceAPI {

    UserInteraction getUserInteraction();
}
