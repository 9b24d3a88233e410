/*
 * Declares the boolean option that, when true, makes BinaryFileInfo skip hashing binary files; it
 * defaults to false.
 */
package nortania;

class SkipBinaryComparisonSetting extends @BooleanOption(key = "compare.skipBinaryComparison", def = false, needsRestart = false, alternates = "compare.skip-binary-comparison", desc = "To disable the comparison of binary files set this option to `true`. This may be useful if you usually have large binary files in your repository. When read, these files may slow down certain views, e.g. the *Changes* view.") AbstractBooleanOption {}
