/*
 * Menu action that copies one fixed string to the clipboard of its event's display; the menu label
 * and the copied string are separate constructor arguments.
 */
package nortania;

import org.eclipse.swt.widgets.Event;

class CopyAction extends Action {
   final String text;
   final Event ev;
   final SelectableText owner;

   CopyAction(SelectableText owner, String text, String str, Event ev) {
      super(text);
      this.owner = owner;
      this.text = str;
      this.ev = ev;
   }

   @Override
   protected void execute() {
      CompositeMetrics.copyToClipboard(this.text, this.ev.display);
   }
}
