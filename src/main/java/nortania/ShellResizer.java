/*
 * Animates a shell to a new size over about 300 ms in five eased steps, disabling it until
 * ShellResizeTask finishes. A hidden shell is resized at once. Subclasses override onResizeStep
 * and onResizeComplete.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class ShellResizer {
  static final int MAX_VALUE = 10;
  static final int RESIZE_DURATION_MS = 300;

  protected ShellResizer() {

  }

  protected void resizeShell(@NotNull final Shell shell, @NotNull Point targetSize) {
    // Only this immediate path lays the shell out.
    if(!shell.isVisible()) {
      shell.setSize(targetSize);
      onResizeComplete();
      shell.layout(true, true);
      return;
    }

    final Point origin = shell.getSize();
    // The amount the shell shrinks per axis, or 0 when it grows.
    final int maxWidthDelta = Math.max(0, origin.x - targetSize.x);
    final int maxHeightDelta = Math.max(0, origin.y - targetSize.y);

    shell.setEnabled(false);

    long startTime = System.currentTimeMillis();

    // progress per step, in tenths of the size change
    int[] steps = new int[]{0, 1, 5, 9, 10};
    // 300 / 5 gives 60 ms between steps.
    int stepDelay = RESIZE_DURATION_MS/steps.length;
    AppContext2.timerExec(stepDelay, new ShellResizeTask(this, shell, startTime, steps, targetSize, origin, maxWidthDelta, maxHeightDelta, stepDelay));
  }

  protected void onResizeStep(int widthDelta, int heightDelta) {
  }

  protected void onResizeComplete() {
  }
}
