/* Stand-in of the host program (not the host itself): the installation's feature setup. */
package com.ur.view.contribution;


/**
 * The installation's feature setup.
 */
public interface SetupFeatureContainerNode {

    WorldTransform getWorldTransform();
}
