package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The information of an installed product.
 */
public interface ProductInfo {
    /**
     * Returns the installed version, such as "4.2".
     */
    @NotNull
    String getVersion();

    /**
     * Returns the installed build's number.
     */
    int getBuildNumber();
}
