package nortania;

/**
 * The program's general logger, for classes without a logger of their own.
 */
final class Logging {

    static final Logger LOG = LoggerFactory.getLogger("nortania");

    private Logging() {
    }
}
