/* Stand-in of the host program (not the host itself): a node's typed key-value store. */
package com.ur.urcap.api.domain.data;


import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.variable.Variable;

/**
 * A node's typed key-value store: get returns the stored value when the key is set, else the
 * given default.
 */
public interface DataModel {

    boolean isSet(String key);

    void remove(String key);

    boolean get(String key, boolean defaultValue);

    int get(String key, int defaultValue);

    String get(String key, String defaultValue);

    boolean[] get(String key, boolean[] defaultValue);

    int[] get(String key, int[] defaultValue);

    double[] get(String key, double[] defaultValue);

    String[] get(String key, String[] defaultValue);

    Pose get(String key, Pose defaultValue);

    JointPositions get(String key, JointPositions defaultValue);

    Length get(String key, Length defaultValue);

    Variable get(String key, Variable defaultValue);

    void set(String key, boolean value);

    void set(String key, int value);

    void set(String key, String value);

    void set(String key, boolean[] value);

    void set(String key, int[] value);

    void set(String key, double[] value);

    void set(String key, String[] value);

    void set(String key, Pose value);

    void set(String key, JointPositions value);

    void set(String key, Length value);

    void set(String key, Variable value);
}
