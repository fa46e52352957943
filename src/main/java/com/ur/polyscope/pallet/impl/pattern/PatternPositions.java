/*
 * Static helpers that turn taught positions, keyed from 0, into sets of tool-position vectors for
 * irregular, line and grid patterns. Results are HashSets, so point order is not kept and
 * identical points merge into one.
 */
package com.ur.polyscope.pallet.impl.pattern;

import com.ur.polyscope.pallet.impl.position.Position;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class PatternPositions {

	private PatternPositions() {
		// NOP
	}

	static Set<Vector3d> getIrregularPositionsAsVector3dSet(final Map<Integer, Position> teachedPositions) {
		final Set<Vector3d> vector3ds = new HashSet<>();
		// Map keys are ignored here; each taught tool position becomes one point as it is.
		for (final Position pos : teachedPositions.values()) {
			final Point3d toolPosition = pos.getActualToolPosition();
			vector3ds.add(new Vector3d(toolPosition));
		}
		return vector3ds;
	}
	
	/**
	 * Keys 0 and 1 are the line's end points, and count points are spaced evenly between them; for
	 * count 3 from x=0 to x=10, the x values are 0, 5 and 10.
	 */
	static Set<Vector3d> getLinePositionsAsVector3dSet(final Map<Integer, Position> teachedPositions, final int count) {
		final Set<Vector3d> vector3ds = new HashSet<>();
		final Point3d p3d1 = teachedPositions.get(0).getActualToolPosition();
		final Point3d p3d2 = teachedPositions.get(1).getActualToolPosition();
		
		for (int i = 0; i < count; i++) 	{
			vector3ds.add(new Vector3d(
					p3d1.x + (p3d2.x - p3d1.x) * i / (count - 1),
					p3d1.y + (p3d2.y - p3d1.y) * i / (count - 1),
					p3d1.z + (p3d2.z - p3d1.z) * i / (count - 1)
					));
		}
		return vector3ds;		
	}
	
	/**
	 * Keys 0 and 1 span one edge and keys 3 and 2 span the opposite edge, each sampled at yCount
	 * steps; xCount steps then run between those two edges. j=0,i=0 gives key 0, j=0,i=yCount-1
	 * gives key 1, and the far corners give keys 2 and 3.
	 */
	static Set<Vector3d> getGridPositionsAsVector3dSet(final Map<Integer, Position> teachedPositions, final int xCount, final int yCount)
	{	
		final Set<Vector3d> vector3ds = new HashSet<>();
		final Position p1 = teachedPositions.get(0);
		final Position p2 = teachedPositions.get(1);
		final Position p3 = teachedPositions.get(2);
		final Position p4 = teachedPositions.get(3);
		
		// Bilinear interpolation between the four taught corner positions
		for (int j = 0; j < xCount; j++) {
			for (int i = 0; i < yCount; i++) {
				// Fresh copies are needed on every pass because sub, scale and add change the
				// vector in place.
				final Vector3d v11 = new Vector3d(p1.getActualToolPosition());
				final Vector3d v21 = new Vector3d(p2.getActualToolPosition());
				final Vector3d v12 = new Vector3d(p4.getActualToolPosition());
				final Vector3d v22 = new Vector3d(p3.getActualToolPosition());
				final double yfrac = ((double) i) / (yCount - 1);
				final double xfrac = ((double) j) / (xCount - 1);

				v21.sub(v11);
				v21.scale(yfrac);
				v21.add(v11);

				v22.sub(v12);
				v22.scale(yfrac);
				v22.add(v12);

				// v22 is reused to blend between the two edge points by xfrac, and it becomes the
				// stored grid point.
				v22.sub(v21);
				v22.scale(xfrac);
				v22.add(v21);
				vector3ds.add(v22);
			}
		}
		return vector3ds;
	}
}
