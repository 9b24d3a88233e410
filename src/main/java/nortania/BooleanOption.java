package nortania;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a low-level boolean option: its key, default and description.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface BooleanOption {
    String key();

    boolean def();

    boolean needsRestart() default true;

    String[] alternates() default {};

    String desc();
}
