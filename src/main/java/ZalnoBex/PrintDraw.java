/*
 * Draws circles for printing as ovals filled with the background colour and outlined in the edge
 * colour, with handle drawing turned off.
 */
package ZalnoBex;

import java.awt.Graphics;

class PrintDraw extends Draw
{
	PrintDraw(Graphics g, float s)
	{
		set(g, s);
		printing = true;
		drawHandles = false;
	}

	void circle(int x, int y, int s)
	{
		x -= s;
		y -= s;
		s *= 2; // Adjust from center to upper-left-corner

		g.setColor(background);
		g.fillOval(x, y, s, s);
		g.setColor(edge);
		g.drawOval(x, y, s, s);
	}
}
