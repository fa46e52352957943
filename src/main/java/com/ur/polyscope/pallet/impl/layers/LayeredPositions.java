/*
 * Shifts positions along the pallet's own Z axis by a given layer displacement. The shared helper
 * turns the pallet transform's rotation into a direction vector and scales it by the displacement
 * times 0.001. The displace methods add that vector to the given tuples in place and return the
 * same objects.
 */
package com.ur.polyscope.pallet.impl.layers;

import com.ur.polyscope.visualizer.geom.GeomFeature;

import java.util.Iterator;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class LayeredPositions {

	/**
	 * Each vector in the set is changed in place, and the same set is returned, not a copy.
	 */
	static Set<Vector3d> displacePoses(Set<Vector3d> positionsAsVector3d, double displacementForLayer, GeomFeature palletGeomFeature) {
		Vector3d translationVector = createTranslationVector(displacementForLayer, palletGeomFeature);
		for (Iterator<Vector3d> it = positionsAsVector3d.iterator(); it.hasNext();) {
			Vector3d vector3d = it.next();
			vector3d.add(translationVector);
		}
		return positionsAsVector3d;
	}

	static Tuple3d displacePose(Tuple3d toolPosition, double displacement, GeomFeature palletGeomFeature) {
		Vector3d translationVector = createTranslationVector(displacement, palletGeomFeature);
		// The tuple passed in is changed in place and returned.
		toolPosition.add(translationVector);
		return toolPosition;
	}

	private static Vector3d createTranslationVector(double displacement, GeomFeature palletGeomFeature) {
		Transform3D transform3d = palletGeomFeature.getTransform();
		Vector3d zeroVector = new Vector3d(0, 0, 0);
		// Clearing the translation leaves only the transform's rotation (and any scale), so the
		// result is a direction and not a point.
		transform3d.setTranslation(zeroVector);

		Transform3D translation = new Transform3D();
		translation.setTranslation(new Vector3d(0, 0, 1));

		// Multiplying by a pure (0,0,1) translation makes the combined translation equal to the
		// rotated unit Z axis, which get() then reads out.
		transform3d.mul(translation);
		Vector3d translationVector = new Vector3d();
		transform3d.get(translationVector);
		// Example: an identity pallet rotation with displacement 150 gives (0, 0, 0.15). A
		// negative displacement points the vector the other way along the pallet's Z axis.
		translationVector.scale((displacement * .001));
		return translationVector;
	}
}
