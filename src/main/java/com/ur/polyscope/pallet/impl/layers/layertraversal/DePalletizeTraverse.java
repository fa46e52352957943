/*
 * Works out depalletizing order and heights from a stack stored bottom-up in palletizing order.
 * Traversal index 0 is the top stored layer, so the methods map an index i to n-1-i before
 * counting layer heights and the separators that lie below it.
 */
package com.ur.polyscope.pallet.impl.layers.layertraversal;

import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pattern.Pattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class DePalletizeTraverse extends PalletLayersTraverse {

    public DePalletizeTraverse(Pallet pallet, List<Pattern> patternsWithIDs, boolean[] separators) {
        super(pallet, patternsWithIDs, separators);
    }


    @Override
    public List<Pattern> getOrderedPatterns() {
        ArrayList<Pattern> p = new ArrayList<>(patterns);
        Collections.reverse(p);
        return p;
    }

    @Override
    public boolean[] getOrderedSeparators() {
        boolean [] clone = separators.clone();
        ArrayUtils.reverse(clone);
        return clone;
    }

    /**
     * Maps a traversal index to a stored index. For example, with 3 layers, traversal index 0 maps
     * to stored index 2.
     */
    private int dePalletizeLayerIndex(int layerIndex) {
        return patterns.size() -1 - layerIndex;
    }


    @Override
    public double getDisplacementForSeparator(int layerIndex) {
        layerIndex = dePalletizeLayerIndex(layerIndex);
        int sepBeforeLayer = getSeparatorCountBeforeLayer(layerIndex);
        return (layerIndex + 1) * layerDisplacement + sepBeforeLayer * separatorDisplacement;
    }


    /**
     * With heights of 100, a separator height of 10 and separators [true,false,true], layer 0 maps
     * to stored layer 2, giving 200+10=210. The true top separator adds 10, for 220. The
     * separators array must be non-empty here.
     */
    @Override
    public double getStartDisplacement() {
        double displacementForLayer = getDisplacementForLayer(0);
        if (separators[separators.length -1]) {
            displacementForLayer += separatorDisplacement;
        }
        return displacementForLayer;
    }

    /**
     * Stored index times the layer height, plus the separators below it. Stored layer 1 with
     * [true,false,true] gives 100+10=110.
     */
    @Override
    public double getDisplacementForLayer(int layerIndex) {
        layerIndex = patterns.size() - 1 - layerIndex;
        int separatorCountBeforeLayer = getSeparatorCountBeforeLayer(layerIndex);
        return layerDisplacement * layerIndex + separatorCountBeforeLayer * separatorDisplacement;
    }

    private int getSeparatorCountBeforeLayer(int layerIndex) {
        int count = 0;
        for (int i = 0; i < layerIndex; i++) {
            count = separators[i] ? count + 1:count;
        }
        return count;
    }


    /**
     * Returns one plus the points of every stored layer above the mapped one. This is the 1-based
     * number of the first item picked from that traversal layer. With points [4,6,8], traversal
     * layer 1 (stored 1) gives 1+8=9.
     */
    @Override
    public int getItemCountForSeparatorOnLayer(int layerIndex) {
        layerIndex = dePalletizeLayerIndex(layerIndex);
        int count = 1;
        for (int i = layerIndex + 1; i <= patterns.size()-1; i++) {
            Pattern pattern = patterns.get(i);
            count += pattern.getPoints();
        }
        return count;
    }
}
