package ZalnoBex;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Base of every unit a net is made of: places, transitions, arcs, subnets, comments and
 * highlights. Positions and bounds are in model coordinates; painting multiplies by scale.
 */
public abstract class PetriUnit implements Cloneable
{
	public int x, y;
	public String name;
	boolean selected = false;
	boolean iPs = false;
	Subnet Parent = null;
	int Level;
	int UniqueNumber;
	String pasname = null;
	PetriUnit copy = null;
	/** Where the label sits around the unit: 0 right, 1 below, 2 left, 3 above. */
	int labelPos = 0;
	Rectangle bound = new Rectangle();

	static float scale = 1.0f;
	// Sizes in screen pixels at the current scale; setscale recomputes them.
	static int two = 2, four = 4, five = 5, eight = 8, ten = 10, twenty = 20;
	static Color selectedColor = new Color(160, 190, 255);
	static FontMetrics fontMetrics;
	// Metrics of the 12pt label font at scale 1, usable before anything is painted (also headless).
	static FontMetrics boundFontMetrics =
		new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(new Font("Serif", Font.PLAIN, 12));

	void set(int x, int y, String name)
	{
		this.x = x;
		this.y = y;
		this.name = name;
	}

	public void setName(String s)
	{
		name = s;
	}

	public String getName()
	{
		return name;
	}

	public void setiPs(boolean b)
	{
		iPs = b;
	}

	public boolean isiPs()
	{
		return iPs;
	}

	Subnet getParent()
	{
		return Parent;
	}

	int getCenterX()
	{
		return x;
	}

	int getCenterY()
	{
		return y;
	}

	/** 1 arc, 2 place, 3 transition, 4 subnet, 5 comment, 6 highlight. */
	public int getType()
	{
		return 5;
	}

	/** The names from the outermost subnet down to this unit. */
	public String[] getHeritage()
	{
		int n = 1;
		for (PetriUnit u = Parent; u != null; u = u.Parent)
			n++;
		String[] h = new String[n];
		PetriUnit u = this;
		for (int i = n - 1; i >= 0; i--, u = u.Parent)
			h[i] = u.getName();
		return h;
	}

	void setscale(float s)
	{
		scale = s;
		two = Math.round(2 * s);
		four = Math.round(4 * s);
		five = Math.round(5 * s);
		eight = Math.round(8 * s);
		ten = Math.round(10 * s);
		twenty = Math.round(20 * s);
	}

	public void toggleLabelPos()
	{
		labelPos = (labelPos + 1) % 4;
	}

	/** Half width and half height of the unit's shape in model coordinates. */
	private int[] halfSize()
	{
		if (this instanceof Place)
			return new int[] {10, 10};
		if (this instanceof Transition)
			return ((Transition) this).Orientation ? new int[] {5, 10} : new int[] {10, 5};
		if (this instanceof Subnet)
			return new int[] {20, 30};
		return new int[] {0, 0};
	}

	/** Top left corner of a label of size w x h (ascent a) around centre (cx, cy). */
	private int[] labelCorner(float cx, float cy, float s, int w, int a)
	{
		int[] hs = halfSize();
		float gx = (hs[0] + 4) * s, gy = (hs[1] + 4) * s;
		switch (labelPos)
		{
			case 1 :
				return new int[] {(int) (cx - w / 2), (int) (cy + gy)};
			case 2 :
				return new int[] {(int) (cx - gx - w), (int) (cy - a / 2)};
			case 3 :
				return new int[] {(int) (cx - w / 2), (int) (cy - gy - a)};
			default :
				return new int[] {(int) (cx + gx), (int) (cy - a / 2)};
		}
	}

	void paintName(Draw d)
	{
		if (!d.printText || name == null)
			return;
		FontMetrics fm = d.g.getFontMetrics();
		int[] c = labelCorner(x * scale, y * scale, scale, fm.stringWidth(name), fm.getAscent());
		d.g.setColor(Color.black);
		d.g.drawString(name, c[0], c[1] + fm.getAscent());
	}

	void boundLabel()
	{
		if (name == null)
			return;
		FontMetrics fm = boundFontMetrics;
		int w = fm.stringWidth(name);
		int[] c = labelCorner(x, y, 1, w, fm.getAscent());
		bound.add(new Rectangle(c[0], c[1], w + 1, fm.getAscent() + fm.getDescent() + 1));
	}

	void printname()
	{
		System.out.println(name);
	}

	abstract boolean in(int x, int y);

	abstract void paint(Draw d);

	abstract void setBound();

	void resetBound()
	{
		setBound();
	}

	Rectangle moveBound()
	{
		return bound;
	}

	int xEdge(int dx, int dy)
	{
		return (int) (x * scale);
	}

	int yEdge(int dx, int dy)
	{
		return (int) (y * scale);
	}

	public void dialog()
	{
	}

	void print()
	{
		printname();
	}

	/** A transition takes its arcs off their places; the other units hold nothing to undo. */
	void delete()
	{
		if (this instanceof Transition)
		{
			Transition t = (Transition) this;
			for (PetriUnitList l = t.ArcsIn; l != null; l = l.next)
				((Arc) l.p).p.delete(l.p);
			for (PetriUnitList l = t.ArcsOut; l != null; l = l.next)
				((Arc) l.p).p.delete(l.p);
		}
	}

	/**
	 * Drops what refers to pu: a place forgets arcs that are or end at pu. True when this unit
	 * itself goes, because it is pu or it is an arc ending at pu.
	 */
	boolean delete(PetriUnit pu)
	{
		if (pu == this)
		{
			delete();
			return true;
		}
		if (this instanceof Place && ((Place) this).arcs != null)
			((Place) this).arcs = ((Place) this).arcs.deleteByObject(pu);
		return this instanceof Arc && ((Arc) this).removeArc(pu);
	}

	boolean deleteSelected()
	{
		if (selected)
			delete();
		return selected;
	}

	boolean moveSelected(int dx, int dy)
	{
		if (selected)
		{
			x += dx;
			y += dy;
		}
		return selected;
	}

	public void setSelect(boolean b)
	{
		selected = b;
	}

	public void setSelect(boolean b, Rectangle r)
	{
		if (r.contains(x, y))
			selected = b;
	}

	public void toggleSelect(Rectangle r)
	{
		if (r.contains(x, y))
			selected = !selected;
	}

	PetriUnitList getSelected(Rectangle r, PetriUnitList sl)
	{
		if (r.contains(x, y))
			return new PetriUnitList(this, sl);
		return sl;
	}

	public PetriUnit deepCopy1()
	{
		try
		{
			copy = (PetriUnit) clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public void deepCopy2()
	{
	}

	public PetriUnit deepCopy3()
	{
		return copy;
	}
}
