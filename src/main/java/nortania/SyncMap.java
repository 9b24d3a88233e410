/*
 * Holds a comparison's range list plus one array per side, sized by line count, mapping each line
 * to its covering Range.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

final class SyncMap {
  final List lineList = new ArrayList();
  final Range[] leftChanges;
  final Range[] rightChanges;

  public SyncMap(int leftLineCount, int rightLineCount) {
    this.leftChanges = new Range[leftLineCount];
    this.rightChanges = new Range[rightLineCount];
  }
}
