/*
 * Writes the unknown, combined and mismatch maps from Translations to their development files when
 * the deferred task flushes. Each map stays locked while it is written, so lookups cannot change
 * it mid-write. A failed write is logged and does not stop the other writes.
 */
package nortania;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class MappingFlusher extends DeferredTask
{
  MappingFlusher(long timeout, boolean userActivityDependent)
  {
    super(timeout, userActivityDependent);
  }

  @Override
  protected void flush()
  {
    synchronized (Translations.unknownMappings) {
      try {
        MappingFile.write(Translations.unknownFile, Translations.unknownMappings, null);
      } catch (IOException e) {
        Translations.logger().error(e.getMessage(), e);
      }
      try {
        // Unknown entries go in first and master values are added over them, so a key present in
        // both keeps the master value.
        Map v = new HashMap(Translations.unknownMappings);
        v.putAll(Translations.mappings);
        MappingFile.write(Translations.mappingFile, v, null);
      } catch (IOException e) {
        Translations.logger().error(e.getMessage(), e);
      }
    }
    synchronized (Translations.mismatchMappings) {
      try {
        MappingFile.write(Translations.mismatchFile, Translations.mismatchMappings, null);
      } catch (IOException e) {
        Translations.logger().error(e.getMessage(), e);
      }
    }
  }
}
