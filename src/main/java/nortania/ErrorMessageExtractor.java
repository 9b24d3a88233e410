package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for classes extracting error messages from exceptions.
 */
public interface ErrorMessageExtractor {

	/** Default extractor. */
	ErrorMessageExtractor defaultExtractor = new DefaultErrorMessageExtractor();


	/**
	 * Extracts an error message from a throwable object.
	 * @param throwable the throwable from which to extract the error message.
	 * @return the error message or null if none could be extracted.
	 */
	@Nullable
	String extractMessage(Throwable throwable);

}
