/* Stand-in of the host program (not the host itself): converts a displayed number into a unit. */
package com.ur.swing.units;

/**
 * Converts a number as the user typed it (in the display unit) into the converter's unit.
 */
public interface UnitConverter {

    /** The symbol of the converter's unit, such as "mm". */
    String getSymbol();

    /** The typed value expressed in the converter's unit. */
    double convert(double displayValue);
}
