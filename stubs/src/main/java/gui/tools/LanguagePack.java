/* Stand-in of the host program (not the host itself): gives the host's texts. */
package gui.tools;

/**
 * Gives the host's texts, in plain English.
 */
public final class LanguagePack {

    private static final HostTextResource ENGLISH = () -> "A variable with this name already exists";

    private LanguagePack() {
    }

    public static HostTextResource getTextResource() {
        return ENGLISH;
    }
}
