/*
 * One timer step of ShellResizer's animation. Each run picks the step from the elapsed time, so a
 * late timer skips frames instead of slowing down. It sets the shell to the origin plus that
 * fraction of the size change, reports to the owner, and reschedules itself. The last step sets
 * the exact target size, re-enables the shell and signals completion. A disposed shell ends the
 * run with no callback.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

class ShellResizeTask implements Runnable {
  final Shell shell;
  final long startTime;
  final int[] steps;
  final Point targetSize;
  final Point origin;
  final int maxWidthDelta;
  final int maxHeightDelta;
  final int stepDelay;
  final ShellResizer owner;

  ShellResizeTask(ShellResizer owner, Shell shell, long startTime, int[] steps, Point targetSize, Point origin, int maxWidthDelta, int maxHeightDelta, int stepDelay) {
    this.owner = owner;
    this.shell = shell;
    this.startTime = startTime;
    this.steps = steps;
    this.targetSize = targetSize;
    this.origin = origin;
    this.maxWidthDelta = maxWidthDelta;
    this.maxHeightDelta = maxHeightDelta;
    this.stepDelay = stepDelay;
  }

  @Override
  public void run() {
    if(shell.isDisposed()) {
      return;
    }
    // Example: 130 ms elapsed gives 130*5/300 = 2, so steps[2] = 5, which is half the change.
    int step = Ranges.clamp(0, (int)((System.currentTimeMillis() - startTime)*(steps.length)/ShellResizer.RESIZE_DURATION_MS), steps.length - 1);
    int value = steps[step];
    int widthDelta = (targetSize.x - origin.x)*value/ShellResizer.MAX_VALUE;
    int heightDelta = (targetSize.y - origin.y)*value/ShellResizer.MAX_VALUE;
    int newWidth = origin.x + widthDelta;
    int newHeight = origin.y + heightDelta;
    Point size = shell.getSize();
    if(size.x != newWidth || size.y != newHeight) {
      // Adding the shrink amount keeps the reported values non-negative: shrinking 400 to 300 wide
      // reports 100 down to 0.
      owner.onResizeStep(widthDelta + maxWidthDelta, heightDelta + maxHeightDelta);
      shell.setSize(newWidth, newHeight);
    }
    if(step + 1 < steps.length) {
      AppContext2.timerExec(stepDelay, this);
    }
    else {
      shell.setSize(targetSize);
      shell.setEnabled(true);
      owner.onResizeComplete();
    }
  }
}
