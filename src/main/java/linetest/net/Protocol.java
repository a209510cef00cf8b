/*
 * Transport protocol of an iperf test; TCP and UDP output are parsed differently.
 */
package linetest.net;

public enum Protocol {
	
	TCP, UDP
	
}
