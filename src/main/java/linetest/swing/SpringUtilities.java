package linetest.swing;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid helpers for containers laid out by a {@link SpringLayout}.
 */
public class SpringUtilities {
	
	/**
	 * Lays the first rows * cols children of parent out in a grid, filled row by row. Each column
	 * is as wide as its widest cell and each row as tall as its tallest. The grid starts at
	 * (initialX, initialY), with xPad between columns and yPad between rows, and the parent is
	 * sized to fit it.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
		
		// The parent must use a SpringLayout and have at least rows * cols children, or this
		// throws.
		SpringLayout layout = (SpringLayout) parent.getLayout();
		
		Spring x = Spring.constant(initialX);
		for (int col = 0; col < cols; col++) {
			Spring width = Spring.constant(0);
			for (int row = 0; row < rows; row++) {
				// A column is as wide as its widest cell. Springs are evaluated at layout time, so
				// the width follows later size changes.
				width = Spring.max(width, getCell(layout, parent, row, col, cols).getWidth());
			}
			for (int row = 0; row < rows; row++) {
				SpringLayout.Constraints cell = getCell(layout, parent, row, col, cols);
				cell.setX(x);
				cell.setWidth(width);
			}
			// The trailing xPad is included. With initialX 6, xPad 6 and columns 50 and 80 wide,
			// the east edge is 6+50+6+80+6 = 148.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}
		
		Spring y = Spring.constant(initialY);
		for (int row = 0; row < rows; row++) {
			Spring height = Spring.constant(0);
			for (int col = 0; col < cols; col++) {
				height = Spring.max(height, getCell(layout, parent, row, col, cols).getHeight());
			}
			for (int col = 0; col < cols; col++) {
				SpringLayout.Constraints cell = getCell(layout, parent, row, col, cols);
				cell.setY(y);
				cell.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}
		
		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		parentConstraints.setConstraint(SpringLayout.SOUTH, y);
		parentConstraints.setConstraint(SpringLayout.EAST, x);
		
	}
	
	private static SpringLayout.Constraints getCell(SpringLayout layout, Container parent, int row, int col, int cols) {
		// Children are taken in row-major order: row 1, column 2 of a 3-column grid is child 5.
		return layout.getConstraints(parent.getComponent(row * cols + col));
	}
	
}
