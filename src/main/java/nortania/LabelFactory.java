package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

/**
 * A wrapping text label for a {@link LayoutBuilder} grid; it is its own control.
 */
public final class LabelFactory implements LabeledWidget {
  @NotNull
  private final Control label;

  private LabelFactory(@NotNull Control label) {
    this.label = label;
  }

  /**
   * Creates a one-line status label in the composite.
   */
  public LabelFactory(@NotNull Composite parent) {
    this(new Label(parent, SWT.LEFT));
  }

  public void setText(@NotNull String text) {
    if (label instanceof Label) {
      ((Label) label).setText(text);
    } else if (label instanceof Link) {
      ((Link) label).setText(text);
    }
  }

  /**
   * Makes the label show the name of an encoding, as wide as the given longest name needs.
   */
  @NotNull
  public EncodingCombo createCombo(@NotNull String longestName) {
    return new EncodingCombo(this, longestName);
  }

  /**
   * Creates a label that wraps its text at the width.
   *
   * @param width the width in pixels
   */
  @NotNull
  public static LabelFactory createLabel(@NotNull String text, @NotNull Font font, int width, @NotNull Composite parent) {
    Label label = new Label(parent, SWT.LEFT | SWT.WRAP);
    label.setFont(font);
    label.setText(text);
    return wrap(label, width);
  }

  /**
   * Creates a label that wraps its text at the width and shows the links marked in it as
   * {@code <a href="url">text</a>}; clicking one opens it with the link actions.
   *
   * @param width the width in pixels
   */
  @NotNull
  public static LabelFactory createLabel(@NotNull String text, @NotNull Font font, int width, @NotNull Composite parent, @NotNull LinkActionProvider links) {
    Link link = new Link(parent, SWT.WRAP);
    link.setFont(font);
    link.setText(text);
    link.addListener(SWT.Selection, event -> links.openLink(event.text, event.stateMask));
    return wrap(link, width);
  }

  @NotNull
  private static LabelFactory wrap(@NotNull Control label, int width) {
    if (label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x > width) {
      Layouts.setSizeOverride(label, label.computeSize(width, SWT.DEFAULT));
    }
    return new LabelFactory(label);
  }

  @NotNull
  @Override
  public Control getLabel() {
    return label;
  }

  @NotNull
  @Override
  public Control getControl() {
    return label;
  }
}
