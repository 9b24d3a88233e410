/*
 * Supplies what the bug reporter needs: the bug-status and crash-trace endpoints, each read from a
 * Config key with a built-in default, the product info singleton, the task runner given at
 * construction, and offline mode always off. NortaNiaApp registers it with ExceptionHandlers while
 * setting up bug reporting.
 */
package com.miratra.nortania;

import org.jetbrains.annotations.NotNull;

import nortania.AppInfo;
import nortania.BugReportSettings;
import nortania.Config;
import nortania.ProcessSettings;
import nortania.ProductInfo;

class BugReportEnvironment implements BugReportSettings {
  final ProcessSettings taskRunner;
  final NortaNiaApp app;

  BugReportEnvironment(final NortaNiaApp app, final ProcessSettings taskRunner) {
    this.app = app;
    this.taskRunner = taskRunner;
  }

  @Override
  @NotNull
  public String getBugStatusUrl() {
    return Config.getString("bug.report.bugstat.url", "https://www.vendor.example/api/bugstat/nortania");
  }

  @Override
  @NotNull
  public String getCrashTraceUrl() {
    return Config.getString("bug.report.crashtrace.url", "https://www.vendor.example/api/crashtrace/nortania");
  }

  @Override
  @NotNull
  public ProductInfo getProductInfo() {
    return AppInfo.getInstance();
  }

  @Override
  @NotNull
  public ProcessSettings getTaskRunner() {
    return this.taskRunner;
  }

  @Override
  public boolean isOfflineMode() {
    return false;
  }
}
