package com.miratra.sc.application;

/**
 * The running application, as the settings, tools and Preferences pages see
 * it.
 */
public interface Application {
}
