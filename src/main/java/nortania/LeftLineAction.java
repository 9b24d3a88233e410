/*
 * Copies the whole change at the caret: from the merged view through applyLineMerge with just the
 * right side allowed, and from the right pane through applyAtLine(line, false), which falls back
 * to the nearest change. The left pane yields no task.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class LeftLineAction extends ActionBase {
   final DiffActions owner;

   LeftLineAction(DiffActions owner, ActionKey key, Consumer callback) {
      super(owner, key, callback);
      this.owner = owner;
   }

   @Override
   @Nullable
   protected Runnable lineAction(int line) {
      return this.owner.applyLineMerge(line, false, true);
   }

   @Override
   @Nullable
   protected Runnable pairAction(int line, boolean reversed) {
      return reversed ? null : this.owner.applyAtLine(line, false);
   }
}
