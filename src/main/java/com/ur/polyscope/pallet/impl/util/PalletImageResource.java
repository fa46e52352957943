/*
 * Loads images bundled under /images on the classpath and hands them out as Swing icons, with one
 * static accessor per file. Each call reads and decodes the file again; nothing is cached, so
 * repeated calls return distinct icon objects. An IOException is logged and turned into a null
 * return, so callers have to cope with a missing icon.
 */
package com.ur.polyscope.pallet.impl.util;

import com.ur.util.logging.Log;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * This class holds all our images and icons as static functions.
 */
public class PalletImageResource {
    /**
     * Private constructor keeps this a static-only holder.
     */
    private PalletImageResource() {
    }

    /**
     * @param fileName Name of the file to load
     * @return The ImageIcon with given file name
     */
    private static ImageIcon getImage(String fileName) {
        URL resource;
        try {
            // The leading slash makes the path absolute from the classpath root rather than
            // relative to this class's package.
            resource = PalletImageResource.class.getResource("/images/" + fileName);
            // ImageIO decodes the file fully here, so the ImageIcon below wraps an image that is
            // already loaded.
            BufferedImage image = ImageIO.read(resource);
            return new ImageIcon(image);
        } catch (IOException e) {
            // Only IOException is caught; the message carries the file name, and null goes back to
            // the accessor's caller.
            Log.error("Unable to load image " + fileName, e);
            return null;
        }
    }

    // Pattern icons
    static ImageIcon lineEndPoint1() {
        // Package-private like the other five endpoint and corner accessors, so code outside this
        // package reaches them through PatternIconResource's index mapping.
        return getImage("lineEndPoint1.png");
    }

    static ImageIcon lineEndPoint2() {
        return getImage("lineEndPoint2.png");
    }

    static ImageIcon gridCorner1() {
        return getImage("gridCorner1.png");
    }

    static ImageIcon gridCorner2() {
        return getImage("gridCorner2.png");
    }

    static ImageIcon gridCorner3() {
        return getImage("gridCorner3.png");
    }

    static ImageIcon gridCorner4() {
        return getImage("gridCorner4.png");
    }


    /**
     * Public, unlike the per-index endpoint and corner icons above.
     */
    public static ImageIcon lineEndPoints() {
        return getImage("lineEndPoints.png");
    }

    // Pattern Types
    public static ImageIcon irregular() {
        // PatternIconResource returns this icon for IRREGULAR patterns whatever index it is given.
        return getImage("irregular.png");
    }

    public static ImageIcon line() {
        return getImage("line.png");
    }

    public static ImageIcon grid() {
        return getImage("grid.png");
    }

    // Various
    public static ImageIcon rename() {
        return getImage("rename.png");
    }

    public static ImageIcon delete() {
        return getImage("delete.png");
    }

    /**
     * Each defined/undefined pair shares a base file name, and the undefined file adds an
     * _undefined suffix.
     */
    public static ImageIcon cornerDefined() {
        return getImage("corner_icon.png");
    }

    public static ImageIcon cornerUndefined() {
        return getImage("corner_icon_undefined.png");
    }

    public static ImageIcon patternDefined() {
        return getImage("pattern_icon.png");
    }

    public static ImageIcon patternUndefined() {
        return getImage("pattern_icon_undefined.png");
    }

    public static ImageIcon patternsDefined() {
        return getImage("patterns_icon.png");
    }

    public static ImageIcon patternsUndefined() {
        return getImage("patterns_icon_undefined.png");
    }

    public static ImageIcon palletDefined() {
        return getImage("pallet_icon.png");
    }

    public static ImageIcon palletUndefined() {
        return getImage("pallet_icon_undefined.png");
    }

    public static ImageIcon height() {
        // The space is part of the resource name and must match the bundled file exactly;
        // separatorHeight below follows the same rule.
        return getImage("object height.png");
    }

    public static ImageIcon palletizingSmall() {
        return getImage("palletizing.png");
    }

    public static ImageIcon dePalletizingSmall() {
        return getImage("depalletizing.png");
    }

    public static ImageIcon atEachDefined() {
        return getImage("ateach_icon.png");
    }

    public static ImageIcon atEachUndefined() {
        return getImage("ateach_icon_undefined.png");
    }

    public static ImageIcon layerDefined() {
        return getImage("layer_icon.png");
    }

    public static ImageIcon layerUndefined() {
        return getImage("layer_icon_undefined.png");
    }

    public static ImageIcon wizard() {
        return getImage("wizard_icon.png");
    }

    public static ImageIcon separatorHeight() {
        return getImage("seperator height.png");
    }

    public static ImageIcon buttonBack() {
        return getImage("btn_back.png");
    }

    public static ImageIcon buttonForward() {
        return getImage("btn_forward.png");
    }

    public static ImageIcon buttonFinish() {
        return getImage("btn_finish.png");
    }

    public static ImageIcon warning() {
        return getImage("warning.png");
    }

    public static ImageIcon referencePoint() {
        return getImage("reference-point.png");
    }

    public static ImageIcon approachLarge() {
        // Loaded from different files than approach() and exit() below, so each pair returns
        // different images.
        return getImage("approach275.png");
    }
    public static ImageIcon exitLarge() {
        return getImage("exit275.png");
    }

    public static ImageIcon approach() {
        return getImage("approach.png");
    }

    public static ImageIcon actionPoint() {
        return getImage("action-point.png");
    }

    public static ImageIcon exit() {
        return getImage("exit.png");
    }

    public static ImageIcon layer1() {
        return getImage("layer1.png");
    }

    public static ImageIcon layer2() {
        return getImage("layer2.png");
    }

    public static ImageIcon layer3() {
        return getImage("layer3.png");
    }

    public static ImageIcon rowsAndColums() {
        return getImage("rows-and-columns.png");
    }

    public static ImageIcon separator() {
        // PatternIconResource also returns this icon for SEPARATOR patterns.
        return getImage("seperator.png");
    }

    /**
     * The string literal, not the method name, decides which file is loaded; it must match the
     * resource name exactly, spelling included.
     */
    public static ImageIcon seperatorApproachWizard() {
        return getImage("seperator-approach-wizard.png");
    }

    public static ImageIcon seperatorExitWizard() {
        return getImage("seperator-exit-wizard.png");
    }

    public static ImageIcon seperatorReferencePointWizard() {
        return getImage("seperator-reference-poin-wizard.png");
    }
    public static ImageIcon seperatorReferencePointManual() {
        return getImage("seperator-referencepoin-manual.png");
    }

    public static ImageIcon seperatorExitManual() {
        return getImage("seperator-exit-manual.png");
    }

    public static ImageIcon sepratorApproachManual() {
        return getImage("seprator-approach-manual.png");
    }

    public static ImageIcon generatedMovements() {
        // Like every accessor here, it returns null when reading the file throws an IOException.
        return getImage("generated-movments-650.png");
    }

}
