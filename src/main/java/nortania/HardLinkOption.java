/*
 * Dialog button action that asks its LinkDialog to try to create a hard link instead of a symbolic
 * one.
 */
package nortania;

class HardLinkOption extends Action {
   final LinkDialog dialog;

   HardLinkOption(LinkDialog dialog, String text) {
      super(text);
      this.dialog = dialog;
   }

   @Override
   protected void execute() {
      this.dialog.chooseHardLink();
   }
}
