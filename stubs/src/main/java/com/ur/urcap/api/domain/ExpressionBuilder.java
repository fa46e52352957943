/* Stand-in of the host program (not the host itself): builds script expressions. */
package com.ur.urcap.api.domain;


import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.value.expression.InvalidExpressionException;

/**
 * Builds an expression from appended text.
 */
public interface ExpressionBuilder {

    ExpressionBuilder append(String text);

    Expression build() throws InvalidExpressionException;
}
