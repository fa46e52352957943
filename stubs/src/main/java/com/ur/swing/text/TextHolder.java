/* Stand-in of the host program (not the host itself): a text a picker reads and writes. */
package com.ur.swing.text;

/**
 * Holds a text that a text picker shows and replaces.
 */
public interface TextHolder {

    String getText();

    void setText(String text);
}
