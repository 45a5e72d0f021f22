/*
 * Draws a net and turns mouse events into edits for the tool held in keyCode. A press converts
 * screen to model coordinates with model(), then adds a unit at once, fires a transition, or
 * records startx/starty to begin a drag. Dragging either shifts the selection by model deltas
 * (moving) or stretches the rectangle kept in lastx/lasty. Release turns that rectangle into an
 * arc, a highlight or a selection, then sets all drag fields back to -1. Edits call changed(),
 * which flags the net, revalidates so getPreferredSize is asked again, and repaints.
 */
package ZalnoBex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The editing canvas: shows a net and, in the main window, turns the mouse into the chosen
 * tool's edits. Screen coordinates are the model's times the net's zoom (p.d.scale).
 */
public class PetriCanvas extends JComponent implements MouseListener, MouseMotionListener
{
	// Tool codes; SELECT and HIGHLIGHT drag a rectangle, so Petri.paint draws no line for them.
	static final int PLACE = 1, TIMED = 2, IMMEDIATE = 3, ARC = 4, INHIBITOR = 5, SUBNET = 6,
		COMMENT = 7, ANIMATE = 8, SELECT = 12, HIGHLIGHT = 19;

	Petri p;
	Rectangle bound; // area of the last unit changed in a dialog
	int keyCode = SELECT;
	/**
	 * True gives AddArc a last argument of 0, false gives 1.
	 */
	boolean spline = true;
	// Drag start and current point in screen coordinates; startx is -1 when nothing is dragged.
	int startx = -1, starty = -1, lastx = -1, lasty = -1;
	/**
	 * Set by a SELECT press on a unit and cleared on release; while set, drags move the selection
	 * instead of stretching the rectangle.
	 */
	boolean moving = false;
	int movex, movey; // model point the selection was last moved to

	public PetriCanvas(Subnet s)
	{
		// Without a subnet the canvas edits DFrame.p; with one, the net that subnet holds.
		p = s == null ? DFrame.p : s.getPetri();
	}

	public Dimension getPreferredSize()
	{
		Rectangle r = p.getBound();
		// Scaled far corner of the net plus a 100 pixel margin: bound (10,20,200,100) at scale 2
		// gives 520 x 340.
		return new Dimension((int) ((r.x + r.width) * p.d.scale) + 100, (int) ((r.y + r.height) * p.d.scale) + 100);
	}

	protected void paintComponent(Graphics g)
	{
		g.setColor(Color.white);
		Rectangle clip = g.getClipBounds();
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		p.paint(g, startx, starty, lastx, lasty, keyCode);
		if (startx != -1 && !moving && (keyCode == SELECT || keyCode == HIGHLIGHT))
		{
			Rectangle r = dragRect();
			g.setColor(Color.blue);
			g.drawRect(r.x, r.y, r.width, r.height);
		}
	}

	/** The dragged rectangle in screen coordinates. */
	Rectangle dragRect()
	{
		Rectangle r = new Rectangle(startx, starty, 0, 0);
		// Rectangle.add keeps width and height positive for drags up or left: start (50,40), last
		// (20,10) gives (20,10,30,30).
		r.add(lastx, lasty);
		return r;
	}

	int model(int screen)
	{
		// The cast cuts off the fraction: at scale 2, screen 5 gives model 2.
		return (int) (screen / p.d.scale);
	}

	/** Chooses the tool; the animate tool shows the enabled transitions while it is chosen. */
	void setTool(int code)
	{
		keyCode = code;
		// insert builds fresh nodes, so getAllSubTrans is handed a list other than p.Transitions
		// itself.
		PetriUnitList l = p.getAllSubTrans(PetriUnitList.insert(null, p.Transitions));
		for (; l != null; l = l.next)
			((Transition) l.p).Animating = code == ANIMATE;
		refreshEnabled();
		repaint();
	}

	/** Enabling is shown only while animating: subnets are drawn green while one of theirs is enabled. */
	void refreshEnabled()
	{
		p.getEnabled();
		p.setEnabledSubnets();
		// Runs after setEnabledSubnets, so outside animation its green flags are cleared rather
		// than kept.
		for (PetriUnitList l = p.Subnets; l != null && keyCode != ANIMATE; l = l.next)
			((Subnet) l.p).enabled = false;
	}

	void changed()
	{
		p.changed = true;
		revalidate();
		repaint();
	}

