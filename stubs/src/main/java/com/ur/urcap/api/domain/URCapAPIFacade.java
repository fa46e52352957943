/* Stand-in of the host program (not the host itself): the static access to the plug-in API. */
package com.ur.urcap.api.domain;


import com.ur.host.program.HostValueFactoryProvider;

/**
 * Static access to the plug-in API; it answers from the start, before any plug-in class loads.
 */
public final class URCapAPIFacade {

    private static final ValueFactoryProvider VALUE_FACTORY_PROVIDER = new HostValueFactoryProvider();

    private static final URCapAPI API = () -> VALUE_FACTORY_PROVIDER;

    private URCapAPIFacade() {
    }

    public static URCapAPI getURCapAPI() {
        return API;
    }
}
