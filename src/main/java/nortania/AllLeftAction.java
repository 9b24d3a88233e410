/*
 * Applies the current selection as a whole: the merged view goes to applyAllMerge(true) and the
 * right pane to applyAllSide(false). With the left pane focused no task is made, and the caret
 * line is never used.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class AllLeftAction extends ActionBase {
   final DiffActions owner;

   AllLeftAction(DiffActions owner, ActionKey key, Consumer callback) {
      super(owner, key, callback);
      this.owner = owner;
   }

   @Override
   @Nullable
   protected Runnable lineAction(int line) {
      return this.owner.applyAllMerge(true);
   }

   @Override
   @Nullable
   protected Runnable pairAction(int line, boolean fromLeft) {
      return fromLeft ? null : this.owner.applyAllSide(false);
   }
}
