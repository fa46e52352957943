/* Stand-in of the host program (not the host itself): the value factories of the plug-in API. */
package com.ur.host.program;


import com.ur.host.Values;
import com.ur.urcap.api.domain.ExpressionBuilder;
import com.ur.urcap.api.domain.PoseFactory;
import com.ur.urcap.api.domain.ValueFactoryProvider;
import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.value.expression.InvalidExpressionException;
import com.ur.urcap.api.domain.value.jointposition.JointPositionFactory;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;

/**
 * The value factories; expression builders append text and build an expression of it.
 */
public class HostValueFactoryProvider implements ValueFactoryProvider {

    @Override
    public ExpressionBuilder createExpressionBuilder() {
        return new Builder();
    }

    @Override
    public PoseFactory getPoseFactory() {
        return Values.poseFactory();
    }

    @Override
    public JointPositionFactory getJointPositionFactory() {
        return Values.jointPositionFactory();
    }

    @Override
    public SimpleValueFactory getSimpleValueFactory() {
        return Values.simpleValueFactory();
    }

    /**
     * Collects text; building an empty text is refused.
     */
    private static final class Builder implements ExpressionBuilder {
        private final StringBuilder text = new StringBuilder();

        @Override
        public ExpressionBuilder append(String part) {
            text.append(part);
            return this;
        }

        @Override
        public Expression build() throws InvalidExpressionException {
            // Only blank text throws here; the host's builder also throws for text that is not a
            // valid expression.
            if (text.toString().trim().isEmpty()) {
                throw new InvalidExpressionException("An expression cannot be empty");
            }
            return Values.expression(text.toString());
        }
    }
}
