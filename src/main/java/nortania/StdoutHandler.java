/*
 * Forwards each stdout line of the 7z process to its SevenZipCommand, which reads the version
 * banner and passes other lines on to onLine.
 */
package nortania;

import com.miratra.process.io.LineHandler;

class StdoutHandler extends LineHandler {
    final SevenZipCommand owner;

    StdoutHandler(SevenZipCommand owner){
        this.owner = owner;
    }

    @Override
    protected void onLine(String line){
        owner.handleStdoutLine(line);
    }
}
