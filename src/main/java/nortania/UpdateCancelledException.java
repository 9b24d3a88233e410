/*
 * Update error for a cancelled update, naming the product, marked informational and not retryable.
 */
package nortania;

public class UpdateCancelledException extends UpdateException {

  public UpdateCancelledException() {
    super(BuildInfo.getProductName() + " update cancelled",
          "update-cancelled",
          "You have cancelled the update of " + BuildInfo.getProductName() + ".", null, true, false);
  }
}
