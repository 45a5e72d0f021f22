package ZalnoBex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoverTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The helpers add to whatever net p holds when they run, so reassigning p, as
	 * finalComponentsAndLiveness does, starts a new net for later calls.
	 */
	Petri p = new Petri(null, true);

	/**
	 * Every place is named "x". The assertions rely on the net naming places p0, p1, ... in the
	 * order they are added, as the expected "p0; p1" ordering shows.
	 */
	Place place(int tokens)
	{
		Place pl = new Place(0, 0, "x", tokens, -1, false, null);
		p.AddPlace(pl);
		return pl;
	}

	/**
	 * A null place leaves out that arc, giving a transition with no input or no output. Both arcs
	 * have weight 1.
	 */
	Transition trans(Place from, Place to)
	{
		Transition t = new Transition(0, 0, "x", 1.0, false, false, false, null);
		p.AddTransition(t);
		if (from != null)
			p.AddArcIn(from, t, 1, 1);
		if (to != null)
			p.AddArcOut(to, t, 1, 1);
		return t;
	}

	/**
	 * Strong components are found on the graph that constructCover builds, so these two calls keep
	 * this order. doFinal and totalComponents are read only after both.
	 */
	Cover analyse()
	{
		Cover c = new Cover(p);
		c.constructCover();
		c.doStrongComponents();
		return c;
	}

	/**
	 * The .tra file has one line per arc, so this count is what that file's length is checked
	 * against.
	 */
	int graphArcs(Graph g)
	{
		int n = 0;
		for (Marking m = g.first; m != null; m = m.next)
			for (ArcList a = m.arcList; a != null; a = a.next)
				n++;
		return n;
	}

	// The whole analysis as the menu runs it, on a token going round p0 -> t0 -> p1 -> t1 -> p0.
	@Test
	public void coverabilityAnalysis() throws Exception
	{
		Place p0 = place(1), p1 = place(0);
		trans(p0, p1);
		trans(p1, p0);
		Cover c = new Cover(p);
		// Null means no deadlock was met. A deadlocked net gives its firing sequence instead, as
		// in deadlockSequenceInFiringOrder.
		assertNull(c.constructCover());
		c.doStrongComponents();
		assertTrue(c.doFinal());
		JTextArea out = new JTextArea();
		c.performSafeness(out);
		c.performPersistent(out);
		c.printCover(out);
		String s = out.getText();
		assertTrue(s, s.contains("The net is Safe.") && s.contains("The net is Persistent."));
		assertTrue(s, s.contains("Number of nodes in the coverability graph: 2") && s.endsWith("Ordering:\np0; p1"));
		assertTrue(c.bounded && !c.deadlocked);
		assertEquals(1, c.G.totalComponents);
		String base = new File(tmp.getRoot(), "net").getPath();
		c.saveCoverabilityGraphToFile(base);
		// States are numbered from 1. A .lab line is the state number and each place's count; a
		// .tra line is source, target, rate and transition name.
		assertEquals(List.of("1 p0=1 p1=0", "2 p0=0 p1=1"), Files.readAllLines(new File(base + ".lab").toPath()));
		assertEquals(List.of("1 2 1.0 t0", "2 1 1.0 t1"), Files.readAllLines(new File(base + ".tra").toPath()));
	}

	// t0 has no input and feeds p0: p0 is widened to -1, the marking re-keyed, the graph finite,
	// and the saved files list every state and arc of it.
	@Test
	public void wideningAndFiles() throws Exception
	{
		Place p0 = place(0), p1 = place(1);
		trans(null, p0);
		trans(p1, null);
		Cover c = analyse();
		assertFalse(c.bounded);
		assertSame(p0, c.getUnbounded().p);
		assertNull(c.getUnbounded().next);
		Graph g = c.G;
		int states = 0;
		for (Marking m = g.first; m != null; m = m.next, states++)
			assertSame(m, g.MarkingsIn.get(m.toString()));
		// {0,1} {-1,1} {0,0} {-1,0}
		assertEquals(4, states);
		// numMarkings runs one ahead of the number of markings made, since numbering starts at 1.
		assertEquals(states, g.numMarkings - 1);
		assertEquals(states, g.MarkingsIn.size());
		assertNotNull(g.MarkingsIn.get("{-1,0}"));
		String base = new File(tmp.getRoot(), "w").getPath();
		c.saveCoverabilityGraphToFile(base);
		assertEquals(states, Files.readAllLines(new File(base + ".lab").toPath()).size());
		assertEquals(graphArcs(g), Files.readAllLines(new File(base + ".tra").toPath()).size());
	}

	@Test
	public void deadlockSequenceInFiringOrder()
	{
		Place p0 = place(1), p1 = place(0), p2 = place(0);
		Transition t0 = trans(p0, p1), t1 = trans(p1, p2);
		Cover c = new Cover(p);
		PetriUnitList seq = c.constructCover();
		assertTrue(c.deadlocked);
		assertSame(t0, seq.p);
		assertSame(t1, seq.next.p);
		assertNull(seq.next.next);
	}

	// p0 -> t0 -> p1, then p1 and p2 swap the token for ever: the final component never fires t0.
	@Test
	public void finalComponentsAndLiveness()
	{
		Place p0 = place(1), p1 = place(0), p2 = place(0);
		trans(p0, p1);
		trans(p1, p2);
		trans(p2, p1);
		Cover c = analyse();
		assertEquals(2, c.G.totalComponents);
		assertFalse(c.doFinal());
		assertEquals(1, finals(c));
		assertTrue(c.G.finalComponents[c.G.M.componentMemberNumber]);
		assertFalse(c.G.finalComponents[c.G.first.componentMemberNumber]);

		// t0 takes p0's token to p1, where t2 refills p0 for ever: a final component enabling every
		// transition. t1 takes it nowhere: a dead final component, so the net is not live.
		p = new Petri(null, true);
		p0 = place(1);
		p1 = place(0);
		trans(p0, p1);
		trans(p0, null);
		p.AddArcOut(p0, trans(p1, p1), 1, 1);
		c = analyse();
		assertFalse(c.doFinal());
		assertEquals(2, finals(c));
	}

	int finals(Cover c)
	{
		int n = 0;
		for (boolean f : c.G.finalComponents)
			if (f)
				n++;
		return n;
	}

	// t0 and t1 compete for p0's token; with two tokens p0 is not safe.
	@Test
	public void safenessAndPersistence()
	{
		Place p0 = place(1), p1 = place(0), p2 = place(0);
		trans(p0, p1);
		trans(p0, p2);
		Cover c = analyse();
		JTextArea out = new JTextArea();
		c.performSafeness(out);
		c.performPersistent(out);
		String s = out.getText();
		assertTrue(s, s.startsWith("The net is Safe.\nThe net is not persistent,"));
		assertTrue(s, s.contains("firing t0 disables:\nt1") && s.contains("firing t1 disables:\nt0"));
		// A new Cover is built below, so the second analysis starts from two tokens in p0.
		p0.tokens = 2;
		out.setText("");
		analyse().performSafeness(out);
		assertEquals("The net is not Safe.\n", out.getText());
	}
}
