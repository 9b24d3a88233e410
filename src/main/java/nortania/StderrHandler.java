/*
 * Logs each line of the 7z process's stderr as an error through SevenZipCommand's logger.
 */
package nortania;

import com.miratra.process.io.LineHandler;

class StderrHandler extends LineHandler {
    final SevenZipCommand owner;

    StderrHandler(SevenZipCommand owner) {
        this.owner = owner;
    }

    @Override
    protected void onLine(String line) {
        SevenZipCommand.log.error(line);
    }
}
