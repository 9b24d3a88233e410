/*
 * Copies only the caret line: from the merged view through applySingleLineMerge with just the left
 * side allowed, and from the left pane through applySingleLine(line, true). With the right pane
 * focused, reversed is false and no task is made.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class RightBlockAction extends ActionBase {
   final DiffActions owner;

   RightBlockAction(DiffActions owner, ActionKey key, Consumer callback) {
      super(owner, key, callback);
      this.owner = owner;
   }

   @Override
   @Nullable
   protected Runnable lineAction(int line) {
      return this.owner.applySingleLineMerge(line, true, false);
   }

   @Override
   @Nullable
   protected Runnable pairAction(int line, boolean reversed) {
      return reversed ? this.owner.applySingleLine(line, true) : null;
   }
}
