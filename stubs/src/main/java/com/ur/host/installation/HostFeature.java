/* Stand-in of the host program (not the host itself): a feature of the installation. */
package com.ur.host.installation;


import com.ur.polyscope.visualizer.geom.GeomFeature;

import javax.media.j3d.Transform3D;

/**
 * A feature of the installation with a fixed pose in the robot base.
 */
public class HostFeature extends GeomFeature {

    private final String apiName;

    /**
     * @param name      the feature's own name (used in script)
     * @param apiName   the name the plug-in API shows
     * @param transform the feature's pose in the robot base
     */
    public HostFeature(String name, String apiName, Transform3D transform) {
        setName(name);
        setNewTransform(transform);
        this.apiName = apiName;
    }

    /**
     * @return the name the plug-in API shows for the feature
     */
    public String getApiName() {
        return apiName;
    }

    @Override
    public boolean isFirstLevelFeature() {
        return true;
    }
}
