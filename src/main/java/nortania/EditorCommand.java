/*
 * A mutable bean holding a filename glob, an editor command and its parameter string. The public
 * no-arg constructor leaves all three null, while the codec builds filled instances through the
 * protected constructor.
 */
package nortania;

public final class EditorCommand {
  private String pattern;
  private String command;
  private String parameters;

  public EditorCommand() {}

  protected EditorCommand(String glob, String command, String options) {
    pattern = glob;
    this.command = command;
    parameters = options;
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String glob) {
    pattern = glob;
  }

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public String getParameters() {
    return parameters;
  }

  public void setParameters(String options) {
    parameters = options;
  }
}
