/*
 * Context-menu action that copies a fixed path string to the clipboard, using the display of the
 * event that opened the menu.
 */
package nortania;

import org.eclipse.swt.widgets.Event;

class CopyPathAction extends BaseAction {
   final String pathText;
   final Event triggerEvent;
   final PathTextView owner;

   CopyPathAction(PathTextView owner, String label, String pathText, Event triggerEvent) {
      super(label);
      this.owner = owner;
      this.pathText = pathText;
      this.triggerEvent = triggerEvent;
   }

   @Override
   protected void execute() {
      CompositeMetrics.copyToClipboard(this.pathText, this.triggerEvent.display);
   }
}
