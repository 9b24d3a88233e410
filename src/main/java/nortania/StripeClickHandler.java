/*
 * Handles a click on a change stripe by applying that range's change in the active comparison
 * pane. It then scrolls the view to where the caret key lands and focuses the text. Nothing
 * happens when there is no active pane.
 */
package nortania;

import java.util.List;

class StripeClickHandler implements StripeClickListener {

  final DiffTextView view;
  private final boolean reversed;
  private final BarSource context;

  public StripeClickHandler(final DiffTextView view, final boolean reversed, final BarSource context) {
    this.view = view;
    this.reversed = reversed;
    this.context = context;
  }

  public void applyChange(final Range range) {
    ComparisonPane pane = context.getActivePane();
    if (pane == null) return;
    boolean reversed = this.reversed;

    // A reversed apply falls back to the forward side when the range is empty on the reversed
    // side.
    if (reversed && range.getLength(reversed) == 0) {
      reversed = false;
    }

    int offset0 = range.getStart(reversed);
    pane.applyChange(reversed, SyncTextPanel.caretKey, offset0, false);

    // After the change, the caret key's index in the pane's model locates the line to reveal; a
    // negative index skips both revealing and focusing.
    int index = pane.getModel().indexOf(SyncTextPanel.caretKey);
    if (index >= 0) {
      final List segments = view.diffResult != null ? view.diffResult.getItemList(index) : null;
      view.revealLine(index, null, null, segments);
      view.textView.setFocus();
    }
  }

  @Override
  public void changeStripeClicked(final Object range) {
    applyChange((Range)range);
  }
}
