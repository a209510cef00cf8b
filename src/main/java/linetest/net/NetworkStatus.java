package linetest.net;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import linetest.os.Commands;
import linetest.os.OS;
import linetest.os.UnsupportedCommandException;
import linetest.system.Console;
import linetest.system.SystemInfo;

public class NetworkStatus {
	
	private static final OS os = SystemInfo.getOS();
	
	/**
	 * Determines if the current system is connected via WiFi.
	 * @return true if the machine is connected via wifi, false if they are connected via ethernet or are not connected.
	 */
	
	public static boolean connectedViaWiFi() {
		
		String result;
		
		switch(os) {
		case WINDOWS:

			result = "";
			try {
				result = Console.getOutput("ipconfig /all");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The lookahead is meant to skip adapters reporting media disconnected. It depends on
			// exact ipconfig English labels and dot spacing, so localised or reformatted output
			// will not match as intended.
			String pattern = "^Wireless LAN adapter.*$(?!\\s*Media State \\. \\. \\. \\. \\. \\. \\. \\. \\. \\. \\. : Media disconnected)";
			Matcher matcher = Pattern.compile(pattern, Pattern.MULTILINE).matcher(result);
			
			return matcher.find();
		
		case MAC_OS:
			
			result = "";
			try {
				result = Console.getOutput("networksetup -getinfo Wi-Fi");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Connected means the Wi-Fi service reports a dotted IPv4 address at the end of a
			// line.
			pattern = "IP address: \\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$";
			matcher = Pattern.compile(pattern, Pattern.MULTILINE).matcher(result);
			
			return matcher.find();
		
		default:
			return false;
		
		}
	}
	
	/**
	 * Determines if the machine is connected to the internet or not.
	 * 
	 * @return true if the machine is online, false if it is not
	 */
	
	public static boolean isOnline() {
		
		// Online if any one of the hosts answers a single ping, so losing one host or route
		// alone does not report offline. The system property linetest.onlineHosts replaces the
		// comma-separated list of hosts.
		String hosts = System.getProperty("linetest.onlineHosts", "203.0.113.10,203.0.113.11,8.8.8.8,1.1.1.1");
		
		for (String host : hosts.split(",")) {
			if (NetworkTest.canPing(host.trim(), 1)) {
				return true;
			}
		}
		
		return false;
		
	}
	
	/**
	 * Gets the IP configuration of the machine
	 * 
	 * @return the IP configuration as a string
	 */
	
	public static String getIPConfiguration() {
		
		switch(os) {
		
		case WINDOWS:
			
			try {
				// On IOException the result is an empty string, unlike the unsupported-OS message
				// used elsewhere.
				return Console.getOutput("ipconfig -all").trim();
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		
		case MAC_OS:
			
			String wifiOutput = "";
			String ethernetOutput = "";
			
			// Both commands share one try, so a failure on the Wi-Fi call leaves Ethernet empty as
			// well.
			try {
				wifiOutput = Console.getOutput("networksetup -getinfo Wi-Fi").trim();
				ethernetOutput = Console.getOutput("networksetup -getinfo Ethernet").trim();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return "Wi-Fi:\n" + wifiOutput + "\n\nEthernet:\n" + ethernetOutput;
		
		default:
			return "Not supported on this operating system.";
		
		}
		
	}
	
	/**
	 * Gets the active network connections of the machine
	 * 
	 * @return the output of the active connections command as a string
	 */
	
	public static String getActiveConnections() {
		
		try {		
			return Console.getOutput(Commands.getActiveConnectionsCommand(os));
		} catch (UnsupportedCommandException e) {
			return "Not supported on this operating system.";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		
		
	}
	
}
