package linetest.net;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import linetest.os.Commands;
import linetest.os.OS;
import linetest.os.UnsupportedCommandException;
import linetest.system.Console;
import linetest.system.SystemInfo;

import sysavia.accounts.AccountInfo;
import sysavia.accounts.Plan;

public class NetworkTest {
	
	private static final OS os = SystemInfo.getOS();
	
	/**
	 * Runs the ping command with a given host. Four pings will be sent.
	 * Ex. ping google.co.nz
	 * 
	 * @param host
	 * Destination of the ping.
	 * @return the output of the ping command.
	 */
	
	public static String ping(String host) {
		return ping(host, 4);
	}
	
	/**
	 * Runs the ping command with a given host.
	 * Ex. ping google.co.nz
	 * 
	 * @param host
	 * Destination of the ping.
	 * @param nEchoRequests
	 * How many times to ping the host.
	 * @return the output of the ping command.
	 */
	
	public static String ping(String host, int nEchoRequests) {
		
		try {
			
			// The command template takes the count before the host, in that order, as
			// String.format placeholders.
			String command = String.format(Commands.getPingCommand(os), nEchoRequests, host);
			return Console.getOutput(command).trim();
			
		} catch (UnsupportedCommandException e) {
			// This fixed text also reaches canPing, which finds no failure phrases in it and
			// reports the host reachable.
			return "Not supported on this operating system.";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		
	}
	
	/**
	 * Calls the traceroute command with a given host.
	 * Ex. tracert google.co.nz
	 * 
	 * @param host
	 * Destination of the traceroute.
	 * @return the output of the traceroute command.
	 */
	
	public static String traceroute(String host) {
		return traceroute(host, 30);
	}
	
	/**
	 * Calls the traceroute command with a given host.
	 * Ex. tracert google.co.nz
	 * 
	 * @param host
	 * Destination of the traceroute.
	 * @param maxHops
	 * Maximum number of hops to use for the traceroute.
	 * @return the output of the traceroute command.
	 */
	
	public static String traceroute(String host, int maxHops) {
		
		try {

			// Same template order as ping: hop count first, then host.
			String command = String.format(Commands.getTracerouteCommand(os), maxHops, host);
			return Console.getOutput(command).trim();
			
		} catch (UnsupportedCommandException e) {
			return "Not supported on this operating system.";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		
	}
	
	/**
	 * Calls the pathping command with a given host.
	 * Ex. pathping google.co.nz
	 * 
	 * @param host
	 * Destination of the pathping.
	 * @return the output of the pathping command.
	 */
	
	public static String pathping(String host) {
		return pathping(host, 30);
	}
	
	/**
	 * Calls the pathping command with a given host.
	 * Ex. pathping google.co.nz
	 * 
	 * @param host
	 * Destination of the pathping.
	 * @param maxHops
	 * Maximum number of hops to use for the pathping.
	 * @return the output of the pathping command.
	 */
	
	public static String pathping(String host, int maxHops) {
		
		try {
			
			// Same template order as ping: hop count first, then host.
			String command = String.format(Commands.getPathpingCommand(os), maxHops, host);
			return Console.getOutput(command).trim();
			
		} catch (UnsupportedCommandException e) {
			return "Not supported on this operating system.";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		
	}
	
	/**
	 * Checks if you can ping a given host.
	 * 
	 * @param host
	 * Destination of the ping.
	 * @return true if the ping request was successful, or false if it was not.
	 */
	
	public static boolean canPing(String host) {
		return canPing(host, 4);
	}
	
	/**
	 * Checks if you can ping a given host.
	 * 
	 * @param host
	 * Destination of the ping.
	 * @param nEchoRequests
	 * Number of times to ping the host.
	 * @return true if the ping request was successful, or false if it was not.
	 */
	
	public static boolean canPing(String host, int nEchoRequests) {
		
		String result = ping(host, nEchoRequests);
		
		int matches = 0;
		// Counts failure phrases, one expected per lost echo. The phrases are English, so
		// localised ping output is never counted as failed.
		Matcher m = Pattern.compile("(Destination host unreachable)|(Request timed out)|(General failure)|(Unknown host)").matcher(result);
		
		while(m.find()) {
			matches++;
		}
		
		// Reachable if at least one reply got through. An empty result from an I/O error is not.
		if(matches < nEchoRequests && !result.isEmpty()) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Gets the average latency in milliseconds from the host machine to another host machine.
	 * 
	 * @param destination
	 * The host machine to test the latency to.
	 * @return the time taken to ping the destination in milliseconds.
	 */
	
	public static int latencyTo(String destination) {
		
		String result = ping(destination);
		
		// Check for failed pings
		
		Matcher destHostUnreachableMatcher = Pattern.compile("(Destination host unreachable.)|(Request timed out.)|(General failure)").matcher(result);
		
		if(destHostUnreachableMatcher.find()) {
			return Integer.MAX_VALUE;
		}
		
		// Get average latency
		
		Matcher matcher = Pattern.compile("(?<=Average = )\\d+").matcher(result);
		
		if(!matcher.find()) { // Assume destination unreachable on any kind of error
			return Integer.MAX_VALUE;
		}
		
		return Integer.parseInt(matcher.group());
		
	}
	
	/**
	 * Runs an iperf test for a TCP connection.
	 * 
	 * @param city
	 * City code of the test server the client will speedtest to.
	 * @param direction
	 * Direction of the test (either UPLOAD (test the UPLOAD speed) or DOWNLOAD (test the DOWNLOAD speed)).
	 * @param plan
	 * Plan of the client.
	 * 
	 * @return IperfResult object containing the results of the test.
	 * @throws IOException
	 */
	
	public static IperfResult runIperfTestTCP(String city, Direction direction, Plan plan) throws IOException {
		
		IperfResult result;
		switch(plan) {
		
		case xDSL:
			// The test server is the city code prefixed to the test domain, so "akl" becomes
			// "akl.testservers.example", on fixed port 5001.
			result = Iperf.runTCPIperfTestXDSL(direction, city + ".testservers.example", 5001);
			break;
			
		default:
			// Other plans use the {download, upload} speed pair looked up for the plan, which
			// runIperfTestUFB requires to have two entries.
			long[] planSpeeds = AccountInfo.getSpeedsFromPlan(plan);
			result = Iperf.runIperfTestUFB(direction, Protocol.TCP, city + ".testservers.example", 5001, planSpeeds);
			break;
		
		}
		
		return result;
		
	}
	
	/**
	 * Runs an iperf test for a UDP connection.
	 * 
	 * @param city
	 * City code of the test server the client will speedtest to.
	 * @param direction
	 * Direction of the test (either UPLOAD (test the UPLOAD speed) or DOWNLOAD (test the DOWNLOAD speed)).
	 * @param plan
	 * Plan of the client.
	 * @param xDSLBandwidth
	 * The bandwidth that this test will utilise. Note that this only needs to be provided if the test it is being run for is xDSL. Otherwise, the value of this parameter is ignored.
	 * 
	 * @return IperfResult object containing the results of the test.
	 * @throws IOException
	 */
	
	public static IperfResult runIperfTestUDP(String city, Direction direction, Plan plan, long xDSLBandwidth) throws IOException {
		
		IperfResult result;
			switch(plan) {
			
			case xDSL:
				// Only the xDSL path uses the caller's bandwidth; other plans take UDP rates from
				// the plan's speed pair.
				result = Iperf.runUDPIperfTestXDSL(direction, city + ".testservers.example", 5001, xDSLBandwidth);
				break;
				
			default:
				long[] planSpeeds = AccountInfo.getSpeedsFromPlan(plan);
				result = Iperf.runIperfTestUFB(direction, Protocol.UDP, city + ".testservers.example", 5001, planSpeeds);
				break;
			
			}
		
		return result;
		
	}
	
}
