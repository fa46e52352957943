/* Stand-in of the host program (not the host itself): the language setting. */
package com.ur.urcap.api.domain;


import java.util.Locale;

/**
 * The language setting.
 */
public interface Localization {

    Locale getLocale();
}
