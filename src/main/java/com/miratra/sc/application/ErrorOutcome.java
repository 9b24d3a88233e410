/*
 * Outcomes of error classification; reportError logs processedSilently with a SILENT prefix and
 * processed without one.
 */
package com.miratra.sc.application;

/*package*/ enum ErrorOutcome {
        processed, processedSilently
    }
