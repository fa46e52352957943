/* Stand-in of the host program (not the host itself): the context a node is created in. */
package com.ur.urcap.api.contribution.program;


/**
 * The context a node is created in.
 */
public interface CreationContext {
}
