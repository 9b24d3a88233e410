/*
 * Opens an SFTP connect page for a possibly null profile and hands it an SftpConnectTask, which
 * reads this object's context, options and supplier to build the remote folder. The profile store
 * is taken from the session settings once, at construction, and getEntries exposes its profile
 * list.
 */
package nortania;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public final class ConnectionHelper {

	private final SftpProfiles session;
	final MainPage context;
	final FileOperations options;
	final Supplier contextSupplier;

	public ConnectionHelper(final SessionSettings sessionSettings, MainPage context,
	                        final FileOperations options, final Supplier contextSupplier) {
		this.session = sessionSettings.getSftpProfiles();
		this.context = context;
		this.options = options;
		this.contextSupplier = contextSupplier;
	}

	public void run(@Nullable SftpProfile profile, Browser browser) {
		SftpConnectPage page = new SftpConnectPage(profile, session, context.getPanelContext());
		page.setParentShell(browser.getShell());
		page.open(new SftpConnectTask(this, page, browser));
	}

	public List getEntries() {
		return session.getProfileList();
	}
}
