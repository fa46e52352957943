/*
 * Picks the illustration icon for a pattern type and, for lines and grids, for the index of the
 * point being shown. LINE indexes 0–1 map to the two endpoint icons and GRID indexes 0–3 map to
 * the four corner icons. IRREGULAR and SEPARATOR ignore the index and return one fixed icon each.
 * Any other type or an out-of-range index yields null, and every hit reloads its image through
 * PalletImageResource.
 */
package com.ur.polyscope.pallet.impl.util;

import com.ur.pallet.common.model.PatternType;

import javax.swing.ImageIcon;

/**
 * Maps pattern types and point indices to their illustration icons.
 */
public class PatternIconResource {

    /**
     * Indexes are zero-based while the icon accessors count from 1. Example: (GRID, 2) goes to
     * getGridIcon and returns gridCorner3, while (LINE, 2) matches no case and returns null.
     */
    public static ImageIcon getPatternImageIcon(PatternType patternType, int index) {
        ImageIcon illustrationIcon = null;
        switch (patternType) {
            case LINE:
                illustrationIcon = getLineIcon(index);
                break;
            case GRID:
                illustrationIcon = getGridIcon(index);
                break;
            case IRREGULAR:
                illustrationIcon = PalletImageResource.irregular();
                break;
            case SEPARATOR:
                illustrationIcon = PalletImageResource.separator();
                break;
            // Any enum constant not listed above falls through to a null result.
            default:
                break;
        }
        return illustrationIcon;
    }

    private static ImageIcon getGridIcon(int index) {
        ImageIcon illustrationIcon = null;
        switch (index) {
            case 0:
                illustrationIcon = PalletImageResource.gridCorner1();
                break;
            case 1:
                illustrationIcon = PalletImageResource.gridCorner2();
                break;
            case 2:
                illustrationIcon = PalletImageResource.gridCorner3();
                break;
            case 3:
                illustrationIcon = PalletImageResource.gridCorner4();
                break;
            // A negative index or one above 3 returns null.
            default:
                break;
        }
        return illustrationIcon;
    }

    private static ImageIcon getLineIcon(int index) {
        ImageIcon illustrationIcon = null;
        switch (index) {
            case 0:
                illustrationIcon = PalletImageResource.lineEndPoint1();
                break;
            case 1:
                illustrationIcon = PalletImageResource.lineEndPoint2();
                break;
            // Lines have only two endpoint icons, so index 2 or higher, or a negative index,
            // returns null.
            default:
                break;
        }
        return illustrationIcon;
    }
}
