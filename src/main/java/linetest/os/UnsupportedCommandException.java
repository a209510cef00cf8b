/*
 * Checked exception thrown when no command template exists for the given OS.
 */
package linetest.os;

public class UnsupportedCommandException extends Exception {
	private static final long serialVersionUID = 1L;
}
