/*
 * Boolean setting, on by default, for whether BOM-less UTF-8 detection runs in factories created
 * afterwards.
 */
package com.miratra.encoding.io;

import nortania.AbstractBooleanOption;
import nortania.BooleanOption;

@BooleanOption(
    key = "text.detectUtf8WithoutBOM",
    def = true,
    needsRestart = false,
    desc = "This option defines whether UTF-8 encoded files without BOM should be detected as UTF-8 encoded."
)
class Utf8DetectOption extends AbstractBooleanOption {}