	public void mousePressed(MouseEvent e)
	{
		int mx = model(e.getX()), my = model(e.getY());
		// Checked before the tool, so the right button opens the menu under every tool and never
		// starts a drag.
		if (SwingUtilities.isRightMouseButton(e))
		{
			PetriUnit u = p.FindAll(mx, my);
			if (u != null)
				popup(u, e);
			return;
		}
		switch (keyCode)
		{
			case PLACE :
				p.AddPlace(new Place(mx, my, "p", 0, null));
				changed();
				return;
			case TIMED :
			case IMMEDIATE :
				p.AddTransition(new Transition(mx, my, "t", keyCode == IMMEDIATE, null));
				changed();
				return;
			case SUBNET :
				addSubnet(mx, my);
				return;
			case COMMENT :
				String text = JOptionPane.showInputDialog(DFrame.MyFrame, "Comment:");
				if (text != null && text.trim().length() > 0)
					p.AddComment(new Comment(mx, my, text.trim()));
				changed();
				return;
			case ANIMATE :
				PetriUnit t = p.Find(mx, my);
				// A click fires only an enabled transition; enabling is then recomputed because
				// the marking changed.
				if (t instanceof Transition && ((Transition) t).isEnabled())
				{
					((Transition) t).fire();
					refreshEnabled();
					changed();
				}
				return;
			case ARC :
			case INHIBITOR :
				// An arc drag starts only on a unit; AddArc resolves both ends from the start and
				// last points at release.
				if (p.Find(mx, my) == null)
					return;
				break;
			case SELECT :
				select(e, mx, my);
				break;
		}
		// Reached only by tools that did not return above, such as ARC, INHIBITOR, SELECT and
		// HIGHLIGHT.
		startx = lastx = e.getX();
		starty = lasty = e.getY();
	}

	/** A click picks the unit (or arc handle) under the mouse, shift toggles, a double click opens its dialog. */
	void select(MouseEvent e, int mx, int my)
	{
		PetriUnit u = p.FindAll(mx, my);
		if (u == null)
		{
			if (!e.isShiftDown())
				p.setSelect(false);
			repaint();
			return;
		}
		if (e.getClickCount() == 2)
		{
			u.dialog();
			u.setBound();
			changed();
			return;
		}
		// An arc keeps its selection per handle, at index handleSpot.
		boolean sel = u instanceof Arc ? ((Arc) u).isSelected() : u.selected;
		// A plain click on a selected unit keeps the whole selection so it can be dragged
		// together; shift toggles without clearing others.
		if (e.isShiftDown() || !sel)
		{
			if (!e.isShiftDown())
				p.setSelect(false);
			if (u instanceof Arc)
				((Arc) u).selected[((Arc) u).handleSpot] = !sel;
			else
				u.selected = !sel;
		}
		moving = true;
		movex = mx;
		movey = my;
		repaint();
	}

	void popup(final PetriUnit u, MouseEvent e)
	{
		JPopupMenu menu = new JPopupMenu();
		JMenuItem del = new JMenuItem("Delete");
		del.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				p.delete(u);
				changed();
			}
		});
		menu.add(del);
		if (u instanceof Arc)
		{
			JMenuItem h = new JMenuItem("Add handle");
			h.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					((Arc) u).addHandle();
					u.setBound();
					changed();
				}
			});
			menu.add(h);
		}
		menu.show(this, e.getX(), e.getY());
	}

	void addSubnet(int mx, int my)
	{
		JFileChooser fc = new JFileChooser(".");
		if (fc.showOpenDialog(DFrame.MyFrame) != JFileChooser.APPROVE_OPTION)
			return;
		File f = fc.getSelectedFile();
		// "my net (2).bim" becomes "my_net__2_".
		String name = f.getName().replaceFirst("\\.bim$", "").replaceAll("[ ,()\\]]", "_");
		Subnet s = new Subnet(mx, my, name, f.getPath(), null);
		// A subnet with no net is not added, leaving the net unchanged.
		if (s.getPetri() == null)
		{
			JOptionPane.showMessageDialog(DFrame.MyFrame, "Subnet file not found: " + f.getPath(), "Error!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		p.AddSubnet(s);
		changed();
	}

	public void mouseDragged(MouseEvent e)
	{
		if (moving)
		{
			int mx = model(e.getX()), my = model(e.getY());
			// Moves by the change since the last event, then stores the point, so steps add up
			// without drift.
			p.moveSelected(mx - movex, my - movey);
			movex = mx;
			movey = my;
			changed();
		}
		else if (startx != -1)
		{
			lastx = e.getX();
			lasty = e.getY();
			repaint();
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		if (startx != -1 && !moving)
		{
			Rectangle r = dragRect();
			Rectangle m = new Rectangle(model(r.x), model(r.y), model(r.width), model(r.height));
			if (keyCode == ARC || keyCode == INHIBITOR)
				p.AddArc(model(startx), model(starty), model(lastx), model(lasty), keyCode == INHIBITOR ? -1 : 1, spline ? 0 : 1);
			else if (keyCode == HIGHLIGHT && m.width > 2 && m.height > 2)
				p.AddHighLights(new HighLight(m.x, m.y, m.x + m.width, m.y + m.height, Color.orange, new Color(255, 250, 205)));
			else if (keyCode == SELECT)
			{
				if (e.isShiftDown())
					p.toggleSelect(m);
				else
					p.setSelect(true, m);
			}
		}
		moving = false;
		// Back to -1: paintComponent stops drawing the rectangle and mouseDragged ignores motion
		// until the next press.
		startx = starty = lastx = lasty = -1;
		changed();
	}

	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
}
