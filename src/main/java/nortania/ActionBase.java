/*
 * Routes a keyboard action to the focused view: the merged text view is checked first, then the
 * left pane, then the right, and the subclass turns the caret line into a task through lineAction
 * or pairAction. A non-null task is handed to the callback, while a null task or no focused view
 * means nothing happens.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

abstract class ActionBase extends Action {
   private final Consumer callback;
   final DiffActions owner;

   @Nullable
   protected abstract Runnable lineAction(int line);

   @Nullable
   protected abstract Runnable pairAction(int line, boolean fromLeft);

   protected ActionBase(DiffActions owner, ActionKey key, Consumer consumer) {
      this.owner = owner;
      this.setKey(key);
      this.callback = (Consumer) Defaults.orDefault(consumer, DiffSession.DEFAULT_CALLBACK);
   }

   @Override
   protected void execute() {
      Runnable runnable;
      if (this.owner.diffSource != null && this.owner.diffSource.hasFocus()) {
         runnable = this.lineAction(this.owner.diffSource.getCaretLine());
      } else if (this.owner.leftPane.hasFocus()) {
         // The second argument tells pairAction which pane had focus: true for the left pane,
         // false for the right.
         runnable = this.pairAction(this.owner.leftPane.getCaretLine(), true);
      } else {
         if (!this.owner.rightPane.hasFocus()) {
            return;
         }

         runnable = this.pairAction(this.owner.rightPane.getCaretLine(), false);
      }

      if (runnable != null) {
         this.callback.accept(runnable);
      }

   }
}
