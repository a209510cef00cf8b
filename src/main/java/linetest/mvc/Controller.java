/*
 * Runs the diagnostic wizard through its numbered pages. Next checks and stores each page's input
 * in the Model, then either moves the View on or starts that page's work. The connection check,
 * application scan, test run and upload each run on a new thread and return their outcome through
 * SwingUtilities.invokeLater, so the View is updated from the event thread. Retry reloads the
 * current page and restarts its work. The test run fills the Model step by step and compiles the
 * HTML report into a field that both the upload and the Finish save read.
 */
package linetest.mvc;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import linetest.export.HtmlBuilder;
import linetest.net.Direction;
import linetest.net.HttpPostException;
import linetest.net.IperfException;
import linetest.net.IperfResult;
import linetest.net.NetworkStatus;
import linetest.net.NetworkTest;
import linetest.os.OS;
import linetest.system.RunningProcess;
import linetest.system.SystemInfo;
import linetest.system.SystemTasks;

import sysavia.accounts.AccountInfo;
import sysavia.accounts.Plan;
import sysavia.servers.City;
import sysavia.servers.ServerInfo;

/**
 * Starts the program and drives the View's pages, filling the Model as each step completes. Slow
 * work runs on threads of its own and hands its result back to the View on the Swing event thread.
 */
public class Controller {
	
	/**
	 * The Linetest server that receives the results, on the host that serves the process
	 * blacklist.
	 */
	private static final String RESULTS_URL = "http://linetest.example/app/results";
	
	private final Model model;
	private final View view;
	
	/**
	 * The blacklisted processes found on the Finding applications page, closed by its Next.
	 */
	private String[] blacklistedProcesses = new String[0];
	
	/**
	 * The compiled report, kept for sending again and for saving.
	 */
	private String report;
	
