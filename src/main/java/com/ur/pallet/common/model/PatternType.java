package com.ur.pallet.common.model;

/**
 * The kinds of item patterns a pallet layer can use, with the number of positions the user
 * teaches when the pattern is created.
 */
public enum PatternType {
    /** Items evenly spaced between two taught end points. */
    LINE(2),
    /** Items in rows and columns spanned by four taught corners. */
    GRID(4),
    /** Freely placed items; starts with the first item and the user adds more. */
    IRREGULAR(1),
    /** A sheet laid between layers, taught at one position. */
    SEPARATOR(1);

    /**
     * For example, GRID starts with 4 positions, one per taught corner, and IRREGULAR with 1.
     */
    private final int numInitialPositions;

    PatternType(int numInitialPositions) {
        this.numInitialPositions = numInitialPositions;
    }

    /**
     * @return how many positions a new pattern of this type starts with
     */
    public int getNumInitialPositions() {
        return numInitialPositions;
    }
}
