/*
 * Supplies fixed English title and message strings for three license kinds (evaluation, registered
 * and non-commercial) through one shared LicenseTextProvider instance.
 */
package com.miratra.nortania;

import nortania.LicenseTextProvider;

public final class LicenseTexts implements LicenseTextProvider {
  public static final LicenseTexts INSTANCE = new LicenseTexts();

  /**
   * The private constructor leaves INSTANCE as the only object, and SetupWizard passes it to the
   * license type page.
   */
  private LicenseTexts() {
  }

  @Override
  public String getEvaluationTitle() {
    return "Free NortaNia evaluation for commercial use";
  }

  @Override
  public String getEvaluationMessage() {
    // The 30-day span exists only as text, since nothing in this class enforces it.
    return "You may try NortaNia free of charge for 30 days.";
  }

  @Override
  public String getRegisteredTitle() {
    return "Registered user, commercial use (support)";
  }

  @Override
  public String getRegisteredMessage() {
    return "You have purchased a NortaNia license and are eligable to use NortaNia for both non-commercial and commercial purposes.";
  }

  @Override
  public String getNonCommercialTitle() {
    return "Non-commercial use only (all features, but no support)";
  }

  @Override
  public String getNonCommercialMessage() {
    return "You confirm that you will use NortaNia solely for non-commercial purposes.";
  }
}
