/* Stand-in of the host program (not the host itself): gives a node view its contribution. */
package com.ur.urcap.api.contribution;


/**
 * Gives a node view the contribution it belongs to.
 *
 * @param <T> the contribution type
 */
public interface ContributionProvider<T> {

    T get();
}
