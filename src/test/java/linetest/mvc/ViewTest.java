/*
 * Checks on the Swing event thread that resetProgressBar restarts the count of View's progress
 * bar, which the test reads through the progressBar field by reflection.
 */
package linetest.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ViewTest {
	
	@Test
	void resetProgressBarStartsTheCountAgainFromZero() throws Exception {
		// invokeAndWait blocks until the lambda has run and rethrows any failed assertion wrapped
		// in an InvocationTargetException, so the test still fails.
		SwingUtilities.invokeAndWait(() -> {
			View view = new View();
			view.resetProgressBar(9);
			view.stepProgressBar();
			view.stepProgressBar();
			view.resetProgressBar(9);
			view.stepProgressBar();
			// Two steps, a reset, then one step must leave 1, not 3.
			assertEquals(1, progressBar(view).getValue());
			view.dispose();
		});
	}
	
	private static JProgressBar progressBar(View view) {
		try {
			Field field = View.class.getDeclaredField("progressBar");
			field.setAccessible(true);
			return (JProgressBar) field.get(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
	
}
