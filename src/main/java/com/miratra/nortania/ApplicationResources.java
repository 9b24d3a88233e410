/*
 * Adapts the updater application base to this product: path resolution and config storage go to
 * InstanceLock, while resource setup and the icon come from AppSession.
 */
package com.miratra.nortania;

import java.nio.file.Path;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

import nortania.UpdaterApplication;
import nortania.InstanceLock;
import nortania.ProductInfo;
import nortania.AppSession;

class ApplicationResources extends UpdaterApplication {
  /**
   * The product info goes straight to the base class, and nothing is kept in a field here.
   */
  ApplicationResources(final ProductInfo productInfo) {
    super(productInfo);
  }

  @Override
  protected Path resolvePath(final com.miratra.sc.application.ApplicationContext config) {
    return InstanceLock.resolvePath(config);
  }

  @Override
  protected void storeConfig(final com.miratra.sc.application.ApplicationContext config) {
    InstanceLock.storeConfig(config);
  }

  @Override
  protected void initializeResources() {
    AppSession.initialize();
  }

  @NotNull
  @Override
  public Image getIcon() {
    // Returns AppSession's icon reference as is, since no new Image is made in this method.
    final Image image = AppSession.getApplicationIcon();
    return image;
  }
}
