/* Stand-in of the host program (not the host itself): the installation. */
package com.ur.host.installation;


import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;
import com.ur.view.contribution.Installation;
import com.ur.view.variables.domain.InstallationVariables;

import java.util.ArrayList;
import java.util.List;

/**
 * The installation: the Base and Tool features and one user plane, the installation variables,
 * the mounting tilt setting and the naming service.
 */
public class HostInstallation implements Installation {

    /** The plane feature's name. */
    public static final String PLANE_NAME = "Plane_1";

    private final HostNamingService namingService = new HostNamingService();

    private final HostInstallationVariables variables = new HostInstallationVariables();

    private final HostFeature base;

    private final HostFeature tool;

    private final HostFeature plane;

    private final HostFeatureWrapService featureWrapService;

    private double mountingTiltAngle;

    public HostInstallation() {
        base = new HostFeature("Joint_0_name", "Base", Pose6dTransformUtils.getTransform3D(new Pose6d()));
        tool = new HostToolFeature("Joint_6_name", "Tool");
        plane = new HostFeature(PLANE_NAME, PLANE_NAME,
                Pose6dTransformUtils.getTransform3D(new Pose6d(new double[] {0.4, -0.2, 0.05, 0.0, 0.0, 0.5})));
        namingService.registerNamedEntity(base);
        namingService.registerNamedEntity(tool);
        namingService.registerNamedEntity(plane);
        featureWrapService = new HostFeatureWrapService(base);
    }

    @Override
    public Object getComponent(Class<?> componentType) {
        if (componentType == InstallationVariables.class) {
            return variables;
        }
        return componentType.isInstance(this) ? this : null;
    }

    public HostNamingService getNamingService() {
        return namingService;
    }

    public HostInstallationVariables getVariables() {
        return variables;
    }

    public HostFeature getBase() {
        return base;
    }

    public HostFeature getTool() {
        return tool;
    }

    /**
     * @return the user features (not Base and Tool)
     */
    public List<HostFeature> getUserFeatures() {
        List<HostFeature> features = new ArrayList<>();
        features.add(plane);
        return features;
    }

    /**
     * @return every feature: Base, Tool and the user features
     */
    public List<HostFeature> getFeatures() {
        List<HostFeature> features = new ArrayList<>();
        features.add(base);
        features.add(tool);
        features.addAll(getUserFeatures());
        return features;
    }

    public HostFeatureWrapService getFeatureWrapService() {
        return featureWrapService;
    }

    /**
     * @return the robot's mounting tilt in radians, 0 unless set
     */
    public double getMountingTiltAngle() {
        return mountingTiltAngle;
    }

    public void setMountingTiltAngle(double mountingTiltAngle) {
        this.mountingTiltAngle = mountingTiltAngle;
    }
}
