/*
 * Background thread whose doRun always throws a TestException wrapping a RuntimeException that
 * wraps an InternalError.
 */
package nortania;

class WorkerThread extends BackgroundThread {
  final ThreadFailureAction owner;

  WorkerThread(ThreadFailureAction owner) {
    this.owner = owner;
  }

  @Override
  protected void doRun() {
    throw new TestException(new RuntimeException("runtime-exception-message", new InternalError("internal-error-message")));
  }
}
