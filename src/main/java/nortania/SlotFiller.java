/*
 * Fills two Slots from a list of SlotEntry values. First every index below each count is cleared
 * to null. Then each entry copies its content's left and right slot arrays, starting at the
 * entry's own offsets. Later entries overwrite earlier ones where they overlap.
 */
package nortania;

import java.util.Iterator;
import java.util.List;

public class SlotFiller {

  public SlotFiller(final List entries) {
    this.entries = entries;
  }

  private final List entries;

  public void fillSlots(final Slots left, final Slots right, final int leftCount, final int rightCount) {
    for (int i = 0; i < leftCount; i++)
      left.assign(i, null);

    for (int i = 0; i < rightCount; i++)
      right.assign(i, null);

    for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
      SlotEntry slot = (SlotEntry)iterator.next();

      List[] slots = slot.content.getLeftSlots();
      // Example: a leftStart of 4 with three left slots writes indexes 4, 5 and 6 from array
      // positions 0, 1 and 2.
      for (int offset = slot.leftStart; offset < slot.leftStart + slots.length; offset++) {
        left.assign(offset, slots[offset - slot.leftStart]);
      }

      slots = slot.content.getRightSlots();
      for (int offset = slot.rightStart; offset < slot.rightStart + slots.length; offset++) {
        right.assign(offset, slots[offset - slot.rightStart]);
      }
    }
  }
}
