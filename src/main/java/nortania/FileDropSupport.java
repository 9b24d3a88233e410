package nortania;

import java.nio.file.Path;
import java.util.function.Consumer;

import com.miratra.encoding.io.PathUtil;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lets the user drop a file from the desktop or a file manager onto a control; the dropped path is handed on.
 */
public final class FileDropSupport {

    private final Consumer<Path> consumer;
    private final boolean multiple;

    /**
     * @param multiple whether several dropped files are taken (each handed on); else a drop must hold one file.
     */
    public FileDropSupport(@NotNull Consumer<Path> consumer, boolean multiple) {
        this.consumer = consumer;
        this.multiple = multiple;
    }

    public void install(@NotNull Control control) {
        final DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_DEFAULT | DND.DROP_LINK);
        target.setTransfer(new Transfer[]{FileTransfer.getInstance()});
        target.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetEvent event) {
                if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_LINK) {
                    event.detail = DND.DROP_COPY;
                }
            }

            @Override
            public void drop(DropTargetEvent event) {
                if (!(event.data instanceof String[])) {
                    return;
                }
                final String[] files = (String[]) event.data;
                if (files.length == 0 || (!multiple && files.length != 1)) {
                    return;
                }
                for (String file : files) {
                    final Path path = PathUtil.parse(file);
                    if (path != null) {
                        consumer.accept(path);
                    }
                }
            }
        });
    }
}
