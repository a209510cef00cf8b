/*
 * Exercises the wizard end to end by clicking the View's own buttons, through a Controller whose
 * exit() only counts its calls so closing can be checked without stopping the JVM. Every Swing
 * access goes through onEdt, which runs a callable on the event thread and returns its value.
 * waitFor polls until the background threads move the page on. The tests cover welcome checks,
 * Prev/Next, combo completion, a full run with its posted report and saved copy, and the end page
 * when iperf cannot be run from an empty working folder.
 */
package linetest.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the real View through Controller, as the program joins them, by clicking the View's own
 * buttons. Runs under a display (xvfb-run) with the iperf3 server, the results stand-in and the
 * README's host names up.
 */
class ControllerTest {
	
	private Model model;
	private View view;
	/**
	 * Incremented on the event thread and read here after onEdt has returned.
	 */
	private int exits;
	
	@BeforeEach
	void start() throws Exception {
		onEdt(() -> {
			model = new Model();
			view = new View();
			// The anonymous subclass overrides the package-private exit() that both the window and
			// the menu call.
			new Controller(model, view) {
				@Override
				void exit() {
					exits++;
				}
			};
			view.setVisible(true);
			return null;
		});
	}
	
	@AfterEach
	void close() throws Exception {
		onEdt(() -> {
			view.dispose();
			return null;
		});
	}
	
