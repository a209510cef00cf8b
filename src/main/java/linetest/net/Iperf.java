package linetest.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import linetest.os.OS;
import linetest.system.Console;
import linetest.system.SystemInfo;

public class Iperf {
	
	private static final String IPERF_VERSION = "iperf3";
		
	/**
	 * Runs an iperf test for a TCP connection with an xDSL connection.
	 * 
	 * @param direction
	 * Direction of the test (either UPLOAD (test the UPLOAD speed) or DOWNLOAD (test the DOWNLOAD speed)).
	 * @param testingServer
	 * IP/URL of the testing server.
	 * @param port
	 * Port to test
	 * 
	 * @return IperfResult object containing the results of the test.
	 * @throws IOException
	 */
	
	public static IperfResult runTCPIperfTestXDSL(Direction direction, String testingServer, int port) throws IOException {
		
		String reverseFlag = direction == Direction.DOWNLOAD ? " -R" : "";
		String exeSuffix = SystemInfo.getOS() == OS.WINDOWS ? ".exe" : "";
		
		// Example: DOWNLOAD on Windows to host h, port 5001 gives "iperf3.exe -c h -V -p 5001 -P
		// 10 -t 20 -R".
		String command = String.format("%s%s -c %s -V -p %d -P 10 -t 20%s", IPERF_VERSION, exeSuffix, testingServer, port, reverseFlag);
		
		return runIperfTest(command, testingServer, direction, Protocol.TCP);
		
	}
	
	/**
	 * Runs an iperf test for a UDP connection with an xDSL connection.
	 * 
	 * @param direction
	 * Direction of the test (either UPLOAD (test the UPLOAD speed) or DOWNLOAD (test the DOWNLOAD speed)).
	 * @param testingServer
	 * IP/URL of the testing server.
	 * @param port
	 * Port to test
	 * @param bandwidth
	 * Required bandwidth for the test.
	 * 
	 * @return IperfResult object containing the results of the test.
	 * @throws IOException
	 */
	
	public static IperfResult runUDPIperfTestXDSL(Direction direction, String testingServer, int port, long bandwidth) throws IOException {
		
		String reverseFlag = direction == Direction.DOWNLOAD ? " -R" : "";
		String exeSuffix = SystemInfo.getOS() == OS.WINDOWS ? ".exe" : "";
		
		// UDP runs without -P or -t, so iperf's own default duration applies and the given
		// bandwidth is sent as -b in bits per second.
		String command = String.format("%s%s -c %s -V -p %d -u -b %d%s", IPERF_VERSION, exeSuffix, testingServer, port, bandwidth, reverseFlag);
		
		return runIperfTest(command, testingServer, direction, Protocol.UDP);
		
	}
	
	/**
	 * Runs an iperf test for a UFB, FTTC or copper connection.
	 * 
	 * @param direction
	 * Direction of the test (either UPLOAD (test the UPLOAD speed) or DOWNLOAD (test the DOWNLOAD speed)).
	 * @param protocol
	 * The transport protocol TCP or UDP.
	 * @param testingServer
	 * IP/URL of the testing server.
	 * @param port
	 * Port to test
	 * @param planSpeed
	 * Network speed of the test. Should be in the format { download, upload }; for example; {100 Mbps, 50 Mbps}.
	 * 
	 * @return IperfResult object containing the results of the test.
	 * @throws IOException
	 */
	
	public static IperfResult runIperfTestUFB(Direction direction, Protocol protocol, String testingServer, int port, long[] planSpeed) throws IOException {
		
		// Index 0 is download and index 1 is upload; any other length would make the lookups below
		// fail.
		if(planSpeed.length != 2) {
			throw new IllegalArgumentException("The speed must be in the format {upload, download}");
		}
		
		String reverseFlag = direction == Direction.DOWNLOAD ? " -R" : "";
		String exeSuffix = SystemInfo.getOS() == OS.WINDOWS ? ".exe" : "";

		String command = String.format("%s%s -c %s -V -p %d", IPERF_VERSION, exeSuffix, testingServer, port);
		
		// Plans whose first speed is at least 1,000,000,000 get 24 parallel streams instead of 10.
		int parallelConnections = planSpeed[0] >= 1000000000 ? 24 : 10; 
		
		switch(protocol) {
		
		case TCP:
			command += String.format(" -P %d -t 20%s", parallelConnections, reverseFlag);
			break;
		case UDP:
			switch(direction) {
			case UPLOAD:
				// UDP UPLOAD sends at the upload speed, planSpeed[1], and DOWNLOAD at the download
				// speed, planSpeed[0].
				command += String.format(" -u -b %d", planSpeed[1]);
				break;
			case DOWNLOAD:
				command += String.format(" -u -b %d -R", planSpeed[0]);
				break;
			default:
				break;
			}
			break;
		default:
			// Only reachable if Protocol gains a value; the bare command then runs and is parsed
			// as TCP.
			return runIperfTest(command, testingServer, direction, Protocol.TCP);
		}
		
		return runIperfTest(command, testingServer, direction, protocol);
		
	}
	
