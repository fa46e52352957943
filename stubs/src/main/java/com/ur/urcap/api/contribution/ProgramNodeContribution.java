/* Stand-in of the host program (not the host itself): the plug-in API's program node contribution. */
package com.ur.urcap.api.contribution;


import com.ur.urcap.api.domain.script.ScriptWriter;

/**
 * The logic of one plug-in program node: its view lifecycle, title, definedness and script.
 */
public interface ProgramNodeContribution {

    void openView();

    void closeView();

    String getTitle();

    boolean isDefined();

    void generateScript(ScriptWriter writer);
}
