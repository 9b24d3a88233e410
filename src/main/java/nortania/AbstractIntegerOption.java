package nortania;

/**
 * An integer option declared by {@link IntegerOption} on its class; its value is read like that of an
 * {@link AbstractBooleanOption}, and is never below the declared minimum.
 */
public abstract class AbstractIntegerOption {

    private final IntegerOption info = AbstractBooleanOption.declaration(getClass(), IntegerOption.class);

    public int getValue() {
        String value = AbstractBooleanOption.lookup(info.key(), info.alternates());
        int result = info.def();
        if (value != null) {
            try {
                result = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                LoggerFactory.getLogger("options").warn("Invalid value '" + value + "' of " + info.key());
            }
        }
        return Math.max(info.min(), result);
    }
}
