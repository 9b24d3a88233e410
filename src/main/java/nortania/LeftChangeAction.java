/*
 * Copies the inline segment under the caret: from the merged view through applyLinesMerge with
 * just the right side allowed, and from the right pane through applySelection(line, false). With
 * the left pane focused no task is made.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class LeftChangeAction extends ActionBase {
   final DiffActions owner;

   LeftChangeAction(DiffActions owner, ActionKey key, Consumer callback) {
      super(owner, key, callback);
      this.owner = owner;
   }

   @Override
   protected Runnable lineAction(int line) {
      return this.owner.applyLinesMerge(line, false, true);
   }

   @Override
   @Nullable
   protected Runnable pairAction(int line, boolean reversed) {
      return reversed ? null : this.owner.applySelection(line, false);
   }
}
