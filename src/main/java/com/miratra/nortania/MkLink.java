package com.miratra.nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MkLink {
  // Exit codes: 0 on success, -1 if the link could not be created, -2 on a wrong argument count
  public static void main(String[] args) {
    if (args.length != 2) {
      System.exit(-2);
    }

    Path link = Paths.get(args[0]);
    Path target = Paths.get(args[1]);

    try {
      // args[0] becomes the link and args[1] its target. A relative target is stored as given, not
      // resolved.
      Files.createSymbolicLink(link, target);
      System.exit(0);
    } catch (IOException e) {
      System.exit(-1);
    }
  }
}
