/*
 * Tells the overview ruler where each Range sits on this pane's side and how to colour it. The
 * colour depends on which side is empty: no lines on the side getLength(true) counts gives the
 * conflict colour, none on the other side the border colour, and lines on both the changed colour.
 * The foreground flag picks the variant asked of the palette.
 */
package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

class PaneColors implements OverviewColors<Range> {
   final boolean leftSide;
   final ColorPalette colors;
   final DiffPane pane;

   PaneColors(DiffPane pane, boolean leftSide, ColorPalette colors) {
      this.pane = pane;
      this.leftSide = leftSide;
      this.colors = colors;
   }

   /**
    * Start and end are read on the pane's own side, so ruler marks line up with this pane's lines.
    */
   @Override
   public int getStart(Range range) {
      return range.getStart(this.leftSide);
   }

   @Override
   public int getEnd(Range range) {
      return range.getEnd(this.leftSide);
   }

   @Override
   public Color getBackground(@NotNull Range range) {
      if (range == null) {
         throwNullArgument(0);
      }

      return this.pickColor(range, false);
   }

   @Override
   public Color getForeground(@NotNull Range range) {
      if (range == null) {
         throwNullArgument(1);
      }

      return this.pickColor(range, true);
   }

   /**
    * The checks run in order, so a range empty on both sides gets the conflict colour.
    */
   @NotNull
   private Color pickColor(@NotNull Range range, boolean foreground) {
      Color color;
      if (range == null) {
         throwNullArgument(2);
      }

      if (range.getLength(true) == 0) {
         color = this.colors.getConflictBackground(foreground);
         if (color == null) {
            throwNullArgument(3);
         }

         return color;
      } else if (range.getLength(false) == 0) {
         color = this.colors.getBorderColor(foreground);
         if (color == null) {
            throwNullArgument(4);
         }

         return color;
      } else {
         color = this.colors.getChangedBackground(foreground);
         if (color == null) {
            throwNullArgument(5);
         }

         return color;
      }
   }

   private static void throwNullArgument(int code) {
      String message;
      switch (code) {
         case 3:
         case 4:
         case 5:
            message = "@NotNull method must not return null";
            break;
         default:
            message = "Argument %s for @NotNull parameter must not be null";
      }

      int argCount;
      switch (code) {
         case 3:
         case 4:
         case 5:
            argCount = 0;
            break;
         default:
            argCount = 1;
      }

      Object[] args = new Object[argCount];
      switch (code) {
         case 3:
         case 4:
         case 5:
            break;
         default:
            args[0] = "0";
      }

      String formatted = String.format(message, args);
      RuntimeException exception;
      switch (code) {
         case 3:
         case 4:
         case 5:
            exception = new IllegalStateException(formatted);
            break;
         default:
            exception = new IllegalArgumentException(formatted);
      }

      throw exception;
   }
}
