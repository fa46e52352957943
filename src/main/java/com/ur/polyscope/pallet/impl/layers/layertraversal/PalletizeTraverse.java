/*
 * Traverses the stack in stored bottom-up order, so the patterns and separators are returned as
 * stored. Each height adds the full layers below it and the separators on top of those layers.
 */
package com.ur.polyscope.pallet.impl.layers.layertraversal;

import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pattern.Pattern;

import java.util.List;

public class PalletizeTraverse extends PalletLayersTraverse {
    public PalletizeTraverse(Pallet pallet, List<Pattern> patternsWithIDs, boolean[] separators) {
        super(pallet, patternsWithIDs, separators);
    }

    @Override
    public List<Pattern> getOrderedPatterns() {
        return patterns;
    }

    @Override
    public boolean[] getOrderedSeparators() {
        return separators;
    }

    /**
     * Top of the given layer plus the separators below it. With a height of 100, a separator
     * height of 10 and [true,false,true], layer 1 gives 2*100+1*10=210.
     */
    @Override
    public double getDisplacementForSeparator(int layerIndex) {
        int sepBeforeLayer = getSeparatorCountBeforeLayer(layerIndex);
        return (layerIndex + 1) * layerDisplacement + sepBeforeLayer * separatorDisplacement;
    }


    @Override
    public double getStartDisplacement() {
        return getDisplacementForLayer(0);
    }

    @Override
    public double getDisplacementForLayer(int layerIndex) {
        int separatorCountBeforeLayer = getSeparatorCountBeforeLayer(layerIndex);
        return layerDisplacement * layerIndex + separatorCountBeforeLayer * separatorDisplacement;
    }

    private int getSeparatorCountBeforeLayer(int layerIndex) {
        int count = 0;
        for (int i = 0; i < layerIndex; i++) {
            count = separators[i] ? count + 1 : count;
        }
        return count;
    }

    /**
     * Running point total up to and including the given layer, which is the number of the last
     * item placed on it. With points [4,6,8], layer 1 gives 10.
     */
    @Override
    public int getItemCountForSeparatorOnLayer(int layer) {
        int count = 0;
        for (int i = 0; i <= layer; i++) {
            Pattern pattern = patterns.get(i);
            count += pattern.getPoints();
        }
        return count;
    }
}
