package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

import nortania.Config;

/**
 * The vendor's support for the running application.
 */
public final class ApplicationSupport {

    private ApplicationSupport() {
    }

    /**
     * Returns the address of the vendor's support page (Config "supportUrl").
     */
    @NotNull
    public static String getContext(@NotNull Application application) {
        return Config.getString("supportUrl", "https://www.vendor.example/nortania/support");
    }
}
