/* Stand-in of the host program (not the host itself): a node service that is given the host's internal API. */
package com.ur.view.contribution;


/**
 * A node service the host gives its internal API to.
 */
public interface InternalContribution {

    void setInternalAPI(InternalAPI internalAPI);
}
