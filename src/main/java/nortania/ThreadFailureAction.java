/*
 * On execute, registers a name provider with Threads, calls Threads.setEnabled(false) and starts
 * ten worker threads that each throw. It then throws a TestException on the calling thread,
 * wrapping a RuntimeException that wraps an InternalError.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public class ThreadFailureAction extends Action {
  final FormListener task;

  public ThreadFailureAction(@NotNull FormListener task) {
    this.task = task;
  }

  @Override
  protected void execute() {
    Threads.register(new NameProvider(this));
    Threads.setEnabled(false);

    for (int i = 0; i < 10; ++i) {
      final WorkerThread thread = new WorkerThread(this);
      thread.start();
    }

    throw new TestException(new RuntimeException("runtime-exception-message", new InternalError("internal-error-message")));
  }
}
