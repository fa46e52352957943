/* Stand-in of the host program (not the host itself): gives the value converters of number fields. */
package com.ur.polyscope.valueobjects.converters;

import com.ur.host.values.MillimetreLengthConverter;

/**
 * Gives the converters number fields use.
 */
public final class UnitsValueConverterFactory {

    private static final UnitsValueConverter LENGTH = new MillimetreLengthConverter();

    private UnitsValueConverterFactory() {
    }

    /**
     * @return the converter between a length and the millimetres shown for it
     */
    public static UnitsValueConverter getLengthConverter() {
        return LENGTH;
    }
}