	/**
	 * Runs the command up to 5 times, waiting 10 seconds after each failed start, so a busy server
	 * can cost about 50 seconds before a failed result comes back.
	 */
	private static IperfResult runIperfTest(String command, String testingServer, Direction direction, Protocol protocol) throws IOException {
		
		// Retry up to 5 times until the test can start
		
		String output = "";
		int attempts = 0;
		
		while(attempts < 5) {
				
			String separator = SystemInfo.getOS() == OS.WINDOWS ? "\\" : "/";
			// The binary is run from the working directory, so iperf3 must sit beside the program
			// rather than on the PATH.
			output = Console.getOutput(System.getProperty("user.dir") + separator + command);
			
			// Output counts as a failure only if it contains iperf3's own error text; a run that
			// never starts but prints nothing else still goes on to parsing.
			if(!output.contains("iperf3: error")) {
				
				switch(protocol) {
				case UDP:
					
					// Get bandwidth over time for UDP test
					
					List<Long> bandwidthOverTime = getBandwidthOverTime(output);
					
					// Get the overall bandwidth from the summary results
					
					String[] summary = output.split("Test Complete. Summary Results:");
					
					// A run that stopped before its summary has no rate to report.
					if(summary.length < 2) {
						return new IperfResult(direction, protocol, false, command, output.trim(), testingServer, new ArrayList<Long>(), -1, -1);
					}
					
					String sum = summary[1];
					long bandwidth;
					double bandwidthRaw;
					// The first rate in the summary that isn't the sender's is taken, with 0 if none is
					// found.
					Matcher bandwidthMatcher = Pattern.compile("(\\d*\\.?\\d+)(?=\\s(G|M|K)bits/sec(?!.*sender))").matcher(sum);
					
					if(bandwidthMatcher.find()) {
						bandwidthRaw = Double.parseDouble(bandwidthMatcher.group());
					} else {
						bandwidthRaw = 0;
					}
					

					// Get the bandwidth unit (Gbps, Mbps, Kbps) and scale accordingly
					
					String prefix = "";
					Matcher prefixMatcher = Pattern.compile("(?<=\\d\\s)(G|M|K)(?=bits/sec(?!.*sender))").matcher(sum);
					
					if(prefixMatcher.find()) {
						prefix = prefixMatcher.group();
					}
					
					if(prefix.equals("G")) {
						// iperf3's bit rates use decimal prefixes, so 1.5 Mbits/sec becomes 1500000
						// bps.
						bandwidthRaw *= Math.pow(1000, 3);
					} else if(prefix.equals("M")) {
						bandwidthRaw *= Math.pow(1000, 2);
					} else if(prefix.equals("K")) {
						bandwidthRaw *= 1000;
					}
					
					bandwidth = (long) bandwidthRaw;
					
					return new IperfResult(direction, protocol, true, command, output.trim(), testingServer, bandwidthOverTime, bandwidth, 0);
				case TCP:
					
					// Get bandwidth over time for TCP test
					
					bandwidthOverTime = getBandwidthOverTime(output);
					
					// Get the receiver section of the sum section of the test results
					
					Matcher receiverMatcher = Pattern.compile("\\[SUM\\].*receiver", Pattern.MULTILINE).matcher(output);
					String receiver = "";
					
					if(receiverMatcher.find()) {
						receiver = receiverMatcher.group();
					}
					
					// Get average bandwidth 
					
					Matcher receiverBandwidthMatcher = Pattern.compile("(\\d+(\\.\\d+)?)(?=\\s(G|M|K)bits\\/sec\\s*receiver)").matcher(receiver);
					
					double receiverBandwidthRaw = 0;
					
					if(receiverBandwidthMatcher.find()) {
						receiverBandwidthRaw = Double.parseDouble(receiverBandwidthMatcher.group());
					}
					
					// Get the bandwidth unit (Gbps, Mbps, Kbps) and scale accordingly
					
					String receiverPrefix = "";
					
					Matcher receiverPrefixMatcher = Pattern.compile("(?<=\\d\\s)(G|M|K)(?=bits/sec\\s*receiver)").matcher(receiver);
					
					if(receiverPrefixMatcher.find()) {
						receiverPrefix = receiverPrefixMatcher.group();
					}
					
					if(receiverPrefix.equals("G")) {
						receiverBandwidthRaw *= Math.pow(1000, 3);
					} else if(receiverPrefix.equals("M")) {
						receiverBandwidthRaw *= Math.pow(1000, 2);
					} else if(receiverPrefix.equals("K")) {
						receiverBandwidthRaw *= 1000;
					}
					
					long receiverBandwidth = (long) receiverBandwidthRaw;
					
					// Get average CPU utilisation
					
					Matcher cpuMatcher = Pattern.compile("\\d+(\\.\\d+)?(?=%)").matcher(output);
									
					double cpuUtilisation = 0;
					
					if(cpuMatcher.find()) {
						cpuUtilisation = Double.parseDouble(cpuMatcher.group());
					}

					return new IperfResult(direction, protocol, true, command, output.trim(), testingServer, bandwidthOverTime, receiverBandwidth, cpuUtilisation);
					
				default:
					break;
				}
							
			}
			
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				// An interrupt ends the retries at once with the same failed result, -1 bandwidth
				// and -1 CPU, and is kept for the caller.
				Thread.currentThread().interrupt();
				return new IperfResult(direction, protocol, false, command, output.trim(), testingServer, new ArrayList<Long>(), -1, -1);
			}
			
			attempts++;
			
		}
		
