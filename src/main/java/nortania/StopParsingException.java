package nortania;

import java.io.IOException;

// Thrown from part handlers to stop MIME parsing early.
class StopParsingException extends IOException {
}
