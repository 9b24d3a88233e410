/*
 * Copies the whole change at the caret: from the merged view through applyLineMerge with just the
 * left side allowed, and from the left pane through applyAtLine(line, true), which falls back to
 * the nearest change. The right pane yields no task.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class RightLineAction extends ActionBase {
   final DiffActions owner;

   RightLineAction(DiffActions owner, ActionKey key, Consumer callback) {
      super(owner, key, callback);
      this.owner = owner;
   }

   @Override
   @Nullable
   protected Runnable lineAction(int line) {
      return this.owner.applyLineMerge(line, true, false);
   }

   @Override
   @Nullable
   protected Runnable pairAction(int line, boolean reversed) {
      return reversed ? this.owner.applyAtLine(line, true) : null;
   }
}
