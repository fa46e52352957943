/*
 * Declares the operations over a pallet's patterns: listing defined or all patterns, deleting,
 * duplicating by UUID, and reading the pallet, separator position and separator height.
 */
package com.ur.polyscope.pallet.impl.patterns;

import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.position.Position;

import java.util.List;
import java.util.UUID;

public interface Patterns {

	void deletePattern(Pattern patternInModel);
	List<Pattern> getDefinedPatterns();
	List<Pattern> getAllPatterns();
	Pallet getPallet();
	Position getSeparator();
	void duplicatePattern(UUID uuid);
	double getSeparatorHeight();
}
