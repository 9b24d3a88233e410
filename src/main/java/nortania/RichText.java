package nortania;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a text from the update server: web addresses in it become links, whose action is the address.
 */
public final class RichText {
  private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]*[^\\s<>\".,;:!?)]");

  private RichText() {
  }

  public static void write(@NotNull String text, @NotNull CellWriter writer) {
    Matcher matcher = URL.matcher(text);
    int start = 0;
    while (matcher.find()) {
      writer.write(text.substring(start, matcher.start()));
      writer.writeLink(matcher.group(), matcher.group());
      start = matcher.end();
    }
    writer.write(text.substring(start));
  }
}
