package com.ur.polyscope.pallet.impl.pattern;

import com.ur.pallet.common.model.NamedUUID;
import com.ur.pallet.common.model.PatternType;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.List;
import java.util.Set;

import javax.vecmath.Vector3d;

/**
 * The Interface Pattern.
 */
public interface Pattern extends NamedUUID
{
	
	/**
	 * Do generate script.
	 *
	 * @param writer the writer
	 * @param layerCountVariableScriptName the layer count variable script name
	 * @param countVariableScriptName the count variable script name
	 * @param referencePointName the reference point name
	 */
	void doGenerateScript(final ScriptWriter writer, final String layerCountVariableScriptName, final String countVariableScriptName, final String referencePointName);
	
	/**
	 * Sets the pattern type.
	 *
	 * @param patternType the new pattern type
	 */
	void setPatternType(final PatternType patternType);
	
	/**
	 * Gets the pattern type.
	 *
	 * @return the pattern type
	 */
	PatternType getPatternType();
	
	
	/**
	 * Gets the positions.
	 *
	 * @return the positions
	 */
	List<Position> getPositions();
	
	/**
	 * Delete position.
	 *
	 * @param uuid the uuid
	 */
	void deletePosition(final NamedUUID uuid);
	
	/**
	 * Gets the patterns implementation.
	 *
	 * @return the patterns implementation
	 */
	Patterns getPatterns();
	
	/**
	 * Get the number of points needed to define this pattern.
	 *
	 * @return the int.
	 */
	int getPoints();
	
	/**
	 * Checks if the pattern has been defined.
	 *
	 * @return true, if is defined.
	 */
	boolean isDefined();
	
	/**
	 * Copies the state of the given pattern into this one; the argument is read, not changed by
	 * contract.
	 */
	void duplicate(final Pattern pattern);
	
	/**
	 * Column count of the pattern; with rows and objects it sizes the generated position set.
	 */
	int getColumns();
	
	int getRows();
	
	/**
	 * Number of objects placed, used as the point count for a line pattern.
	 */
	int getObjects();
	
	/**
	 * Returns a set, so two positions that land on the same coordinates collapse into one entry.
	 */
	Set<Vector3d> getPositionsAsVector3d ();
}
