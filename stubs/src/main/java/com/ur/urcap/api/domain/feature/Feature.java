/* Stand-in of the host program (not the host itself): the plug-in API's feature. */
package com.ur.urcap.api.domain.feature;


/**
 * A feature (a coordinate frame) as the plug-in API shows it.
 */
public interface Feature {

    String getName();

    boolean isDefined();
}
