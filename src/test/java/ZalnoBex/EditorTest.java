/*
 * Exercises the editor without a window. canvas() replaces the shared DFrame.p with an empty net
 * and builds a canvas on it, and the mouse helpers call its handlers directly. drawn() gives most
 * tests the same small net to move, delete, save and reload, copy and paste, paint at two zooms
 * and fire by hand. Units are named in the order they are added, so p0, p1, t0 and t1 are found by
 * name.
 */
package ZalnoBex;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Editing: drawing with the canvas tools, save and open, subnets, copy and paste, zoom. */
public class EditorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	PetriCanvas canvas()
	{
		// Set before the canvas is built; the tests then reach this net as c.p.
		DFrame.p = new Petri(null, true);
		return new PetriCanvas(null);
	}

	void mouse(PetriCanvas c, int id, int x, int y, int mods)
	{
		// mods goes into the event's modifiers, for example SHIFT_DOWN_MASK to toggle a selection.
		MouseEvent e = new MouseEvent(c, id, 0, mods, x, y, x, y, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED)
			c.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED)
			c.mouseDragged(e);
		else
			c.mouseReleased(e);
	}

	void click(PetriCanvas c, int tool, int x, int y)
	{
		c.setTool(tool);
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 0);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0);
	}

	void drag(PetriCanvas c, int tool, int x1, int y1, int x2, int y2, int mods)
	{
		c.setTool(tool);
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, mods);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, mods);
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, mods);
	}

	/**
	 * p0 -> t0 -> p1, an inhibitor arc from p1 to t0, and an immediate t1 taking from p1. Arcs drawn with the
	 * mouse go through SubDial, a dialog, so DFrameTest draws those; here they are added directly.
	 */
	PetriCanvas drawn()
	{
		PetriCanvas c = canvas();
		click(c, PetriCanvas.PLACE, 50, 50);
		click(c, PetriCanvas.PLACE, 250, 50);
		click(c, PetriCanvas.TIMED, 150, 50);
		click(c, PetriCanvas.IMMEDIATE, 150, 150);
		Place p0 = (Place) c.p.findByName("p0"), p1 = (Place) c.p.findByName("p1");
		Transition t0 = (Transition) c.p.findByName("t0");
		c.p.AddArcIn(p0, t0, 1, 0);
		c.p.AddArcOut(p1, t0, 1, 0);
		// Weight -1 marks this arc from p1 as an inhibitor; saveAndOpen finds it again by that
		// weight.
		c.p.AddArcIn(p1, t0, -1, 0);
		c.p.AddArcIn(p1, (Transition) c.p.findByName("t1"), 1, 0);
		return c;
	}

	@Test
	public void drawMoveSelectDelete()
	{
		PetriCanvas c = drawn();
		Petri p = c.p;
		Transition t0 = (Transition) p.findByName("t0");
		assertTrue(((Transition) p.findByName("t1")).Type);
		Place p0 = (Place) p.findByName("p0"), p1 = (Place) p.findByName("p1");

		// Pressing on p0 with SELECT and dragging moves it by the drag, from (50,50) to (60,80).
		drag(c, PetriCanvas.SELECT, 50, 50, 60, 80, 0);
		assertEquals(60, p0.x);
		assertEquals(80, p0.y);
		// a rectangle selects, shift toggles
		drag(c, PetriCanvas.SELECT, 120, 120, 180, 180, 0);
		assertTrue(p.findByName("t1").selected);
		drag(c, PetriCanvas.SELECT, 120, 120, 180, 180, InputEvent.SHIFT_DOWN_MASK);
		assertFalse(p.findByName("t1").selected);

		// Deleting p1 also removes its arcs on both sides. t0 loses its output and the inhibitor,
		// keeping only the arc from p0, and t1 loses its input.
		p.delete(p1);
		assertNull(p.findByName("p1"));
		assertNull(t0.ArcsOut);
		assertNull(((Transition) p.findByName("t1")).ArcsIn);
		assertEquals(1, count(t0.ArcsIn));
		p0.selected = true;
		// p0 was the last place, so the list empties along with t0's last arc.
		p.deleteSelected();
		assertNull(t0.ArcsIn);
		assertNull(p.Places);
	}

	int count(PetriUnitList l)
	{
		int n = 0;
		for (; l != null; l = l.next)
			n++;
		return n;
	}

	@Test
	public void saveAndOpen() throws Exception
	{
		File sub = tmp.newFile("sub.bim");
		Petri s = new Petri(null, true);
		// Written with limit 3; once read back inside the subnet, it is found as p0.
		s.AddPlace(new Place(10, 10, "x", 1, 3, true, null));
		s.writePetri(sub.getPath());

		Petri p = drawn().p;
		((Place) p.findByName("p0")).initTokens = 2;
		((Place) p.findByName("p1")).limit = 4;
		Arc a = (Arc) ((Transition) p.findByName("t0")).ArcsOut.p;
		// A bend point moved to (210,5) must come back at the same spot.
		a.points[0].setLocation(210, 5);
		Subnet sn = new Subnet(400, 100, "sub", sub.getPath(), null);
		p.AddSubnet(sn);
		// a subnet read from a .wam file is written to its .bim name when the net is saved
		File wam = new File(tmp.getRoot(), "w.wam");
		java.nio.file.Files.copy(sub.toPath(), wam.toPath());
		p.AddSubnet(new Subnet(500, 100, "w", wam.getPath(), null));
		// An arc of weight 2 from t1 into place p0 of the subnet; after reading, it is t1's output
		// arc with the subnet as its target.
		p.addArcByName(null, "t1", sn, "p0", 2, 1);
		p.AddComment(new Comment(20, 200, "a net with two words"));
		p.AddHighLights(new HighLight(0, 0, 300, 120, Color.orange, Color.yellow));
		File f = tmp.newFile("net.bim");
		p.writePetri(f.getPath());
		// a copy leaves the net's own file name alone
		p.deepCopy(null);
		new File("Current.Petri.Temp.bim").delete();
		assertEquals(f.getPath(), p.getFileName());

		// The second round reads what the first round's reloaded net wrote, so reading and then
		// writing must keep every checked fact.
		for (int round = 0; round < 2; round++)
		{
			Petri q = new Petri(null, true);
			assertEquals(0, q.readPetri(f.getPath()));
			assertEquals(2, ((Place) q.findByName("p0")).initTokens);
			assertEquals(4, ((Place) q.findByName("p1")).limit);
			Transition t0 = (Transition) q.findByName("t0");
			assertEquals(new java.awt.Point(210, 5), ((Arc) t0.ArcsOut.p).points[0]);
			Arc a0 = (Arc) t0.ArcsIn.p, a1 = (Arc) t0.ArcsIn.next.p;
			// The inhibitor is picked by its place name, so the order in which the in-arcs come
			// back does not matter.
			assertEquals(-1, (a0.p.name.equals("p1") ? a0 : a1).weight);
			Subnet qs = (Subnet) q.findByName("sub");
			assertEquals(3, ((Place) qs.getPetri().findByName("p0")).limit);
			assertNotNull(((Subnet) q.findByName("w")).getPetri().findByName("p0"));
			Arc in = (Arc) ((Transition) q.findByName("t1")).ArcsOut.p;
			assertEquals(2, in.weight);
			assertEquals(qs, in.to);
			assertEquals("a net with two words", q.Comments.p.name);
			assertEquals(300, ((HighLight) q.HighLights.p).x2);
			q.writePetri(f.getPath());
		}
		assertEquals(-1, new Petri(null, true).readPetri(tmp.getRoot() + "/missing.bim"));
		// A directory path also reads as a failure, -1, like the missing file above.
		assertEquals(-1, new Petri(null, true).readPetri(sub.getPath().replace("sub.bim", "")));
	}

	/** An arc into a subnet nested in a subnet, picked as SubDial's Osubst and Unitst do, survives a reload. */
	@Test
	public void nestedSubnetArc() throws Exception
	{
		File inner = tmp.newFile("inner.bim"), outer = tmp.newFile("outer.bim"), top = tmp.newFile("top.bim");
		Petri i = new Petri(null, true);
		i.AddPlace(new Place(10, 10, "x", 0, -1, true, null));
		i.writePetri(inner.getPath());
		Petri o = new Petri(null, true);
		o.AddSubnet(new Subnet(60, 60, "in", inner.getPath(), null));
		o.writePetri(outer.getPath());

		PetriCanvas c = canvas();
		click(c, PetriCanvas.TIMED, 50, 50);
		Subnet s = new Subnet(300, 300, "out", outer.getPath(), null);
		c.p.AddSubnet(s);
		// Loading the outer file built the inner subnet, whose Parent is the subnet that holds it.
		Subnet in = (Subnet) s.getPetri().Subnets.p;
		assertEquals(s, in.Parent);
		c.p.addArcByName(null, "t0", in, "p0", 1, 0);
		c.p.writePetri(top.getPath());
		Petri q = new Petri(null, true);
		assertEquals(0, q.readPetri(top.getPath()));
		Arc a = (Arc) ((Transition) q.findByName("t0")).ArcsOut.p;
		// After reloading, the arc's place still belongs to the inner subnet, while the arc's
		// target is the outermost subnet on the top net.
		assertEquals("in", a.p.Parent.name);
		assertEquals(q.findByName("out"), a.to);
	}

	@Test
	public void copyAndPaste()
	{
		Petri p = drawn().p;
		Arc bent = (Arc) ((Transition) p.findByName("t0")).ArcsOut.p;
		// Adding a handle at spot 0 bends the arc; its copy is checked to have two points.
		bent.handleSpot = 0;
		bent.addHandle();
		p.setSelect(true);
		p.findByName("t1").selected = false;
		Petri clip = new Petri(null);
		// With false only the selected part is taken. t1, left unselected, stays out, so pasting
		// adds p2, p3 and t2 but no t3.
		clip.cutSelected(p, false);
		p.pasteSelected(clip, true);
		assertEquals(4, count(p.Places));
		Transition copy = (Transition) p.findByName("t2");
		assertTrue(copy.selected);
		assertFalse(p.findByName("t0").selected);
		// t2 keeps t0's two input arcs and its bent output arc, now joined to the copied places:
		// the output reaches p3, the copy of p1.
		assertEquals(2, count(copy.ArcsIn));
		assertEquals(p.findByName("p3"), ((Arc) copy.ArcsOut.p).p);
		assertEquals(2, ((Arc) copy.ArcsOut.p).numpoints);
		assertNull(p.findByName("t3"));
		// copying a whole net takes every arc, selected or not
		p.setSelect(false);
		Petri all = new Petri(null);
		all.cutSelected(p, true);
		assertEquals(2, count(((Transition) all.findByName("t0")).ArcsIn));
		assertEquals(1, count(((Transition) all.findByName("t1")).ArcsIn));
	}

	@Test
	public void zoomHidesTextBelowSevenTenths()
	{
		Petri p = drawn().p;
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setClip(0, 0, 400, 300);
		// At half zoom text is switched off, and the shared size PetriUnit.ten becomes 5.
		p.d.scale = 0.5f;
		p.resetScale();
		p.paint(g, -1, -1, -1, -1, PetriCanvas.SELECT);
		assertFalse(p.d.printText);
		assertEquals(5, PetriUnit.ten);
		// At 1.25 the same paint turns text back on and ten becomes 13, from 12.5.
		p.d.scale = 1.25f;
		// a selected comment is highlighted where its text is drawn, at the zoom shown
		Comment note = new Comment(20, 200, "note");
		p.AddComment(note);
		note.selected = true;
		p.paint(g, -1, -1, -1, -1, PetriCanvas.SELECT);
		assertTrue(p.d.printText);
		assertEquals(13, PetriUnit.ten);
		Rectangle b = note.bound;
		// bound is in unzoomed coordinates. Its bottom-right inner pixel, scaled by 1.25, must
		// hold the selection colour.
		assertEquals(PetriUnit.selectedColor.getRGB(), image.getRGB((int) ((b.x + b.width) * 1.25f) - 1, (int) ((b.y + b.height) * 1.25f) - 1));
	}

	@Test
	public void tokenGame()
	{
		PetriCanvas c = drawn();
		Petri p = c.p;
		Place p0 = (Place) p.findByName("p0"), p1 = (Place) p.findByName("p1");
		p0.initTokens = p0.tokens = 1;
		Transition t0 = (Transition) p.findByName("t0");
		// The ANIMATE tool marks transitions as animating; the clicks below fire t0 at (150,50)
		// and t1 at (150,150).
		c.setTool(PetriCanvas.ANIMATE);
		assertTrue(t0.Animating);
		assertTrue(t0.isEnabled());
		click(c, PetriCanvas.ANIMATE, 150, 50);
		assertEquals(0, p0.tokens);
		assertEquals(1, p1.tokens);
		// p1 now inhibits t0, and the immediate t1 goes first
		assertFalse(t0.isEnabled());
		// The token now in p1 inhibits t0, so this click changes nothing.
		click(c, PetriCanvas.ANIMATE, 150, 50);
		assertEquals(1, p1.tokens);
		click(c, PetriCanvas.ANIMATE, 150, 150);
		assertEquals(0, p1.tokens);
		p0.resetTokens();
		assertEquals(1, p0.tokens);
		c.setTool(PetriCanvas.SELECT);
		assertFalse(t0.Animating);
	}
}
