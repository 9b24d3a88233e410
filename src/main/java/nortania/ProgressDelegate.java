/*
 * A progress monitor that passes status text on to a wrapped monitor and drops numeric progress
 * updates.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProgressDelegate implements ProgressMonitor {
  final @NotNull ProgressMonitor delegate;
  final @NotNull SftpFolder owner;

  ProgressDelegate(@NotNull SftpFolder owner, @NotNull ProgressMonitor delegate) {
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public void setProgress(long current, long total) {}

  @Override
  public void setText(@Nullable String text) {
    delegate.setText(text);
  }
}
