/* Stand-in of the host program (not the host itself): the base of the host's variables. */
package com.ur.urcap.domain.variable;


import com.ur.urcap.api.domain.variable.Variable;

/**
 * The base of every variable the host hands out: a display name and the name used in script.
 */
public abstract class AbstractVariable implements Variable {

    /**
     * @return the name the variable has in the robot script
     */
    public abstract String getScriptName();

    @Override
    public String toString() {
        return getDisplayName();
    }
}
