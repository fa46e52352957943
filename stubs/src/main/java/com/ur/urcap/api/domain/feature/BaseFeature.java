/* Stand-in of the host program (not the host itself): the plug-in API's base feature. */
package com.ur.urcap.api.domain.feature;


/**
 * The robot base feature.
 */
public interface BaseFeature extends Feature {
}
