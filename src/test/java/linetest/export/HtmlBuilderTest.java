/*
 * Checks HtmlBuilder.compileResults on hand-built Models: speed ratings against the plan, chart
 * calls derived from iperf samples, HTML escaping and which optional sections appear. A real View
 * and Controller are built once for the class, the View on the event thread, because
 * compileResults takes the Controller. The helpers build a Model with four successful iperf
 * results and read one rating cell by its row label.
 */
package linetest.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import linetest.mvc.Controller;
import linetest.mvc.Model;
import linetest.mvc.View;
import linetest.net.Direction;
import linetest.net.IperfResult;
import linetest.net.Protocol;
import linetest.system.CPU;
import linetest.system.RAM;
import linetest.system.RunningProcess;

class HtmlBuilderTest {
	
	/**
	 * Samples are given in bits per second and drawn in megabits, so 47_300_000 appears as 47.3.
	 */
	private static final long MBPS = 1000 * 1000;
	
	private static View view;
	private static Controller controller;
	
	@BeforeAll
	static void createController() throws Exception {
		AtomicReference<View> created = new AtomicReference<>();
		// invokeAndWait creates the View on the event thread, and the AtomicReference carries it
		// back to this thread.
		SwingUtilities.invokeAndWait(() -> created.set(new View()));
		view = created.get();
		controller = new Controller(new Model(), view);
	}
	
	@AfterAll
	static void dispose() {
		view.dispose();
	}
	
	@Test
	void ratesTcpSpeedsAgainstThePlanAndFillsEveryPlaceholder() {
		// Fibre 100/20: above 75% of the plan is Good, up to 75% OK, up to 25% Poor.
		String html = HtmlBuilder.compileResults(model("Fibre 100/20", 80_000_000, 10_000_000, List.of(), List.of()), controller);
		// 80 Mbps of 100 is 80%, which is Good; 10 of 20 is 50%, which is OK.
		assertEquals("Good", rating(html, "TCP download speed"));
		assertEquals("OK", rating(html, "TCP upload speed"));
		assertFalse(html.contains("{{"), "every placeholder is filled");
		
		// 25 of 100 and 5 of 20 are each exactly 25%, and both rate Poor.
		html = HtmlBuilder.compileResults(model("Fibre 100/20", 25_000_000, 5_000_000, List.of(), List.of()), controller);
		assertEquals("Poor", rating(html, "TCP download speed"));
		assertEquals("Poor", rating(html, "TCP upload speed"));
	}
	
	@Test
	void xdslIsRatedUnknownAndItsFirstUploadSampleIsDrawnAsZero() {
		// Both charts end at 5 with a step of 1.0. The download peak is 3, and the upload's 9 Mbps
		// first sample is drawn as 0.0, leaving 2.0 as its peak.
		String html = HtmlBuilder.compileResults(model("ADSL/VDSL", 8_000_000, 1_000_000, List.of(3 * MBPS), List.of(9 * MBPS, 2 * MBPS)), controller);
		assertEquals("Unknown", rating(html, "TCP download speed"));
		assertEquals("Unknown", rating(html, "TCP upload speed"));
		assertTrue(html.contains("drawChart(\"downloadChart\", [3.0,], 5, 1.0);"));
		assertTrue(html.contains("drawChart(\"uploadChart\", [0.0,2.0,], 5, 1.0);"));
	}
	
	@Test
	void chartAxisEndsAboveTheLargestSampleWithAStepThatSuitsIt() {
		// A peak of 50.0 gives an axis ending at 60 with steps of 10.0; a peak of 0.5 gives an
		// axis ending at 1 with steps of 0.5.
		String html = HtmlBuilder.compileResults(model("Fibre 50/10", 1, 1, List.of(47_300_000L, 50 * MBPS), List.of(MBPS / 2)), controller);
		assertTrue(html.contains("drawChart(\"downloadChart\", [47.3,50.0,], 60, 10.0);"));
		assertTrue(html.contains("drawChart(\"uploadChart\", [0.5,], 1, 0.5);"));
	}
	
	@Test
	void escapesMakeAndModelAndShowsOptionalSectionsOnlyWithContent() {
		Model model = model("Fibre 50/10", 1, 1, List.of(), List.of());
		model.pcMake = "Hewlett-Packard <HP>";
		String html = HtmlBuilder.compileResults(model, controller);
		// The angle brackets in the make must come out as entities.
		assertTrue(html.contains("Hewlett-Packard &lt;HP&gt;"));
		assertFalse(html.contains("Pathping to 1.1.1.1"));
		assertFalse(html.contains("Custom servers"));
		assertFalse(html.contains("Running blacklisted apps"));
		
		// Setting content for each optional section makes its heading appear. Running blacklisted
		// apps also rate the reopened check Poor.
		model.pathpingTest = "Not supported on this operating system.";
		model.customServerTests.add("Ping to localhost");
		model.blacklistedProcessesRunning = true;
		model.runningBlacklistedProcesses = new String[] { "steam.exe" };
		html = HtmlBuilder.compileResults(model, controller);
		assertTrue(html.contains("<h4>Pathping to 1.1.1.1</h4><pre class=\"mono\">Not supported on this operating system.</pre>"));
		assertTrue(html.contains("<h3>Custom servers</h3><pre class=\"mono\">Ping to localhost"));
		assertTrue(html.contains("<h4>Running blacklisted apps</h4><p>steam.exe<br /></p>"));
		assertEquals("Poor", rating(html, "Blacklisted apps reopened"));
	}
	
	private static String rating(String html, String check) {
		// Takes the third cell of the row whose first cell ends with the label, so "...TCP
		// download speed</td><td>x</td><td>Good</td>" yields "Good". The label doubles as the
		// failure message when no row matches.
		Matcher matcher = Pattern.compile(Pattern.quote(check) + "</td><td>[^<]*</td><td>([^<]*)</td>").matcher(html);
		assertTrue(matcher.find(), check);
		return matcher.group(1);
	}
	
	/**
	 * Results are added in the order TCP download, TCP upload, UDP download, UDP upload, all
	 * successful. The UDP results reuse the TCP bandwidths and carry no samples.
	 */
	private static Model model(String plan, long tcpDown, long tcpUp, List<Long> downSamples, List<Long> upSamples) {
		Model model = new Model();
		model.ticketNumber = "T1";
		model.contactEmail = "user@example.com";
		model.plan = plan;
		model.osVersion = "Linux";
		model.cpu = new CPU("Intel(R) Core(TM) i5 CPU @ 2.40GHz", 4, 2400);
		model.ram = new RAM(8L << 30, 4L << 20, -1, -1);
		model.processes = List.of(new RunningProcess("java", 2048));
		model.autoTuningLevel = "normal";
		model.pcMake = "";
		model.pcModel = "";
		model.testStart = LocalDateTime.now();
		model.testEnd = LocalDateTime.now();
		String server = "akl4.testservers.example";
		model.iperfResults.add(new IperfResult(Direction.DOWNLOAD, Protocol.TCP, true, "iperf3 -R", "tcp down", server, downSamples, tcpDown, 10));
		model.iperfResults.add(new IperfResult(Direction.UPLOAD, Protocol.TCP, true, "iperf3", "tcp up", server, upSamples, tcpUp, 20));
		model.iperfResults.add(new IperfResult(Direction.DOWNLOAD, Protocol.UDP, true, "iperf3 -u -R", "udp down", server, List.of(), tcpDown, 0));
		model.iperfResults.add(new IperfResult(Direction.UPLOAD, Protocol.UDP, true, "iperf3 -u", "udp up", server, List.of(), tcpUp, 0));
		return model;
	}
	
}
