/* Stand-in of the host program (not the host itself): converter between a length and the millimetres shown for it. */
package com.ur.host.values;

import com.ur.polyscope.valueobjects.converters.UnitsValueConverter;
import com.ur.urcap.api.domain.value.simple.Length;

/**
 * Shows lengths in millimetres.
 */
public class MillimetreLengthConverter implements UnitsValueConverter {

    /**
     * @return a com.ur.polyscope.valueobjects.Length of the millimetres
     */
    @Override
    public Object fromDisplay(double displayValue) {
        return new LengthValue(displayValue, Length.Unit.MM);
    }

    /**
     * @return the length in millimetres (NaN for null)
     */
    @Override
    public double toDisplay(Object value) {
        return value == null ? Double.NaN : ((Length) value).getAs(Length.Unit.MM);
    }
}
