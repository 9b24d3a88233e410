/*
 * Copies only the caret line: from the merged view through applySingleLineMerge with just the
 * right side allowed, and from the right pane through applySingleLine(line, false). With the left
 * pane focused, reversed is true and no task is made.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class LeftBlockAction extends ActionBase {
   final DiffActions owner;

   LeftBlockAction(DiffActions owner, ActionKey key, Consumer callback) {
      super(owner, key, callback);
      this.owner = owner;
   }

   @Override
   @Nullable
   protected Runnable lineAction(int line) {
      return this.owner.applySingleLineMerge(line, false, true);
   }

   @Override
   @Nullable
   protected Runnable pairAction(int line, boolean reversed) {
      return reversed ? null : this.owner.applySingleLine(line, false);
   }
}
