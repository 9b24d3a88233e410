/*
 * Supplies fixed English labels for the diff options, one static method per label; nothing is
 * computed here.
 */
package nortania;

public final class DiffOptionLabels {
	public static String ignoreNoWhitespaceLabel() {
		return "Ignore No Whitespace for Line Comparison";
	}

	public static String ignoreLeadingTrailingWhitespaceLabel() {
		return "Ignore Leading/Trailing Whitespaces for Line Comparison";
	}

	public static String ignoreAllWhitespaceLabel() {
		return "Ignore All Whitespaces for Line Comparison";
	}

	public static String ignoreCaseChangeLabel() {
		return "Ignore Case Change for Line Comparison";
	}

	public static String ignoreLineEndingChangesLabel() {
		return "Ignore Line-Ending Changes";
	}

	public static String innerLineComparisonLabel() {
		return "Inner-Line Comparison";
	}

	public static String generalLabel() {
		return "General";
	}

	public static String compareLabel() {
		return "Compare";
	}

	public static String trimInnerLineLabel() {
		return "Trim equal start/end of Inner-Line changes";
	}

	/**
	 * Refers to the Take Left/Take Right actions; CompareOptions stores no option for it.
	 */
	public static String focusNextChangeLabel() {
		return "Focus next change after accepting change (Take Left/Take Right)";
	}

}
