/* Stand-in of the host program (not the host itself): how a node service configures its nodes. */
package com.ur.urcap.api.contribution.program;


/**
 * Set by a node service once, when the host starts it.
 */
public interface ContributionConfiguration {

    void setChildrenAllowed(boolean childrenAllowed);

    void setUserInsertable(boolean userInsertable);

    void setDisplayOrderId(double displayOrderId);
}
