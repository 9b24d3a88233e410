/*
 * Form listener that is always enabled and reports the name of its owning action's task.
 */
package nortania;

class NameProvider implements FormListener {
  final ThreadFailureAction owner;

  NameProvider(ThreadFailureAction owner) {
    this.owner = owner;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public String getName() {
    return owner.task.getName();
  }
}
