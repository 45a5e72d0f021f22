package ZalnoBex;

import static org.junit.Assert.*;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

public class SimulTest
{
	Petri p = new Petri(null, true);

	Place place(int tokens)
	{
		Place pl = new Place(0, 0, "x", tokens, -1, false, null);
		p.AddPlace(pl);
		return pl;
	}

	/**
	 * Unlike CoverTest's helper, both places must be given. Every transition has one input and one
	 * output arc of weight 1.
	 */
	Transition trans(Place from, Place to, double rate, boolean immediate)
	{
		Transition t = new Transition(0, 0, "x", rate, immediate, false, false, null);
		p.AddTransition(t);
		p.AddArcIn(from, t, 1, 1);
		p.AddArcOut(to, t, 1, 1);
		return t;
	}

	/**
	 * Assumes u is in the list. If it is not, l runs to null and l.p throws NullPointerException.
	 */
	static int indexOf(PetriUnitList l, PetriUnit u)
	{
		int i = 0;
		for (; l.p != u; l = l.next)
			i++;
		return i;
	}

	Simul run(int iterations)
	{
		Simul s = new Simul(p);
		JTextField summary = new JTextField();
		s.simulation(iterations, new JTextArea(), new JTextArea(), summary);
		assertTrue(summary.getText(), summary.getText().endsWith("Iterations: " + iterations));
		return s;
	}

	// One token goes p0 -> t0 (rate 1) -> p1 -> t1 (rate 3) -> p0: it spends 3/4 of the time in p0.
	@Test
	public void simulation()
	{
		Place p0 = place(1), p1 = place(0);
		Transition t0 = trans(p0, p1, 1, false), t1 = trans(p1, p0, 3, false);
		// The mean stay is 1 in p0 and 1/3 in p1, so p0 holds the token 1/(4/3) = 0.75 of the
		// time. Each transition fires 0.75 times per time unit, and the 0.05 allows for the random
		// run.
		Simul s = run(1000);
		assertEquals(0.75, s.meanTokensPerPlace[indexOf(s.marks, p0)], 0.05);
		assertEquals(0.25, s.meanTokensPerPlace[indexOf(s.marks, p1)], 0.05);
		assertEquals(0.75, s.transitionThroughput[indexOf(s.trans, t0)], 0.05);
		assertEquals(0.75, s.transitionThroughput[indexOf(s.trans, t1)], 0.05);
	}

	// From p0 the immediate t1 always wins over the timed t0, and p0 takes no time.
	@Test
	public void immediateFiresBeforeTimed()
	{
		Place p0 = place(1), p1 = place(0), p2 = place(0);
		Transition t0 = trans(p0, p1, 1, false), t1 = trans(p0, p2, 1, true);
		trans(p2, p0, 1, false);
		Simul s = run(100);
		assertEquals(0, s.transitionThroughput[indexOf(s.trans, t0)], 0);
		assertTrue(s.transitionThroughput[indexOf(s.trans, t1)] > 0);
		assertEquals(0, s.meanTokensPerPlace[indexOf(s.marks, p0)], 0);
		assertEquals(1, s.meanTokensPerPlace[indexOf(s.marks, p2)], 1e-9);
	}

	// No firing, one timed firing, or an immediate firing alone (no time passes): the statistics
	// stay numbers, and with no time passed the places keep the tokens they hold.
	@Test
	public void fewFiringsGiveDefinedStatistics()
	{
		Place dead = place(2);
		Simul s = new Simul(p);
		s.simulation(10, new JTextArea(), new JTextArea(), new JTextField());
		assertEquals(2, dead.tokens);
		assertArrayEquals(new double[] {2, 0}, new double[] {s.meanTokensPerPlace[0], s.meanTokensHalfWidth[0]}, 0);
		for (boolean immediate : new boolean[] {false, true})
		{
			p = new Petri(null, true);
			Place p0 = place(1), p1 = place(0);
			trans(p0, p1, 2, immediate);
			// A timed firing at rate 2 gives exactly 2 only if the one firing counts its mean
			// delay of 1/2. An immediate firing takes no time, so the places show the marking
			// after it and throughput stays 0.
			s = run(1);
			int i0 = indexOf(s.marks, p0), i1 = indexOf(s.marks, p1);
			assertArrayEquals(new double[] {immediate ? 0 : 1, 0, immediate ? 1 : 0, 0, immediate ? 0 : 2, 0},
				new double[] {s.meanTokensPerPlace[i0], s.meanTokensHalfWidth[i0], s.meanTokensPerPlace[i1],
					s.meanTokensHalfWidth[i1], s.transitionThroughput[0], s.transitionThroughputHalfWidth[0]}, 1e-9);
			assertEquals(immediate ? 1 : 0, p1.tokens);
		}
	}
}
