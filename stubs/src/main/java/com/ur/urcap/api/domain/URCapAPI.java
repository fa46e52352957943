/* Stand-in of the host program (not the host itself): the plug-in API reached statically. */
package com.ur.urcap.api.domain;


/**
 * The plug-in API reached through {@link URCapAPIFacade}.
 */
public interface URCapAPI {

    ValueFactoryProvider getValueFactoryProvider();
}
