/* Stand-in of the host program (not the host itself): the host's script expression value. */
package com.ur.host.values;

import com.ur.urcap.api.domain.value.expression.Expression;

/**
 * A script expression; toString() is its text.
 */
public final class ExpressionValue implements Expression {

    private final String text;

    public ExpressionValue(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExpressionValue && text.equals(((ExpressionValue) o).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
