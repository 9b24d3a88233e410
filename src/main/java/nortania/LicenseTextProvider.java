package nortania;

/**
 * The titles and explanations of the licence types a user can choose between (evaluation, registered,
 * non-commercial), as the program words them.
 */
public interface LicenseTextProvider {
  String getEvaluationTitle();

  String getEvaluationMessage();

  String getRegisteredTitle();

  String getRegisteredMessage();

  String getNonCommercialTitle();

  String getNonCommercialMessage();
}
