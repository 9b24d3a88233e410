/*
 * Dialog in which the user picks where a link to the source path is created and whether it is
 * symbolic or hard. The target field is checked in validate: the text becomes the target path, a
 * relative path is resolved beside the source, and a path equal to the source is refused. The
 * symbolic-link button uses the header action. The hard-link button appears only when hard links
 * are allowed, and it first checks that source and target share a file system. getTarget and
 * isHardLink give the outcome to CreateLinkTask.
 */
package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.common.io.IoContext;

final class LinkDialog extends DialogPage implements Validatable {
   private final Path source;
   private final Action hardLinkOption;
   /**
    * Created in createControl, so it is null until the controls exist.
    */
   private ContextInfo targetField;
   /**
    * Starts as the suggested path and is replaced by each successful parse in validate, so it can
    * hold a path that a later check in the same call rejected.
    */
   private Path target;
   private boolean hardLink;

   public LinkDialog(Path source, Path target, boolean allowHardLink, PanelContext context) {
      super(2160, "fmLink", "Select the link destination", "This should create a link at the target location pointing to the current selection.", context);
      this.source = source;
      this.target = target;
      this.setTitle("Link");
      // Null when hard links are not allowed; every use checks for null first.
      this.hardLinkOption = allowHardLink ? new HardLinkOption(this, "Create Hard-Link") : null;
      this.getHeaderLabel().setText("Create Sym-Link");
   }

   @NotNull
   @Override
   protected Control createControl(@NotNull Composite composite) {
      if (composite == null) {
         throwNotNullViolation(0);
      }

      Composite panel = ControlFactory.createThemedPanel(composite);
      this.targetField = ContextInfo.create("Target File", panel);
      this.targetField.setColumns(30);
      this.targetField.setText(this.target.toString());
      // Completion works relative to the source's directory, but only when the source is absolute.
      PathCompleter completer = new PathCompleter(IoContext.getDefault(), false);
      if (this.source.isAbsolute()) {
         completer.setBaseDirectory(this.source.getParent());
      }

      completer.install(this.targetField.getControl());
      // Registers this dialog as the checker for the target field.
      this.getEditorRegistry().registerCheckingEditor(this.targetField, this);
      LayoutBuilder layout = LayoutBuilder.forComposite(panel);
      layout.addColumn2();
      layout.addColumnOfSecondaryWidth();
      layout.addFillColumn();
      layout.addWidgetAt(this.targetField, layout.addRow(), 0);
      if (panel == null) {
         throwNotNullViolation(1);
      }

      return panel;
   }

   @Override
   public void validate(@NotNull InputField field) throws ValidationException {
      if (field == null) {
         throwNotNullViolation(2);
      }

      if (field == this.targetField) {
         String text = this.targetField.getText();
         if (text == null) {
            throw new ValidationException();
         }

         try {
            // Paths.get throws InvalidPathException for text the platform cannot parse; this is
            // reported as a validation message.
            this.target = Paths.get(text);
         } catch (InvalidPathException e) {
            throw new ValidationException("No valid path.");
         }

         if (!this.target.isAbsolute()) {
            if (!this.source.isAbsolute()) {
               throw new ValidationException("Provide an absolute path.");
            }

            // Example: source /home/u/a.txt with text "b.txt" gives /home/u/b.txt. Relative text
            // is refused when the source is also relative.
            this.target = this.source.resolveSibling(this.target);
         }

         // Only the comparison is normalized: "./a.txt" beside /home/u/a.txt normalizes to the
         // source and is refused, while the stored target keeps its unnormalized form.
         if (this.source.equals(this.target.normalize())) {
            throw new ValidationException("Can't overwrite same path.");
         }
      }
   }

   @Override
   protected void addButtons(@NotNull DialogButtonBuilder builder) {
      if (builder == null) {
         throwNotNullViolation(3);
      }

      // The header label also serves as the sym-link action and becomes the default button.
      Button button = builder.addAction(this.getHeaderLabel(), ButtonType.AFFIRMATION);
      if (this.hardLinkOption != null) {
         ButtonSupport.configure(button);
         ButtonSupport.configure(builder.addAction(this.hardLinkOption, ButtonType.AFFIRMATION));
      }

      builder.addAction(this.getCancelAction(), ButtonType.CANCEL);
      this.setDefaultButton(button);
   }

   @Override
   protected void setOptionsEnabled(boolean enabled) {
      this.getHeaderLabel().setEnabled(enabled);
      if (this.hardLinkOption != null) {
         this.hardLinkOption.setEnabled(enabled);
      }
   }

   public Path getTarget() {
      return this.target;
   }

   public boolean isHardLink() {
      return this.hardLink;
   }

   final void chooseHardLink() {
      // Hard links need both paths on one file system. The flag is set before the dialog closes,
      // so isHardLink returns true afterwards.
      if (CharsetWriters.isSameFileSystem(this.source, this.target)) {
         this.hardLink = true;
         this.close(OK);
      } else {
         // On a different file system the field text is selected and a message is shown, and the
         // dialog stays open for a new path.
         this.targetField.selectAll();
         MessageDialog dialog = MessageDialog.create(
            null,
            this.getShell().getText(),
            "Only can create hard link on same file system.",
            "The entered path is on a different file system than the selected file.",
            false,
            new PanelContext(this.getShell())
         );
         dialog.open(DialogCallback.NONE);
      }
   }

   /**
    * Index 1 is the return-value check and raises IllegalStateException with no arguments; every
    * other index reports argument 0 through IllegalArgumentException.
    */
   private static void throwNotNullViolation(int index) {
      String format;
      switch(index) {
         case 1:
            format = "@NotNull method must not return null";
            break;
         default:
            format = "Argument %s for @NotNull parameter must not be null";
      }

      int argCount;
      switch(index) {
         case 1:
            argCount = 0;
            break;
         default:
            argCount = 1;
      }

      Object[] args = new Object[argCount];
      switch(index) {
         case 1:
            break;
         default:
            args[0] = "0";
      }

      String message = String.format(format, args);
      RuntimeException exception;
      switch(index) {
         case 1:
            exception = new IllegalStateException(message);
            break;
         default:
            exception = new IllegalArgumentException(message);
      }

      throw exception;
   }
}
