/* Stand-in of the host program (not the host itself): converter between a value and the number shown for it. */
package com.ur.polyscope.valueobjects.converters;

/**
 * Converts between a value object and the number a field shows for it.
 */
public interface UnitsValueConverter {

    /**
     * @return the value for the shown number
     */
    Object fromDisplay(double displayValue);

    /**
     * @return the number shown for the value
     */
    double toDisplay(Object value);
}
