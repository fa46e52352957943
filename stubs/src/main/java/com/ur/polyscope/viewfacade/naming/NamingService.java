/* Stand-in of the host program (not the host itself): keeps names unique. */
package com.ur.polyscope.viewfacade.naming;


import java.util.List;

/**
 * Registers named entities by name and kind, so names can be kept unique.
 */
public interface NamingService {

    void registerNamedEntity(NamedEntity entity);

    void deregisterNamedEntity(NamedEntity entity);

    /**
     * @return true when a registered entity of the given kind (class or subclass) has the name
     */
    boolean isNameUsed(Class<?> kind, String name);

    /**
     * @return the name, or the name with its trailing number raised, so it is unused for the kind
     */
    String makeUniqueName(Class<?> kind, String name);

    List<NamedEntity> getEntitiesWithName(String name);

    /**
     * Moves a registered entity from its old name to a new one.
     */
    void updateName(NamedEntity entity, String oldName, String newName);
}
