/*
 * Updater entry point that sets the user directory name and the product build info, then runs
 * ApplicationResources with the arguments.
 */
package com.miratra.nortania;

import java.io.IOException;

import nortania.AppInfo;
import nortania.BuildInfo;
import nortania.UserDirs;

public class NortaNiaUpdater {

  public static void main(String[] args) throws IOException {
    UserDirs.setAppDirName("nortania");
    BuildInfo.initialize("NortaNia","NortaNia","support@vendor.example","sales@vendor.example", "Example Vendor", "Example Vendor");
    new ApplicationResources(AppInfo.getInstance()).run(args);
  }
}
