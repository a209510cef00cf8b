/*
 * Which way an iperf test measures; DOWNLOAD adds the -R flag.
 */
package linetest.net;

public enum Direction {
	
	UPLOAD, DOWNLOAD
	
}
