/*
 * Listener given to the options panel on load, which always reports enabled and an empty name and
 * only stores its owning page.
 */
package com.miratra.nortania;

import nortania.FormListener;

class PageLifecycleListener implements FormListener {
  final OptionsPage owner;

  PageLifecycleListener(final OptionsPage owner) {
    this.owner = owner;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
  @Override
  public String getName() {
    return "";
  }
}
