/*
 * Integer option class with an empty body; its key, bounds, default and description all come from
 * the IntegerOption annotation.
 */
package nortania;

class WipeBufferSizeOption extends @IntegerOption(
    key = "wipe.bufferSize",
    min = 1,
    def = 64,
    needsRestart = false,
    desc = "This option determines the buffer size in KiB of the wipe command. It might influence the performance."
) AbstractIntegerOption {
}
