/*
 * One timer step of ShellSlider's animation. The step is picked from the elapsed time, the shell
 * is moved only when its location differs, and the task reschedules until the last step. The final
 * value equals MAX_VALUE, which places the shell exactly on the target. Unlike resizing, a
 * disposed shell still triggers onSlideComplete.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

class ShellSlideTask implements Runnable {
  final Shell shell;
  final long startTime;
  final int[] steps;
  final Point origin;
  final Point target;
  final int stepDelay;
  final ShellSlider owner;

  ShellSlideTask(ShellSlider owner, Shell shell, long startTime, int[] steps, Point origin, Point target, int stepDelay) {
    this.owner = owner;
    this.shell = shell;
    this.startTime = startTime;
    this.steps = steps;
    this.origin = origin;
    this.target = target;
    this.stepDelay = stepDelay;
  }

  @Override
  public void run() {
    if(shell.isDisposed()) {
      owner.onSlideComplete();
      return;
    }
    int step = Ranges.clamp(0, (int)((System.currentTimeMillis() - startTime)*(steps.length)/ShellSlider.MOVE_DURATION_MS), steps.length - 1);
    int value = steps[step];
    // Example: x from 100 to 400 at value 5 gives 100 + 300*5/10 = 250.
    int slideX = origin.x + (target.x - origin.x)*value/ShellSlider.MAX_VALUE;
    int slideY = origin.y + (target.y - origin.y)*value/ShellSlider.MAX_VALUE;
    Point location = shell.getLocation();
    boolean locationChanged = location.x != slideX || location.y != slideY;
    if(locationChanged) {
      shell.setLocation(slideX, slideY);
    }
    boolean lastStep = step + 1 == steps.length;
    if(lastStep) {
      owner.onSlideComplete();
    }
    else {
      AppContext2.timerExec(stepDelay, this);
    }
  }
}
