/*
 * Moves a shell's top-left corner to a target over about 300 ms in five eased timer steps, then
 * calls onSlideComplete for subclasses.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class ShellSlider {
  static final int MAX_VALUE = 10;
  static final int MOVE_DURATION_MS = 300;

  public void slideTo(@NotNull Shell shell, @NotNull Point targetTopLeft) {
    Point origin = shell.getLocation();
    long startTime = System.currentTimeMillis();

    // progress per step, in tenths of the distance
    int[] steps = new int[]{0, 1, 5, 9, 10};
    // 300 / 5 gives 60 ms between steps.
    int stepDelay = MOVE_DURATION_MS/steps.length;
    AppContext2.timerExec(stepDelay, new ShellSlideTask(this, shell, startTime, steps, origin, targetTopLeft, stepDelay));
  }

  protected void onSlideComplete() {
  }
}
