package ZalnoBex;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The drawing context the units paint through: the Graphics, the zoom and the colours of the
 * next circle. Arcs collect their curve with addPoint/catmullRom and draw it with drawPoints.
 */
class Draw
{
	Graphics g;
	float scale = 1.0f;
	Color background = Color.white, edge = Color.black;
	boolean printing = false, drawHandles = true, printText = true;
	/**
	 * The point buffers start at 64 and double when full (64, 128, 256...). They are kept between
	 * curves and reset by resetPoints.
	 */
	int[] xs = new int[64], ys = new int[64];
	int numPoints = 0;

	Draw()
	{
	}

	Draw(Graphics g, float s)
	{
		set(g, s);
	}

	void set(Graphics g, float s)
	{
		this.g = g;
		scale = s;
	}

	/** A circle of radius r around (x, y), filled with background and outlined with edge. */
	void circle(int x, int y, int r)
	{
		g.setColor(background);
		g.fillOval(x - r, y - r, 2 * r, 2 * r);
		g.setColor(edge);
		g.drawOval(x - r, y - r, 2 * r, 2 * r);
	}

	void resetPoints()
	{
		numPoints = 0;
	}

	void addPoint(int x, int y)
	{
		if (numPoints == xs.length)
		{
			xs = java.util.Arrays.copyOf(xs, 2 * numPoints);
			ys = java.util.Arrays.copyOf(ys, 2 * numPoints);
		}
		xs[numPoints] = x;
		ys[numPoints++] = y;
	}

	/** Adds the points of a*t^3+b*t^2+c*t+p for t = 1/steps .. 1, in both coordinates. */
	void catmullRom(float ax, float bx, float cx, float px, float ay, float by, float cy, float py, int steps)
	{
		// t starts at 1/steps, so the point p itself (t = 0) is not added. With steps 4, t is
		// 0.25, 0.5, 0.75 and 1.
		for (int i = 1; i <= steps; i++)
		{
			float t = (float) i / steps;
			// The cubic is evaluated in Horner form, and each coordinate is rounded to the nearest
			// pixel.
			addPoint(Math.round(((ax * t + bx) * t + cx) * t + px), Math.round(((ay * t + by) * t + cy) * t + py));
		}
	}

	void drawPoints()
	{
		// Only the first numPoints entries are drawn; the rest of the buffer is ignored.
		g.drawPolyline(xs, ys, numPoints);
	}
}
