/* Stand-in of the host program (not the host itself): the host's internal API for built-in plug-ins. */
package com.ur.view.contribution;


import com.ur.polyscope.geomfeature.ProgramFeature;
import com.ur.polyscope.geomfeature.urcaps.FeatureWrapService;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsFactory;
import com.ur.polyscope.viewfacade.naming.NamingService;
import com.ur.polyscope.visualizer.RobotCanvas3DFactory;
import com.ur.swing.TooltipFactory;
import com.ur.swing.WidgetFactory;
import com.ur.urcap.api.domain.PoseFactory;

import gui.tools.URDialogCreator;

/**
 * The host's internal services, for plug-ins that ship with the host.
 */
public interface InternalAPI {

    FeatureWrapService getFeatureWrapService();

    KinematicsFactory getKinematicsFactory();

    NamingService getNamingService();

    RobotCanvas3DFactory getRobotCanvas3DFactory();

    TooltipFactory getTooltipFactory();

    WidgetFactory getWidgetFactory();

    PoseFactory getPoseFactory();

    CalibrationRecipe getCalibrationRecipe();

    InstallationLookup getInstallationLookup();

    ProgramReferenceService getProgramReferenceService();

    SetupFeatureContainerNode getSetupFeatureContainerNode();

    ValidationStrategyProvider getValidationStrategyProvider();

    URDialogCreator getUrDialogCreator();

    /**
     * Registers a feature of the program and a variable whose script name is the feature's name.
     */
    void addProgramFeature(ProgramFeature feature);
}
