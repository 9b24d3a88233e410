/*
 * Applies the current selection as a whole: the merged view goes to applyAllMerge(false) and the
 * left pane to applyAllSide(true). With the right pane focused no task is made, and the caret line
 * is never used.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class AllRightAction extends ActionBase {
   final DiffActions owner;

   AllRightAction(DiffActions owner, ActionKey key, Consumer callback) {
      super(owner, key, callback);
      this.owner = owner;
   }

   @Override
   @Nullable
   protected Runnable lineAction(int line) {
      return this.owner.applyAllMerge(false);
   }

   @Override
   @Nullable
   protected Runnable pairAction(int line, boolean fromLeft) {
      return fromLeft ? this.owner.applyAllSide(true) : null;
   }
}
