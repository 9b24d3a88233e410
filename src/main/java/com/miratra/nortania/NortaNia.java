/*
 * Entry point that hands the command-line arguments to NortaNiaApp and runs it.
 */
package com.miratra.nortania;

public final class NortaNia {
  public static void main(final String[] args) {
    new NortaNiaApp(args).run();
  }
}
