/* Stand-in of the host program (not the host itself): the host's own texts. */
package gui.tools;

/**
 * The host's own texts (not the plug-in's).
 */
public interface HostTextResource {

    String variableNameAlreadyExists();
}
