/*
 * Cities with iperf test servers; ServerInfo maps each to a host code.
 */
package sysavia.servers;

public enum City {
	AUCKLAND, CHRISTCHURCH;
}
