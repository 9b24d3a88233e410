/*
 * Task run with the connect page's result. It opens the client connection as a named operation in
 * the host browser, labelled with the client's description. The operation returns a UI step that
 * either selects the new SFTP folder in the browser or shows a failure dialog with the error
 * message.
 */
package nortania;

import java.io.IOException;

class SftpConnectTask extends Task {
	final SftpConnectPage task;
	final Browser host;
	final ConnectionHelper owner;

	SftpConnectTask(ConnectionHelper owner, SftpConnectPage task, Browser host) {
		this.owner = owner;
		this.task = task;
		this.host = host;
	}

	@Override
	protected void execute() {
		SftpClient client = task.getConnection();
		CopyErrorHandler handler = owner.context.createOperation("SFTP");
		owner.context.runOperationIn("Connect to SFTP-Server", host, (Operation) (indicator, cancellation) -> {
			indicator.setText(Texts.get("Connecting to " + client.describe()));
			try {
				ArchiveItem folder = SftpFolder.create(client, owner.options, owner.contextSupplier, handler);
				// The returned callback does the selecting, so the folder is selected only after
				// its creation succeeded.
				return ignored -> host.select(folder, true);
			} catch (IOException e2) {
				return ignored -> MessageDialog.create("sftpFailure", "Connect to SFTP-server",
						"Failed to connect to the SFTP-server.",
						"Error: " + e2.getMessage(),
						false, owner.context.getPanelContext()).open();
			}
		});
	}
}
