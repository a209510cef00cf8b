/*
 * Calls Iperf's TCP, UDP and fibre-plan entry points against an iperf3 shell script in a temporary
 * folder that only prints output.txt. The tests then check the command line built, the receiver
 * bandwidth, the per-second rates and the CPU use. Each test writes output.txt before calling
 * Iperf. Setup points the JVM-wide user.dir property at the folder, and teardown puts it back.
 */
package linetest.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Iperf runs iperf3 from the working folder, so each test points user.dir at a folder whose iperf3
 * prints the output that the test wrote.
 */
class IperfTest {
	
	/**
	 * Units are decimal, so the two intervals give 940,000,000 and 1,200,000,000 bit/s and the
	 * receiver line gives 1,040,000,000. The [SUM] lines after "Test Complete" must not be added
	 * to the intervals, and CPU use is the local/receiver 12.5.
	 */
	private static final String TCP_OUTPUT = String.join("\n",
			"Starting Test: protocol: TCP, 10 streams, 131072 byte blocks, omitting 0 seconds, 20 second test, tos 0",
			"[SUM]   0.00-1.00   sec   112 MBytes   940 Mbits/sec                  ",
			"[SUM]   1.00-2.00   sec  1.40 GBytes  1.2 Gbits/sec                  ",
			"Test Complete. Summary Results:",
			"[SUM]   0.00-2.00   sec  1.51 GBytes  1.05 Gbits/sec   12             sender",
			"[SUM]   0.00-2.00   sec  1.50 GBytes  1.04 Gbits/sec                  receiver",
			"CPU Utilization: local/receiver 12.5% (1.0%u/11.5%s), remote/sender 3.0% (0.1%u/2.9%s)");
	
	/**
	 * JUnit gives each test a new empty folder, so output.txt never carries over between tests.
	 */
	@TempDir
	Path folder;
	/**
	 * Saved before user.dir is overwritten, so restore can put the JVM's real working folder back.
	 */
	private String userDir;
	
	@BeforeEach
	void fakeIperf() throws Exception {
		Path iperf = folder.resolve("iperf3");
		// The script finds output.txt beside itself through dirname of $0, so it works whatever
		// folder the process is started in.
		Files.writeString(iperf, "#!/bin/sh\ncat \"$(dirname \"$0\")/output.txt\"\n");
		iperf.toFile().setExecutable(true);
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", folder.toString());
	}
	
	@AfterEach
	void restore() {
		System.setProperty("user.dir", userDir);
	}
	
	@Test
	void tcpResultTakesTheReceiverSumTheIntervalsAndTheCpuUse() throws Exception {
		Files.writeString(folder.resolve("output.txt"), TCP_OUTPUT);
		// A download runs iperf3 with -R, as the expected command shows, so the server sends and
		// this side receives.
		IperfResult result = Iperf.runTCPIperfTestXDSL(Direction.DOWNLOAD, "akl4.testservers.example", 5001);
		assertTrue(result.wasSuccessful());
		assertEquals("iperf3 -c akl4.testservers.example -V -p 5001 -P 10 -t 20 -R", result.getCommand());
		assertEquals(1_040_000_000L, result.getBandwidth());
		assertEquals(List.of(940_000_000L, 1_200_000_000L), result.getBandwidthOverTime());
		assertEquals(12.5, result.getCpuUsage());
	}
	
	@Test
	void tcpUploadIntervalsAreReadBesideTheirRetransmitColumn() throws Exception {
		// Upload intervals carry a retransmit count after the rate, and that column must not shift
		// the rate that is read.
		Files.writeString(folder.resolve("output.txt"), String.join("\n",
				"[SUM]   0.00-1.00   sec   112 MBytes   940 Mbits/sec    0             ",
				"[SUM]   1.00-2.00   sec   110 MBytes   925 Mbits/sec    3             ",
				"Test Complete. Summary Results:",
				"[SUM]   0.00-2.00   sec   222 MBytes   932 Mbits/sec    3             sender",
				"[SUM]   0.00-2.00   sec   221 MBytes   930 Mbits/sec                  receiver"));
		IperfResult result = Iperf.runTCPIperfTestXDSL(Direction.UPLOAD, "akl4.testservers.example", 5001);
		assertEquals(List.of(940_000_000L, 925_000_000L), result.getBandwidthOverTime());
		// The receiver's 930, not the sender's 932, becomes the bandwidth.
		assertEquals(930_000_000L, result.getBandwidth());
	}
	
	@Test
	void udpResultTakesTheReceiverRateAndFailsWithoutASummary() throws Exception {
		Files.writeString(folder.resolve("output.txt"), String.join("\n",
				"Test Complete. Summary Results:",
				"[  5]   0.00-10.00  sec  1.19 MBytes  1000 Kbits/sec  0.010 ms  0/100 (0%)  sender",
				"[  5]   0.00-10.00  sec  1.19 MBytes  998 Kbits/sec  0.020 ms  0/100 (0%)  receiver"));
		// The rate limit goes to iperf3 unchanged as -b 1000000. The receiver's 998 Kbits/sec
		// becomes 998,000 bit/s.
		IperfResult result = Iperf.runUDPIperfTestXDSL(Direction.UPLOAD, "akl4.testservers.example", 5001, 1_000_000);
		assertTrue(result.wasSuccessful());
		assertEquals("iperf3 -c akl4.testservers.example -V -p 5001 -u -b 1000000", result.getCommand());
		assertEquals(998_000, result.getBandwidth());
		
		// With no summary lines in the output, the run counts as failed.
		Files.writeString(folder.resolve("output.txt"), "Connecting to host akl4.testservers.example, port 5001\n");
		assertFalse(Iperf.runUDPIperfTestXDSL(Direction.UPLOAD, "akl4.testservers.example", 5001, 1_000_000).wasSuccessful());
	}
	
	@Test
	void gigabitPlansUseTwentyFourStreams() throws Exception {
		Files.writeString(folder.resolve("output.txt"), TCP_OUTPUT);
		// The long array holds the plan's download then upload speed. A 1 Gbit/s download gives 24
		// streams and a 100 Mbit/s one gives 10.
		String gigabit = Iperf.runIperfTestUFB(Direction.UPLOAD, Protocol.TCP, "h", 5001, new long[] { 1_000_000_000, 500_000_000 }).getCommand();
		String fibre100 = Iperf.runIperfTestUFB(Direction.UPLOAD, Protocol.TCP, "h", 5001, new long[] { 100_000_000, 20_000_000 }).getCommand();
		assertTrue(gigabit.endsWith(" -P 24 -t 20"), gigabit);
		assertTrue(fibre100.endsWith(" -P 10 -t 20"), fibre100);
	}
	
	@Test
	void iperfErrorOutputGivesAFailedResult() throws Exception {
		Files.writeString(folder.resolve("output.txt"), "iperf3: error - unable to connect to server: Connection refused\n");
		// An interrupt ends the 10 second waits between the retries at once.
		Thread.currentThread().interrupt();
		IperfResult result;
		try {
			result = Iperf.runTCPIperfTestXDSL(Direction.UPLOAD, "akl4.testservers.example", 5001);
		} finally {
			// Clears the interrupt flag even if Iperf throws, so later tests on this thread are
			// not cut short.
			Thread.interrupted();
		}
		assertFalse(result.wasSuccessful());
		// A failed run reports bandwidth -1 and keeps iperf3's text so the error can be shown.
		assertEquals(-1, result.getBandwidth());
		assertTrue(result.getOutput().contains("Connection refused"));
	}
	
}
