/*
 * Describes one pallet program node for the rest of the program: it exposes the script variables
 * for the item count, reference point, separator point, layer number and layer count, along with
 * the patterns, layers, generated movement and the features for the reference and separator
 * points. It also takes the before and after action toggles, separator settings and position, item
 * counter resets and pattern changes through patternChanged.
 */
package com.ur.polyscope.pallet.impl.pallet;

import com.ur.polyscope.pallet.impl.generated.GeneratedMovement;
import com.ur.polyscope.pallet.impl.layers.Layers;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.urcap.api.domain.variable.Variable;

public interface Pallet {
    String getPalletFeatureName();

    Variable getCountVariable();

    Variable getReferencePointVariable();

    Variable getSeparatorPointVariable();

    Variable getLayerNumberVariable();

    Variable getLayerCountVariable();

    Patterns getPatterns();

    void setActionAfterSelected(boolean actionAfterSelected);

    double getObjectHeight();

    void resetItemCounter();

    void setActionBeforeSelected(boolean actionBeforeSelected);

    void setSeparatorsEnabled(boolean separatorsEnabled);

    void setSeparator(Position separatorPosition);

    Position getSeparator();

    boolean isPalletizing();

    Variable getHandleSeparatorVariable();

    void patternChanged(Pattern pattern);

    int getStartItemCount();

    PalletProgramFeature getSeparatorFeature();

    PalletProgramFeature getReferencePointFeature();

	GeneratedMovement getGeneratedMovement();

	String getComputePalletWaypointFunctionName();

	Layers getLayers();

}