	/**
	 * The View is built and shown on the event thread, and the Controller registers its listeners
	 * before the window becomes visible, so the first click already has a handler.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			View view = new View();
			new Controller(new Model(), view);
			view.setVisible(true);
		});
	}
	
	/**
	 * Only registers listeners; no page work starts until the user clicks Next. Prev goes straight
	 * to the View because going back changes nothing in the Model.
	 */
	public Controller(Model model, View view) {
		this.model = model;
		this.view = view;
		
		view.addNextButtonActionListener(e -> next());
		view.addPrevButtonActionListener(e -> view.setUpPreviousPage());
		view.addRetryButtonActionListener(e -> retry());
		view.addFinishButtonActionListener(e -> finish());
		view.addCloseMenuItemActionListener(e -> exit());
		view.addHelpMenuItemActionListener(e -> showMessage("Help", "Fill in the welcome page and click Next to move through the test.\nThe test checks your connection and running applications, measures your line's speed\nand sends the results to Linetest. Please stay connected by Ethernet until it completes.\n\nContact your service provider if you need more help."));
		view.addAboutMenuItemActionListener(e -> showMessage("About", "Linetest Speed Diagnostics\nVersion " + Model.VERSION));
		view.addWhyInfoLabelMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				showMessage("Why do we need this information?", "The ticket number links these results to your support request,\nyour email lets us contact you about them, and your plan tells us\nwhat speeds your line should reach.");
			}
		});
		// Closing the window goes through exit(), like the Close menu item, so a subclass that
		// overrides exit() sees both paths.
		view.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
	}
	
	private void showMessage(String title, String message) {
		JOptionPane.showMessageDialog(view, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Ends the program.
	 */
	void exit() {
		// Overridable within the package; ControllerTest replaces it with a counter so the JVM
		// keeps running.
		System.exit(0);
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	// Buttons
	
	private void next() {
		// Pages 3, 6 and 7 have no case because their work moves on by itself, so Next does
		// nothing on them.
		switch (view.getPageNumber()) {
			case 0: // Welcome page
				// Trimming rejects a ticket made only of blanks and stores the values without
				// surrounding spaces.
				String ticketNumber = view.getTicketNumber().trim();
				String contactEmail = view.getContactEmail().trim();
				// Both fields are checked before returning, so both errors are marked at once.
				boolean valid = true;
				if (ticketNumber.isEmpty()) {
					view.setError(View.TextField.TICKET_NUMBER);
					valid = false;
				}
				if (!contactEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					view.setError(View.TextField.CONTACT_EMAIL);
					valid = false;
				}
				if (!valid) return;
				
				model.ticketNumber = ticketNumber;
				model.contactEmail = contactEmail;
				model.plan = view.getSelectedPlan();
				view.setUpNextPage();
				break;
			case 1: // Additional options page
				// View.setUpPreviousPage skips the Computer information page on MAC_OS, so Next does
				// too.
				if (SystemInfo.getOS() == OS.MAC_OS) {
					model.pcMake = "Apple";
					model.pcModel = SystemInfo.getPcModel();
					// The two calls move from page 1 past page 2 to page 3, the Connecting page,
					// before checkConnection starts.
					view.setUpNextPage();
					view.setUpNextPage();
					checkConnection();
				} else {
					view.setUpNextPage();
				}
				break;
			case 2: // Computer information page
				model.pcMake = view.getPcMake();
				model.pcModel = view.getPcModel();
				view.setUpNextPage();
				checkConnection();
				break;
			case 4: // Blacklisted applications are running
				// Kills the list that findApplications last stored, so after a Retry the newest
				// scan is used.
				SystemTasks.killProcesses(blacklistedProcesses);
				view.setUpNextPage();
				break;
			case 5: // Ready page
				view.setUpNextPage();
				runTest();
				break;
		}
	}
	
	private void retry() {
		// The page is reset before its work restarts. Only pages 3, 4, 6 and 7 have work to redo.
		view.reloadPage();
		switch (view.getPageNumber()) {
			case 3:
				checkConnection();
				break;
			case 4:
				findApplications();
				break;
			case 6:
				runTest();
				break;
			case 7:
				sendResults();
				break;
		}
	}
	
	private void finish() {
		if (view.saveResults()) {
			try {
				// The file is named after the ticket number, goes in the user's home folder and
				// holds the report that was posted. A failed save is shown, but the program still
				// exits.
				Files.writeString(Paths.get(System.getProperty("user.home"), model.ticketNumber + ".html"), report);
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(view, "The results could not be saved: " + e.getMessage(), "Save results", JOptionPane.ERROR_MESSAGE);
			}
		}
		exit();
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	// Pages with work to do
	
	/**
	 * Connecting page (3): offline and Wi-Fi each have a page; otherwise the applications are
	 * checked.
	 */
	private void checkConnection() {
		// The network probes can block, so they run off the event thread. Only a wired connection
		// moves on to page 4 and chains findApplications; the offline and Wi-Fi pages wait for
		// Retry.
		new Thread(() -> {
			if (!NetworkStatus.isOnline()) {
				SwingUtilities.invokeLater(view::setUpOfflinePage);
			} else if (NetworkStatus.connectedViaWiFi()) {
				SwingUtilities.invokeLater(view::setUpWiFiPage);
			} else {
				SwingUtilities.invokeLater(() -> {
					view.setUpNextPage();
					findApplications();
				});
			}
		}).start();
	}
	
	/**
	 * Finding applications page (4): lists the blacklisted applications that run, or goes on to
	 * the Ready page.
	 */
	private void findApplications() {
		new Thread(() -> {
			// The process list is read once and used for both the check and the names, so the two
			// agree.
			List<RunningProcess> processes = SystemInfo.getRunningProcesses();
			if (SystemInfo.blacklistedProcessesAreRunning(processes)) {
				String[] running = SystemInfo.getRunningBlacklistedProcesses(processes);
				SwingUtilities.invokeLater(() -> {
					// Assigned on the event thread, where next() later reads it when Next is
					// clicked on page 4.
					blacklistedProcesses = running;
					view.setUpBlacklistedAppsRunningPage(running);
				});
			} else {
				SwingUtilities.invokeLater(view::setUpNextPage);
			}
		}).start();
	}
	
	/**
	 * Running page (6): runs every test step into the Model and compiles the report, then goes on
	 * to send it.
	 */
	private void runTest() {
		// The View is read here, on the event thread, before the test thread starts.
		String testingServer = view.getSelectedTestingServer();
		boolean pathping = view.includePathPingTest();
		List<String> customServers = new ArrayList<>();
		if (view.includeCustomServers()) {
			for (String server : view.getCustomServers().split("\n")) {
				if (!server.trim().isEmpty()) customServers.add(server.trim());
			}
		}
		// Adds one step for pathping and one per custom server to the fixed count, matching the
		// optional startStep/endStep pairs in runTestSteps. With pathping and two servers this is
		// PROGRESSBAR_MAXIMUM + 3.
		int steps = Model.PROGRESSBAR_MAXIMUM + (pathping ? 1 : 0) + customServers.size();
		view.resetProgressBar(steps);
		
		new Thread(() -> {
			try {
				runTestSteps(testingServer, pathping, customServers);
				SwingUtilities.invokeLater(() -> {
					view.setUpNextPage();
					sendResults();
				});
			} catch (IperfException e) {
				SwingUtilities.invokeLater(() -> view.setUpIperfErrorPage("The speed test could not be completed", e.getMessage()));
			} catch (Exception e) {
				e.printStackTrace();
				SwingUtilities.invokeLater(() -> view.setUpFatalErrorPage(e.toString()));
			}
		}).start();
	}
	
	private void runTestSteps(String testingServer, boolean pathping, List<String> customServers) throws Exception {
		// The lists are cleared so that a Retry replaces the previous run's results instead of
		// appending to them.
		model.testStart = LocalDateTime.now();
		model.iperfResults.clear();
		model.customServerTests.clear();
		
		String city;
		// Any choice other than these two city names uses the closest city code.
		if (testingServer.equals("Auckland")) {
			city = ServerInfo.getCityCodeFromCity(City.AUCKLAND);
		} else if (testingServer.equals("Christchurch")) {
			city = ServerInfo.getCityCodeFromCity(City.CHRISTCHURCH);
		} else {
			city = ServerInfo.getClosestCityCode();
		}
		Plan plan = AccountInfo.getPlanFromString(model.plan);
		// The host built here is the target of the later ping and traceroute steps.
		model.testingServer = city + "." + ServerInfo.IPERF_SERVER;
		
		startStep("Collecting system information");
		model.osVersion = SystemInfo.getOSVersion();
		model.cpu = SystemInfo.getCPU();
		model.ram = SystemInfo.getRAM();
		model.nics = SystemInfo.getOnlineNICs();
		model.processes = SystemInfo.getRunningProcesses();
		model.autoTuningLevel = SystemInfo.normalAutoTuningLevel();
		model.wifiConnected = NetworkStatus.connectedViaWiFi();
		model.blacklistedProcessesRunning = SystemInfo.blacklistedProcessesAreRunning(model.processes);
		model.runningBlacklistedProcesses = SystemInfo.getRunningBlacklistedProcesses(model.processes);
		endStep();
		
		startStep("Reading the IP configuration");
		model.ipConfig = NetworkStatus.getIPConfiguration();
		endStep();
		
		startStep("Reading the active connections");
		model.activeConnections = NetworkStatus.getActiveConnections();
		endStep();
		
		startStep("Testing the TCP download speed");
		// Each result is kept so its bandwidth can drive the UDP test in the same direction. A
		// failed run throws from addIperfResult, and no later step runs.
		IperfResult tcpDown = addIperfResult(NetworkTest.runIperfTestTCP(city, Direction.DOWNLOAD, plan));
		endStep();
		
		startStep("Testing the TCP upload speed");
		IperfResult tcpUp = addIperfResult(NetworkTest.runIperfTestTCP(city, Direction.UPLOAD, plan));
		endStep();
		
		// On xDSL the UDP tests send at the bandwidth that TCP reached in the same direction.
		startStep("Testing the UDP download speed");
		addIperfResult(NetworkTest.runIperfTestUDP(city, Direction.DOWNLOAD, plan, tcpDown.getBandwidth()));
		endStep();
		
		startStep("Testing the UDP upload speed");
		addIperfResult(NetworkTest.runIperfTestUDP(city, Direction.UPLOAD, plan, tcpUp.getBandwidth()));
		endStep();
		
		startStep("Pinging the testing server");
		model.pingTest = NetworkTest.ping(model.testingServer);
		endStep();
		
		startStep("Tracing the route to the testing server");
		model.tracerouteTest = NetworkTest.traceroute(model.testingServer);
		endStep();
		
		// Reset to empty so that a rerun without pathping drops the old output.
		model.pathpingTest = "";
		if (pathping) {
			startStep("Running a pathping");
			model.pathpingTest = NetworkTest.pathping("1.1.1.1");
			endStep();
		}
		
		for (String server : customServers) {
			startStep("Testing " + server);
			// Each custom server gives one text block with its ping output followed by its
			// traceroute output.
			model.customServerTests.add("Ping to " + server + "\n" + NetworkTest.ping(server) + "\n\nTraceroute to " + server + "\n" + NetworkTest.traceroute(server));
			endStep();
		}
		
		model.testEnd = LocalDateTime.now();
		// Compiled on the test thread. sendResults reads it only after invokeLater hands control
		// back to the event thread.
		report = HtmlBuilder.compileResults(model, this);
	}
	
	private void startStep(String text) {
		// Posted to the event thread because this method runs on the test thread.
		SwingUtilities.invokeLater(() -> view.setTopText(text + "{{ellipsis}}", true));
	}
	
	private void endStep() {
		SwingUtilities.invokeLater(view::stepProgressBar);
	}
	
	/**
	 * A failed run throws with the last line of its output. For example, TCP download output
	 * ending in "iperf3: error - x" gives "The TCP download test to <server> failed: iperf3: error
	 * - x". Empty output yields an empty tail.
	 */
	private IperfResult addIperfResult(IperfResult result) throws IperfException {
		if (!result.wasSuccessful()) {
			String[] lines = result.getOutput().split("\n");
			throw new IperfException(String.format("The %s %s test to %s failed: %s", result.getProtocol(), result.getDirection().toString().toLowerCase(), result.getTestingServer(), lines[lines.length - 1]));
		}
		model.iperfResults.add(result);
		return result;
	}
	
	/**
	 * Sending page (7): posts the report to the Linetest server, then shows the Finish page.
	 */
	private void sendResults() {
		// The report reference is taken on the event thread before the thread starts, so that
		// thread posts exactly this report.
		String html = report;
		new Thread(() -> {
			try {
				post(html);
				SwingUtilities.invokeLater(view::setUpNextPage);
			} catch (HttpPostException e) {
				// The send-failed page is page 7, whose Retry calls this method again.
				SwingUtilities.invokeLater(view::setUpSendFailedPage);
			}
		}).start();
	}
	
	/**
	 * The body is written and closed before getResponseCode, which completes the request and reads
	 * the status. Any status outside 200 to 299, such as 404 or 500, and any I/O failure both
	 * surface as HttpPostException.
	 */
	private static void post(String html) throws HttpPostException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(RESULTS_URL).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(html.getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			connection.disconnect();
			if (status < 200 || status > 299) throw new HttpPostException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new HttpPostException();
		}
	}
	
}
