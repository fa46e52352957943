/* Stand-in of the host program (not the host itself): the value factories. */
package com.ur.urcap.api.domain;


import com.ur.urcap.api.domain.value.jointposition.JointPositionFactory;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;

/**
 * The factories of values and expressions.
 */
public interface ValueFactoryProvider {

    ExpressionBuilder createExpressionBuilder();

    PoseFactory getPoseFactory();

    JointPositionFactory getJointPositionFactory();

    SimpleValueFactory getSimpleValueFactory();
}
