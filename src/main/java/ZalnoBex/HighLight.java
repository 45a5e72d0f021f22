package ZalnoBex;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A coloured rectangle drawn under the net. (x, y) is its top left corner and x2, y2 its width
 * and height, as Petri.writeHighLights saves them.
 */
class HighLight extends PetriUnit
{
	int x2, y2;
	Color drawColor, fillColor;

	HighLight(int x, int y, int cornerX, int cornerY, Color drawColor, Color fillColor)
	{
		set(Math.min(x, cornerX), Math.min(y, cornerY), null);
		x2 = Math.abs(cornerX - x);
		y2 = Math.abs(cornerY - y);
		this.drawColor = drawColor;
		this.fillColor = fillColor;
		setBound();
	}

	public HighLight copyHighLight(HighLight h)
	{
		// Corners are passed, not sizes, since the constructor takes two corners.
		return new HighLight(h.x, h.y, h.x + h.x2, h.y + h.y2, h.drawColor, h.fillColor);
	}

	public int getType()
	{
		return 6;
	}

	boolean in(int px, int py)
	{
		return bound.contains(px, py);
	}

	void setBound()
	{
		// The + 1 lets contains accept the right and bottom edges. With width 40, x to x+40 are
		// inside.
		bound.setBounds(x, y, x2 + 1, y2 + 1);
	}

	void paint(Draw d)
	{
		Graphics g = d.g;
		// The stored coordinates are unscaled and are scaled only here for drawing.
		int sx = (int) (x * scale), sy = (int) (y * scale);
		int w = (int) (x2 * scale), h = (int) (y2 * scale);
		g.setColor(fillColor);
		g.fillRect(sx, sy, w, h);
		// A selected highlight is outlined in the selection colour instead of its own.
		g.setColor(selected ? selectedColor : drawColor);
		g.drawRect(sx, sy, w, h);
	}
}
