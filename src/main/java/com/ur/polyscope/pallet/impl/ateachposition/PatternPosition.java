/*
 * Immutable pair of a pattern and a position, passed between the wizard's lookup helpers; either
 * part may be null.
 */
package com.ur.polyscope.pallet.impl.ateachposition;

import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.position.Position;

class PatternPosition {
    private final Pattern pattern;
    private final Position position;

    PatternPosition(Pattern pattern, Position position) {
        this.pattern = pattern;
        this.position = position;
    }

    Pattern getPattern() {
        return pattern;
    }

    Position getPosition() {
        return position;
    }

}
