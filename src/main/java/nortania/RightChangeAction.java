/*
 * Copies the inline segment under the caret: from the merged view through applyLinesMerge with
 * just the left side allowed, and from the left pane through applySelection(line, true). With the
 * right pane focused no task is made.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class RightChangeAction extends ActionBase {
   final DiffActions owner;

   RightChangeAction(DiffActions owner, ActionKey key, Consumer callback) {
      super(owner, key, callback);
      this.owner = owner;
   }

   @Override
   protected Runnable lineAction(int line) {
      return this.owner.applyLinesMerge(line, true, false);
   }

   @Override
   @Nullable
   protected Runnable pairAction(int line, boolean reversed) {
      return reversed ? this.owner.applySelection(line, true) : null;
   }
}
