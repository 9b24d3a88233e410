/*
 * Callbacks a search panel uses to publish a result path, poll for stopping, report progress and
 * choose the default button.
 */
package nortania;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FindHost {
	void setPath(@Nullable Path foundPath);
	boolean isStopped();
	@NotNull ProgressIndicator getStatus();
	void setButton(@Nullable Button context);
}
