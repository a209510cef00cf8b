/*
 * Checked exception with no constructor of its own, carrying only its type.
 */
package linetest.net;

public class HttpPostException extends Exception {
	
	private static final long serialVersionUID = 1L;

}
