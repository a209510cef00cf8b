/*
 * Carries one iperf run's outcome, built by Iperf and read only through getters. A failed run has
 * wasSuccessful false, an empty bandwidth list and -1 for both bandwidth and CPU. A successful UDP
 * run reports its CPU as 0.
 */
package linetest.net;

import java.util.List;

public class IperfResult {
	
	private Direction direction;
	private Protocol protocol;
	private boolean wasSuccessful;
	private String command;
	private String output;
	private String testingServer;
	private List<Long> bandwidthOverTime;
	/**
	 * Bits per second, after iperf's K, M or G prefix has been scaled by powers of 1000.
	 */
	private long averageBandwidth;
	private double cpuUsage;
	
	public IperfResult(Direction direction, Protocol protocol, boolean wasSuccessful, String command, String output, String testingServer, List<Long> bandwidthOverTime, long bandwidth, double cpuUsage) {
		
		this.direction = direction;
		this.protocol = protocol;
		this.wasSuccessful = wasSuccessful;
		this.command = command;
		this.testingServer = testingServer;
		this.output = output;
		this.bandwidthOverTime = bandwidthOverTime;
		this.averageBandwidth = bandwidth;
		this.cpuUsage = cpuUsage;
		
	}
	
	public Direction getDirection() {
		return direction;
	}
	
	public Protocol getProtocol() {
		return protocol;
	}
	
	public boolean wasSuccessful() {
		return wasSuccessful;
	}
	
	public String getCommand() {
		return command;
	}
	
	public String getOutput() {
		return output;
	}
	
	public String getTestingServer() {
		return testingServer;
	}
	
	public long getBandwidth() {
		return averageBandwidth;
	}
	
	public double getCpuUsage() {
		return cpuUsage;
	}
	
	public List<Long> getBandwidthOverTime() {
		return bandwidthOverTime;
	}
	
	/**
	 * Uses the same 1000 steps as parsing, so 1500000 bps shows as "1.5 Mbps"; results under 1000
	 * bps, including the -1 failure value, are shown as raw bps.
	 */
	public String getFormattedBandwidth() {
		
		// Rounds to two decimals: 1234567890 bps gives 1.23456789, times 100 is 123.456789,
		// rounded to 123, so the result is "1.23 Gbps".
		if(averageBandwidth / Math.pow(1000, 3) >= 1) {
			return Math.round((averageBandwidth / Math.pow(1000, 3)) * 100) / 100.0 + " Gbps";
		} else if(averageBandwidth / Math.pow(1000, 2) >= 1) {
			return Math.round((averageBandwidth / Math.pow(1000, 2)) * 100) / 100.0 + " Mbps";
		} else if(averageBandwidth / 1000F >= 1) {
			return Math.round((averageBandwidth / 1000F) * 100.0) / 100.0 + " kbps";
		} else {
			return averageBandwidth + " bps";
		}
		
	}
	
	public String getFormattedCpuUsage() {
		// Appends a percent sign to the raw double, so a failed run shows "-1.0%".
		return cpuUsage + "%";
	}
	

}
