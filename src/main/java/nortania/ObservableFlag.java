/*
 * Holds the show-hidden-files flag, starting from ViewSettings; setEnabled writes each real change
 * back to the settings, then runs every listener in registration order.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

public final class ObservableFlag {
   private final List listeners = new ArrayList<>();
   private final ViewSettings settings;
   private boolean enabled;

   public ObservableFlag(ViewSettings settings) {
      this.settings = settings;
      this.enabled = settings.isShowHiddenFiles();
   }

   public void addListener(Runnable r) {
      this.listeners.add(r);
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      // Setting the current value again does nothing: no write and no listener calls.
      if (this.enabled != enabled) {
         this.enabled = enabled;
         this.settings.setShowHiddenFiles(enabled);

         for (Runnable r : (List<Runnable>) this.listeners) {
            r.run();
         }

      }
   }
}
