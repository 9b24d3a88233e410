package nortania;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Returns the object for the given point or null if no object exists at this point.
 */
public interface PointResolver {

  /**
   * Returns the object of the reference at the given point.
   * @param point the point to resolve
   */
  @Nullable
  Object resolve(@NotNull Object reference, @NotNull Point point);
}
