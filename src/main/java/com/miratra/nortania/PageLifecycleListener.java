package com.miratra.nortania;

import nortania.OptionAvailability;

class PageLifecycleListener implements OptionAvailability {
  final OptionsPage owner;

  PageLifecycleListener(final OptionsPage owner) {
    this.owner = owner;
  }

  @Override
  public boolean isAvailable() {
    return true;
  }
  @Override
  public String getDescription() {
    return "";
  }
}
