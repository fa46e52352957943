/*
 * Base for computing the height of each layer and separator, and item positions, for a layer stack
 * in either palletizing or depalletizing order. Subclasses define the order. separators[i] marks a
 * separator on top of stored layer i, and heights come from the pallet's object height and
 * separator height.
 */
package com.ur.polyscope.pallet.impl.layers.layertraversal;

import com.ur.lang.adt.Pair;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pattern.Pattern;

import java.util.List;

public abstract class PalletLayersTraverse {
    protected final double layerDisplacement;
    protected final double separatorDisplacement;
    protected final List<Pattern> patterns;
    protected final boolean [] separators;

    protected Pallet pallet;

    /**
     * Keeps the given list and array as they are. Both use stored order, one entry per layer.
     */
    PalletLayersTraverse(Pallet pallet, List<Pattern> patternsWithIDs, boolean [] separators){
        this.pallet = pallet;
        layerDisplacement = pallet.getObjectHeight();
        separatorDisplacement = pallet.getPatterns().getSeparatorHeight();

        this.patterns = patternsWithIDs;
        this.separators = separators;
    }

    public static PalletLayersTraverse createPalletLayersTraverse(boolean isPalletizing, Pallet pallet, List<Pattern> patternsWithIDs, boolean [] separators) {
        if (isPalletizing) {
            return new PalletizeTraverse(pallet, patternsWithIDs, separators);
        } else {
            return new DePalletizeTraverse(pallet, patternsWithIDs, separators);
        }
    }

    public abstract List<Pattern> getOrderedPatterns();
    public abstract boolean [] getOrderedSeparators();
    public abstract double getDisplacementForSeparator(int layerIndex);
    public abstract double getStartDisplacement();
    public abstract double getDisplacementForLayer(int layerIndex);
    public abstract  int getItemCountForSeparatorOnLayer(int layerIndex);

    /**
     * Returns the first layer in traversal order whose running point total reaches the 1-based
     * item number. With ordered points [4,6,8], item 5 passes 4 and stops at 10, giving (1, second
     * pattern). Item 0 or below gives layer 0.
     */
    public Pair<Integer, Pattern> getLayerForItem(int item) {
        List<Pattern> orderedPatterns = getOrderedPatterns();
        int count = 0;
        for (int i = 0; i < orderedPatterns.size(); i++) {
            Pattern p = orderedPatterns.get(i);
            count += p.getPoints();
            if (item <= count) {
                return new Pair<>(i, p);
            }
        }
        // An item beyond the total point count falls back to layer 0 and the first ordered
        // pattern.
        return new Pair<>(0, orderedPatterns.get(0));

    }
}
