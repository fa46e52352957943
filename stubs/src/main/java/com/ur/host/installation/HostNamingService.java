/* Stand-in of the host program (not the host itself): the naming service. */
package com.ur.host.installation;


import com.ur.polyscope.viewfacade.naming.NamedEntity;
import com.ur.polyscope.viewfacade.naming.NamingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers named entities under their names; an entity's kind is its class.
 */
public class HostNamingService implements NamingService {

    private static final Pattern TRAILING_NUMBER = Pattern.compile("^(.*?)(\\d+)$");

    private final Map<NamedEntity, String> names = new LinkedHashMap<>();

    /**
     * The next candidate for a used name: its trailing number raised ("Pallet_1" gives
     * "Pallet_2"), or "_1" appended when it has none ("Approach" gives "Approach_1").
     */
    public static String nextName(String name) {
        Matcher matcher = TRAILING_NUMBER.matcher(name);
        if (matcher.matches()) {
            return matcher.group(1) + (Long.parseLong(matcher.group(2)) + 1);
        }
        return name + "_1";
    }

    @Override
    public void registerNamedEntity(NamedEntity entity) {
        names.put(entity, entity.getName());
    }

    @Override
    public void deregisterNamedEntity(NamedEntity entity) {
        if (entity != null) {
            names.remove(entity);
        }
    }

    /**
     * @return true when the entity is registered
     */
    public boolean isRegistered(NamedEntity entity) {
        return names.containsKey(entity);
    }

    @Override
    public boolean isNameUsed(Class<?> kind, String name) {
        for (Map.Entry<NamedEntity, String> entry : names.entrySet()) {
            if (entry.getValue().equals(name) && kind.isInstance(entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String makeUniqueName(Class<?> kind, String name) {
        String candidate = name;
        while (isNameUsed(kind, candidate)) {
            candidate = nextName(candidate);
        }
        return candidate;
    }

    @Override
    public List<NamedEntity> getEntitiesWithName(String name) {
        List<NamedEntity> result = new ArrayList<>();
        for (Map.Entry<NamedEntity, String> entry : names.entrySet()) {
            if (entry.getValue().equals(name)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    @Override
    public void updateName(NamedEntity entity, String oldName, String newName) {
        if (entity != null && names.containsKey(entity)) {
            names.put(entity, newName);
        }
    }
}
