package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A question the vendor's update server asks the users, with the answers to choose from.
 */
public final class Survey {
  @NotNull
  private final String id;
  @NotNull
  private final String message;
  @NotNull
  private final String text;
  @NotNull
  private final List<String> choices;

  /**
   * @param id identifies the survey towards the server.
   * @param message the notification's first line.
   * @param text the question.
   * @param choices the answers.
   */
  public Survey(@NotNull String id, @NotNull String message, @NotNull String text, @NotNull List<String> choices) {
    this.id = id;
    this.message = message;
    this.text = text;
    this.choices = List.copyOf(choices);
  }

  @NotNull
  public String getId() {
    return id;
  }

  @NotNull
  public String getMessage() {
    return message;
  }

  @NotNull
  public String getText() {
    return text;
  }

  @NotNull
  public List<String> getChoices() {
    return choices;
  }
}