		return new IperfResult(direction, protocol, false, command, output.trim(), testingServer, new ArrayList<Long>(), -1, -1);
		
	}
	
	private static List<Long> getBandwidthOverTime(String output) {
		
		List<Long> bandwidthOverTime = new ArrayList<Long>();
		
		// Get a list of the [SUM] entries within the iperf data
		
		Matcher bandwidthMatcher;
		List<String> bandwidths = new ArrayList<String>();
		// Matches every [SUM] line, both the per-interval ones and the final sender/receiver
		// totals.
		bandwidthMatcher = Pattern.compile("^\\[SUM\\].*", Pattern.MULTILINE).matcher(output);
	
		while(bandwidthMatcher.find()) {
			bandwidths.add(bandwidthMatcher.group());
		}
		
		for(String bandwidth : bandwidths) {
			
			// Find just the bandwidth and unit for each [SUM] instance
			
			Matcher unitMatcher = Pattern.compile("(\\d+\\.)?\\d+\\s+(K|M|G)?(?=bits\\/sec(\\s+\\d+)?\\s*$)", Pattern.MULTILINE).matcher(bandwidth);
			
			if(unitMatcher.find()) {
				
				bandwidth = unitMatcher.group();
				
				String prefix = "";
				double bandwidthRaw = 0;
				Matcher prefixMatcher = Pattern.compile("(K|M|G)$", Pattern.MULTILINE).matcher(bandwidth);
				
				if(prefixMatcher.find()) {
					prefix = prefixMatcher.group();
				}
				
				Matcher valueMatcher = Pattern.compile("(\\d+\\.)?\\d+").matcher(bandwidth);
				
				if(valueMatcher.find()) {
					bandwidthRaw = Double.parseDouble(valueMatcher.group());
				}
				
				if(prefix.equals("G")) {
					bandwidthRaw *= Math.pow(1000, 3);
				} else if(prefix.equals("M")) {
					bandwidthRaw *= Math.pow(1000, 2);
				} else if(prefix.equals("K")) {
					bandwidthRaw *= 1000;
				}
				
				bandwidthOverTime.add((long) bandwidthRaw);
				
			}
			
		}
		
		return bandwidthOverTime;
		
	}
	
}
