/*
 * Scanner that stores on its job the position of each line it reaches and that line's length, so
 * the last line reached remains. It returns true on every line.
 */
package nortania;

/**
 * Scanner for the size of a file.
 */
class SizeScanner extends AbstractScanner {

	final SizeScanJob owner;

	SizeScanner(SizeScanJob owner, ByteSource source, TextEncoding params) {
		super(source, params);
		this.owner = owner;
	}

	@Override
	protected boolean onProgress(long pos, long len) {
		owner.lastLength = pos;
		owner.lastLine = readLine().length();
		return true;
	}

}
