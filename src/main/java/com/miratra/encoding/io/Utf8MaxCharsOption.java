/*
 * Integer setting, default 65536, capping how many decoded characters the UTF-8 detection
 * examines; 0 or below removes the cap.
 */
package com.miratra.encoding.io;

import nortania.AbstractIntegerOption;
import nortania.IntegerOption;

@IntegerOption(
    key = "text.detectUtf8WithoutBOM.maxChars",
    def = 65536,
    needsRestart = false,
    desc = "If detection of UTF-8 encoded text files without BOM is enabled, this option configures how much characters are processed. 0 means all characters."
)
class Utf8MaxCharsOption extends AbstractIntegerOption {}
