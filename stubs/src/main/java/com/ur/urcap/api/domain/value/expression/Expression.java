/* Stand-in of the host program (not the host itself): the plug-in API's script expression value. */
package com.ur.urcap.api.domain.value.expression;

/**
 * A script expression; its toString() is the expression text.
 */
public interface Expression {
}