	@Test
	void welcomePageChecksDetailsAndNextAndPrevMoveBetweenPages() throws Exception {
		// Next stays disabled until a plan is picked in the plan combo.
		assertFalse(onEdt(() -> button("Next >").isEnabled()));
		onEdt(() -> {
			combo("Fibre 30/10").setSelectedItem("Fibre 30/10");
			return null;
		});
		assertTrue(onEdt(() -> button("Next >").isEnabled()));
		
		// A blank ticket keeps page 0 and marks only the first field; the valid email's field
		// keeps no tooltip.
		setWelcomeFields("", "user@example.com");
		click("Next >");
		assertEquals(0, page());
		assertEquals("Invalid ticket number", onEdt(() -> textFields().get(0).getToolTipText()));
		assertNull(onEdt(() -> textFields().get(1).getToolTipText()));
		
		// "user@example" has no dot after the @, so the email check fails.
		setWelcomeFields("T100", "user@example");
		click("Next >");
		assertEquals(0, page());
		assertEquals("Invalid email address", onEdt(() -> textFields().get(1).getToolTipText()));
		
		setWelcomeFields("T100", "user@example.com");
		click("Next >");
		assertEquals(1, page());
		assertEquals("T100", model.ticketNumber);
		assertEquals("user@example.com", model.contactEmail);
		assertEquals("Fibre 30/10", model.plan);
		JTextArea sites = onEdt(() -> find(view.getContentPane(), JTextArea.class).get(0));
		onEdt(() -> {
			// Eight lines overflow the area's three rows, so the area must grow taller than its
			// parent to be scrolled.
			sites.setText("1\n2\n3\n4\n5\n6\n7\n8");
			return null;
		});
		assertTrue(onEdt(() -> sites.getHeight() > sites.getParent().getHeight()), "the sites below the area's three rows can be scrolled to");
		
		click("Next >");
		assertEquals(2, page());
		JTextField makeEditor = onEdt(() -> (JTextField) combo("Dell").getEditor().getEditorComponent());
		onEdt(() -> {
			// Typing "d" completes it to "Dell" with "ell" selected. Typing "e" replaces that
			// selection, giving "De", which completes to "Dell" again with "ll" selected and the
			// item chosen.
			makeEditor.replaceSelection("d");
			makeEditor.replaceSelection("e");
			return null;
		});
		assertEquals("Dell", onEdt(makeEditor::getText));
		assertEquals("ll", onEdt(makeEditor::getSelectedText));
		assertEquals("Dell", onEdt(() -> combo("Dell").getSelectedItem()));
		
		// Prev returns to page 1. The two Nexts then pass page 2, storing its make, and reach page
		// 3.
		click("< Prev");
		assertEquals(1, page());
		click("Next >");
		click("Next >");
		assertEquals(3, page());
		assertEquals("Dell", model.pcMake);
		// Online (linetest.onlineHosts points at this machine), by cable, with no blacklisted apps.
		waitFor(() -> page() == 5, 60);
		
		onEdt(() -> {
			// The Close menu item and the window-closing event each call exit() once, hence two.
			view.getJMenuBar().getMenu(0).getItem(0).doClick();
			view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertEquals(2, exits);
	}
	
	@Test
	void testRunSendsTheReportAndFinishSavesACopy(@TempDir Path home) throws Exception {
		// The posted report is expected to appear as exactly one new file in this folder, so the
		// listing is taken before the run.
		Path reports = Paths.get("reports");
		List<Path> before = reportFiles(reports);
		goToReadyPage("T200", "localhost\n\n127.0.0.1\n");
		click("Next >");
		// Waits up to 300 s for the run and the upload to reach page 8.
		waitFor(() -> page() == 8, 300);
		
		assertEquals(4, model.iperfResults.size());
		assertEquals(2, model.customServerTests.size());
		List<Path> sent = reportFiles(reports);
		sent.removeAll(before);
		assertEquals(1, sent.size());
		String report = Files.readString(sent.get(0));
		assertTrue(report.contains("T200"));
		assertTrue(report.contains(model.iperfResults.get(0).getOutput()));
		assertTrue(report.matches("(?s).*TCP download speed</td><td>[\\d.]+ [GMk]bps</td><td>(Good|OK|Poor)</td>.*"), "rated download");
		assertTrue(report.contains("Ping to localhost") && report.contains("Traceroute to 127.0.0.1"));
		assertFalse(report.contains("{{"));
		
		String userHome = System.getProperty("user.home");
		// user.home points at the temporary folder so that Finish writes T200.html there. The
		// finally block restores it even if the click fails.
		System.setProperty("user.home", home.toString());
		try {
			onEdt(() -> {
				checkBox("Save results").setSelected(true);
				button("Finish").doClick();
				return null;
			});
		} finally {
			System.setProperty("user.home", userHome);
		}
		assertEquals(1, exits);
		assertEquals(report, Files.readString(home.resolve("T200.html")));
	}
	
	@Test
	void testRunWithoutTheIperfBinaryShowsTheFatalErrorPage(@TempDir Path emptyFolder) throws Exception {
		goToReadyPage("T300", null);
		String userDir = System.getProperty("user.dir");
		// With the working folder empty, the run is expected to stop on page 6 with Finish shown
		// instead of reaching the upload.
		System.setProperty("user.dir", emptyFolder.toString());
		try {
			click("Next >");
			waitFor(() -> onEdt(() -> button("Finish").isVisible()), 60);
		} finally {
			System.setProperty("user.dir", userDir);
		}
		assertEquals(6, page());
		click("Finish");
		assertEquals(1, exits);
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	// Helpers
	
	/**
	 * Fills the welcome page with a Fibre 30/10 plan and, when customSites is not null, includes
	 * those sites on the Additional options page.
	 */
	private void goToReadyPage(String ticketNumber, String customSites) throws Exception {
		onEdt(() -> {
			combo("Fibre 30/10").setSelectedItem("Fibre 30/10");
			return null;
		});
		setWelcomeFields(ticketNumber, "user@example.com");
		click("Next >");
		onEdt(() -> {
			checkBox("Include other sites in the test").setSelected(customSites != null);
			find(view.getContentPane(), JTextArea.class).get(0).setText(customSites);
			return null;
		});
		click("Next >");
		click("Next >");
		waitFor(() -> page() == 5, 60);
	}
	
	private void setWelcomeFields(String ticketNumber, String email) throws Exception {
		onEdt(() -> {
			textFields().get(0).setText(ticketNumber);
			textFields().get(1).setText(email);
			return null;
		});
	}
	
	private List<JTextField> textFields() {
		return find(view.getContentPane(), JTextField.class);
	}
	
	private JButton button(String text) {
		// get() throws if no button has this text, failing the test.
		return find(view.getContentPane(), JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}
	
	private JCheckBox checkBox(String text) {
		return find(view.getContentPane(), JCheckBox.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}
	
	/**
	 * Combos are found by an item they hold, since they carry no text of their own.
	 */
	private JComboBox<?> combo(String item) {
		for (JComboBox<?> combo : find(view.getContentPane(), JComboBox.class)) {
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (item.equals(combo.getItemAt(i))) return combo;
			}
		}
		throw new AssertionError("no combo box holds " + item);
	}
	
	/**
	 * Searches depth first through nested containers, in component order.
	 */
	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(find((Container) child, type));
		}
		return found;
	}
	
	private void click(String text) throws Exception {
		onEdt(() -> {
			button(text).doClick();
			return null;
		});
	}
	
	private int page() throws Exception {
		return onEdt(view::getPageNumber);
	}
	
	private static List<Path> reportFiles(Path folder) throws Exception {
		try (Stream<Path> files = Files.list(folder)) {
			return files.collect(Collectors.toList());
		}
	}
	
	/**
	 * The FutureTask lets invokeAndWait hand back a value. get() rethrows any failure wrapped in
	 * an ExecutionException.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}
	
	/**
	 * Polls every 200 ms and throws once the deadline has passed with the condition still false.
	 */
	private static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + seconds + " s");
			Thread.sleep(200);
		}
	}
	
}
