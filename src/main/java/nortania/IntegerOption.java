package nortania;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a low-level integer option: its key, default, smallest value and description.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface IntegerOption {
    String key();

    int def();

    int min() default Integer.MIN_VALUE;

    boolean needsRestart() default true;

    String[] alternates() default {};

    String desc();
}
