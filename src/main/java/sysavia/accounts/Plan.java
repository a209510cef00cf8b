/*
 * Internet plan types; AccountInfo maps each to download and upload bits, xDSL to -1 each.
 */
package sysavia.accounts;

public enum Plan {
	xDSL, UFB30_10, UFB50_10, UFB100_20, UFB100_50, UFB200_20, UFB200_200, UFB1000_500;
}
