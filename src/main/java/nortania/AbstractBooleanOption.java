package nortania;

import java.lang.annotation.Annotation;

/**
 * A boolean option declared by {@link BooleanOption} on its class; its value is read from the system properties
 * under its key (or an alternate key), else it is the declared default.
 */
public abstract class AbstractBooleanOption {

    private final BooleanOption info = declaration(getClass(), BooleanOption.class);

    public boolean getValue() {
        String value = lookup(info.key(), info.alternates());
        return value != null ? Boolean.parseBoolean(value.trim()) : info.def();
    }

    /**
     * Return the value from the system property, else the given default, which
     * stands for the declared one (e.g. a default that depends on the platform).
     */
    public boolean getValue(boolean def) {
        String value = lookup(info.key(), info.alternates());
        return value != null ? Boolean.parseBoolean(value.trim()) : def;
    }

    static <A extends Annotation> A declaration(Class<?> optionClass, Class<A> type) {
        A annotation = optionClass.getAnnotation(type);
        return annotation != null ? annotation : optionClass.getAnnotatedSuperclass().getAnnotation(type);
    }

    static String lookup(String key, String[] alternates) {
        String value = System.getProperty(key);
        for (int i = 0; value == null && i < alternates.length; i++) {
            value = System.getProperty(alternates[i]);
        }
        return value;
    }
}
