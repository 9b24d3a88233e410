package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * A string setting of the program's configuration, declared by {@link ConfigSetting} on the {@code Setting}
 * supertype of its class: {@code class XSetting extends @ConfigSetting(key = ...) Setting}.
 */
public abstract class Setting {

    private final ConfigSetting info = declaration(getClass());

    protected Setting() {
    }

    /**
     * Returns the value from the configuration, else the declared default, or null if there is neither.
     */
    @Nullable
    public String getValue() {
        return Config.getString(info.key(), info.def().isEmpty() ? null : info.def());
    }

    private static ConfigSetting declaration(Class<?> settingClass) {
        ConfigSetting annotation = settingClass.getAnnotation(ConfigSetting.class);
        return annotation != null ? annotation : settingClass.getAnnotatedSuperclass().getAnnotation(ConfigSetting.class);
    }
}
