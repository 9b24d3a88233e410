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
