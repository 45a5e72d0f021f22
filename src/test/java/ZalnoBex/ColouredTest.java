package ZalnoBex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ColouredTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Place "P one" holds 2 tokens of colour 0 and 1 of colour 1; "T one" has two modes. Its input
	// arc takes colour 0 in mode 0, and two of colour 1 in mode 1 with colour 2 inhibiting; its
	// output arc gives colour 2 in mode 0, colours 0 and 1 in mode 1.
	static final String NET = "#ColouredNet\n#Colours 3\nCPlaces [\n"
		+ "(40,60) 2 1 0 5 -1 3 notPip P one\n(140,60) 0 0 0 -1 -1 -1 isPip P2\n]\n\n"
		+ "CTransitions [\n(90,60) horizontal timed notTip T one\nnumModes 2\nModes {\n"
		+ "mode entry (\nnumModes 3\n1 0 0\nrate 2.5)\nmode entry (\nnumModes 3\n0 1 0\nrate 0.5)\n}\n]\n\n"
		+ "CSubnets [\n]\n\nCArcs [\n"
		+ "Edge (\nnumModes 2\n1 0 0\n0 2 -1\n0\n(65,55) \nSubnetFrom:\nthis\nP one\nSubnetTo:\nthis\nT one\n)\n"
		+ "Edge (\nnumModes 2\n0 0 1\n1 1 0\n1\n(115,60) \nSubnetFrom:\nthis\nT one\nSubnetTo:\nthis\nP2\n)\n"
		+ "]\nComments [\n]\nHighLights [\n]\n";

	String write(String text) throws Exception
	{
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	CPetri read(String text) throws Exception
	{
		CPetri n = new CPetri(null, true);
		assertEquals(0, n.readPetri(write(text)));
		return n;
	}

	/** Read, copy through cutSelected, write and read again: every per-colour and per-mode value survives. */
	@Test
	public void roundTrip() throws Exception
	{
		CPetri a = read(NET);
		CPetri c = new CPetri(null, true);
		a.setSelect(true);
		c.cutSelected(a, false);
		String out = tmp.getRoot() + "/again.bim";
		c.writePetri(out);
		CPetri b = new CPetri(null, true);
		assertEquals(0, b.readPetri(out));

		CPlace p = (CPlace) b.Places.findByName("P one");
		assertArrayEquals(new int[] {2, 1, 0}, p.initTokens);
		assertArrayEquals(new int[] {5, -1, 3}, p.limit);
		assertTrue(((CPlace) b.Places.findByName("P2")).isiPs());
		CTransition t = (CTransition) b.Transitions.findByName("T one");
		assertEquals(2, t.numModes);
		assertEquals(2.5, t.modes[0].rate, 0);
		assertEquals(0.5, t.modes[1].rate, 0);
		assertArrayEquals(new int[] {0, 1, 0}, t.modes[1].modes);
		assertFalse(t.Type);
		CArc in = (CArc) t.ArcsIn.p, o = (CArc) t.ArcsOut.p;
		assertNull(t.ArcsIn.next);
		assertSame(p, in.p);
		assertArrayEquals(new int[][] {{1, 0, 0}, {0, 2, -1}}, in.modes);
		assertArrayEquals(new int[][] {{0, 0, 1}, {1, 1, 0}}, o.modes);
		// copying the whole net takes the arcs of unselected units too
		a.setSelect(false);
		CPetri all = new CPetri(null, true);
		all.cutSelected(a, true);
		CTransition at = (CTransition) all.Transitions.findByName("T one");
		assertNotNull(at.ArcsIn);
		assertNotNull(at.ArcsOut);

		assertEquals(-1, new CPetri(null, true).readPetri(write(NET.replace("#Colours 3", "#Colours 4"))));
	}

	/** The unfolded net plays the coloured token game: one place per colour, one transition per mode. */
	@Test
	public void unfold() throws Exception
	{
		Petri u = read(NET).unfold();
		Place c0 = (Place) u.Places.findByName("P one_c0"), c1 = (Place) u.Places.findByName("P one_c1"),
			c2 = (Place) u.Places.findByName("P one_c2"), q2 = (Place) u.Places.findByName("P2_c2");
		assertEquals(2, c0.tokens);
		assertEquals(3, c2.limit);
		assertNotNull(u.Places.findByName("P2_c0"));
		Transition m0 = (Transition) u.Transitions.findByName("T one_m0"), m1 = (Transition) u.Transitions.findByName("T one_m1");
		assertEquals(0.5, m1.Rate, 0);
		assertFalse(m1.Type);
		// mode 0: one arc in from colour 0, one out to colour 2; mode 1: two in (one an inhibitor), two out
		assertSame(c0, ((Arc) m0.ArcsIn.p).p);
		assertNull(m0.ArcsIn.next);
		assertSame(q2, ((Arc) m0.ArcsOut.p).p);
		assertNull(m0.ArcsOut.next);
		assertEquals(2, count(m1.ArcsIn));
		assertEquals(2, count(m1.ArcsOut));
		assertEquals(2, count(c2.arcs) + count(c1.arcs)); // the places know their arcs too

		u.getEnabled();
		assertTrue(m0.isEnabled());
		assertFalse(m1.isEnabled()); // one token of colour 1, the arc wants two
		m0.fire();
		assertEquals(1, c0.tokens);
		assertEquals(1, q2.tokens);
		c1.tokens = 2;
		u.getEnabled();
		assertTrue(m1.isEnabled());
		m1.fire();
		assertEquals(0, c1.tokens);
		assertEquals(1, ((Place) u.Places.findByName("P2_c1")).tokens);
		c1.tokens = 2;
		c2.tokens = 1;
		u.getEnabled();
		assertFalse(m1.isEnabled()); // colour 2 inhibits mode 1
	}

	static int count(PetriUnitList l)
	{
		int n = 0;
		for (; l != null; l = l.next)
			n++;
		return n;
	}
}
