/* Stand-in of the host program (not the host itself): a node's data model. */
package com.ur.host.program;


import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.variable.Variable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A typed key-value store. A get returns the stored value when the key holds a value of the asked
 * type, else the default. Setting null removes the key. Arrays are copied in and out.
 */
public class HostDataModel implements DataModel {

    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean isSet(String key) {
        return values.containsKey(key);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    /**
     * @return the keys that are set
     */
    public Set<String> getKeys() {
        return values.keySet();
    }

    /**
     * @return the variables the model holds
     */
    public List<Variable> getVariables() {
        List<Variable> result = new ArrayList<>();
        for (Object value : values.values()) {
            if (value instanceof Variable) {
                result.add((Variable) value);
            }
        }
        return result;
    }

    /**
     * @return a new model with the same keys and values (arrays copied)
     */
    public HostDataModel copy() {
        HostDataModel copy = new HostDataModel();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            copy.values.put(entry.getKey(), copyOf(entry.getValue()));
        }
        return copy;
    }

    private static Object copyOf(Object value) {
        if (value instanceof boolean[]) {
            return ((boolean[]) value).clone();
        } else if (value instanceof int[]) {
            return ((int[]) value).clone();
        } else if (value instanceof double[]) {
            return ((double[]) value).clone();
        } else if (value instanceof String[]) {
            return ((String[]) value).clone();
        }
        return value;
    }

    /**
     * No key check is made here, so a null or empty key is looked up like any other. The URCap
     * API's DataModel throws IllegalArgumentException for a null or empty key.
     */
    private <T> T read(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(copyOf(value)) : defaultValue;
    }

    /**
     * A null or empty key is accepted and stored here, since the map permits a null key. The URCap
     * API's DataModel rejects such a key with IllegalArgumentException.
     */
    private void write(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, copyOf(value));
        }
    }

    @Override
    public boolean get(String key, boolean defaultValue) {
        return read(key, Boolean.class, defaultValue);
    }

    @Override
    public int get(String key, int defaultValue) {
        return read(key, Integer.class, defaultValue);
    }

    @Override
    public String get(String key, String defaultValue) {
        return read(key, String.class, defaultValue);
    }

    @Override
    public boolean[] get(String key, boolean[] defaultValue) {
        return read(key, boolean[].class, defaultValue);
    }

    @Override
    public int[] get(String key, int[] defaultValue) {
        return read(key, int[].class, defaultValue);
    }

    @Override
    public double[] get(String key, double[] defaultValue) {
        return read(key, double[].class, defaultValue);
    }

    @Override
    public String[] get(String key, String[] defaultValue) {
        return read(key, String[].class, defaultValue);
    }

    @Override
    public Pose get(String key, Pose defaultValue) {
        return read(key, Pose.class, defaultValue);
    }

    @Override
    public JointPositions get(String key, JointPositions defaultValue) {
        return read(key, JointPositions.class, defaultValue);
    }

    @Override
    public Length get(String key, Length defaultValue) {
        return read(key, Length.class, defaultValue);
    }

    @Override
    public Variable get(String key, Variable defaultValue) {
        return read(key, Variable.class, defaultValue);
    }

    @Override
    public void set(String key, boolean value) {
        write(key, value);
    }

    @Override
    public void set(String key, int value) {
        write(key, value);
    }

    @Override
    public void set(String key, String value) {
        write(key, value);
    }

    @Override
    public void set(String key, boolean[] value) {
        write(key, value);
    }

    @Override
    public void set(String key, int[] value) {
        write(key, value);
    }

    @Override
    public void set(String key, double[] value) {
        write(key, value);
    }

    @Override
    public void set(String key, String[] value) {
        write(key, value);
    }

    @Override
    public void set(String key, Pose value) {
        write(key, value);
    }

    @Override
    public void set(String key, JointPositions value) {
        write(key, value);
    }

    @Override
    public void set(String key, Length value) {
        write(key, value);
    }

    @Override
    public void set(String key, Variable value) {
        if (value instanceof HostGlobalVariable) {
            ((HostGlobalVariable) value).adopt();
        }
        write(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
