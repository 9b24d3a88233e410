package nortania;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a {@link Setting}: its key in the program's configuration and its description. It is put on the
 * {@code Setting} supertype of the setting's class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface ConfigSetting {
    String key();

    /**
     * The value used while none is set; empty for none.
     */
    String def() default "";

    /**
     * Other values the user may like to set instead of the default.
     */
    String[] alternates() default {};

    boolean needsRestart() default true;

    String desc();
}
