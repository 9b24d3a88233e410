/*
 * Drive entry for the completion list, built from file store information.
 */
package nortania;

class VolumeItem extends PathItem {
   private final FileStoreInfo volume;

   public VolumeItem(FileStoreInfo volume) {
      super(volume.getPath());
      this.volume = volume;
   }

   @Override
   protected void render(CellWriter writer) {
      super.render(writer);
      writer.write(this.text);
      // The styled store name is appended only when it is non-empty, so an unnamed volume shows
      // just its path.
      String storeName = Strings.nullIfEmpty(this.volume.getStoreName());
      if (storeName != null) {
         writer.write(" " + storeName, ListPopup.getStyle());
      }

   }

   @Override
   public void renderDetail(CellWriter writer) {
      writer.write(this.volume.getFreePercent() + "% free", ListPopup.getStyle());
   }
}
