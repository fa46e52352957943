/* Stand-in of the host program (not the host itself): something with a registered name. */
package com.ur.polyscope.viewfacade.naming;


/**
 * Something whose name the naming service keeps.
 */
public interface NamedEntity {

    String getName();
}
