/* Stand-in of the host program (not the host itself): turns a text into robot script code. */
package com.ur.polyscope.scriptconverter;

/**
 * Turns a text into robot script code.
 */
public final class ScriptConverter {

    private ScriptConverter() {
    }

    /**
     * @param text     a script expression or name (such as a feature name or a pose literal)
     * @param asString true to write the text as a quoted script string literal
     * @return the text as script code: as it is (null gives an empty text), or quoted with
     *         backslash and double quote escaped when asString is true
     */
    public static String toScriptCode(String text, boolean asString) {
        String s = text == null ? "" : text;
        if (!asString) {
            return s;
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
