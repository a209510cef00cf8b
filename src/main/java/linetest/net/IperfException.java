/*
 * Checked exception whose only constructor passes a message to Exception.
 */
package linetest.net;

public class IperfException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public IperfException(String msg) {
		super(msg);
	}
	
}
