package ZalnoBex;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

// Canvas for printing
// Rather crude printing ultilizing the
// PrintDraw overides of the Draw functions

class PrintCanvas extends Canvas
{
	public Petri p;

	public PrintCanvas(Petri p)
	{
		this.p = p;
	}

        // This is the initial size of the canvas that will be used in the printed
        // document.
	public Dimension getPreferredSize()
	{
		// Fixed 100x100 starting size for the printed canvas.
		return new Dimension(100, 100);
	}


	public boolean isOpaque()
	{
		return true;
	}
	
	/**
	 * Printing goes straight to the Petri net; with no net nothing is drawn.
	 */
	public void print(Graphics g)
	{
		if (p != null)
		{
			p.print(g);
		}
	}
}
