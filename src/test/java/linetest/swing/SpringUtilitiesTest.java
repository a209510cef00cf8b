/*
 * Lays out four labels of different preferred sizes with SpringUtilities.makeCompactGrid in two
 * rows and two columns. The test then checks each label's bounds and the panel's preferred size.
 */
package linetest.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.junit.jupiter.api.Test;

class SpringUtilitiesTest {
	
	@Test
	void eachColumnIsAsWideAsItsWidestCellAndEachRowAsTallAsItsTallest() {
		JPanel panel = new JPanel(new SpringLayout());
		JLabel[] cells = new JLabel[4];
		int[][] sizes = { { 50, 10 }, { 20, 30 }, { 70, 15 }, { 40, 5 } };
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new JLabel();
			cells[i].setPreferredSize(new Dimension(sizes[i][0], sizes[i][1]));
			panel.add(cells[i]);
		}
		
		// The arguments are rows, columns, starting x and y, then horizontal and vertical padding.
		SpringUtilities.makeCompactGrid(panel, 2, 2, 1, 2, 3, 4);
		panel.setSize(panel.getPreferredSize());
		// Setting the panel to its preferred size and laying it out makes SpringLayout compute the
		// bounds the asserts read.
		panel.doLayout();
		
		// Columns 70 and 40 wide, rows 30 and 15 tall, starting at (1, 2) with 3 and 4 between.
		assertEquals(new java.awt.Rectangle(1, 2, 70, 30), cells[0].getBounds());
		// x is 1 + 70 + 3 = 74.
		assertEquals(new java.awt.Rectangle(74, 2, 40, 30), cells[1].getBounds());
		// y is 2 + 30 + 4 = 36.
		assertEquals(new java.awt.Rectangle(1, 36, 70, 15), cells[2].getBounds());
		assertEquals(new java.awt.Rectangle(74, 36, 40, 15), cells[3].getBounds());
		// The padding is added after the last column and row too, giving 117 by 55.
		assertEquals(new Dimension(1 + 70 + 3 + 40 + 3, 2 + 30 + 4 + 15 + 4), panel.getPreferredSize());
	}
	
}
