/*
 * Lists the three operating systems that command templates are chosen for.
 */
package linetest.os;

public enum OS {
	WINDOWS,
	MAC_OS,
	LINUX
}
