package ZalnoBex;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * The coverability graph Cover builds: the markings, linked through Marking.next in the order
 * added and keyed by their token vector in MarkingsIn, and the firings between them (each
 * marking's arcList). States are numbered from 1, the initial marking, in the order added.
 *
 * Files written by Cover.saveCoverabilityGraphToFile:
 * NAME.lab, one line per state: NUMBER PLACE=TOKENS PLACE=TOKENS ...  e.g. "1 p0=1 p1=0"
 *   (places in Cover's order, nested ones as s0::p3; -1 unbounded, -2 possibly unbounded)
 * NAME.tra, one line per arc: FROM TO RATE TRANSITION  e.g. "1 2 1.0 t0"
 */
class Graph
{
	Hashtable MarkingsIn = new Hashtable();
	Marking first, M; // M is the last marking added
	int numMarkings; // the number the next marking gets, so one more than the markings held
	int numFirings, totalComponents;
	boolean[] finalComponents;
	Cover c;

	Graph(Marking initial, Cover c)
	{
		this.c = c;
		first = M = initial;
		initial.key = initial.toString();
		MarkingsIn.put(initial.key, initial);
		// Numbering continues after the initial marking's number, so an initial 1 makes the next
		// marking 2.
		numMarkings = initial.uniqueNumber + 1;
	}

	/**
	 * Adds m, or, when m is already held (Cover calls again after widening changed its tokens),
	 * moves it to its new key.
	 */
	void addVertex(Marking m)
	{
		// A non-null key means m is already held. Its old key is removed first, or the table would
		// keep a second entry under the stale tokens.
		if (m.key != null)
			MarkingsIn.remove(m.key);
		else
		{
			// Only new markings get a number and are linked at the end of the list.
			m.setUniqueNumber(numMarkings++);
			M.next = m;
			M = m;
		}
		m.key = m.toString();
		MarkingsIn.put(m.key, m);
	}

	/** Prints where the list, the table and the arcs disagree. */
	void checkIntegrity()
	{
		HashSet inList = new HashSet();
		for (Marking m = first; m != null; m = m.next)
		{
			inList.add(m);
			if (MarkingsIn.get(m.toString()) != m)
				System.out.println("Marking " + m.uniqueNumber + " " + m + " is not in the table under its tokens");
		}
		for (Marking m = first; m != null; m = m.next)
			for (ArcList a = m.arcList; a != null; a = a.next)
				if (!inList.contains(a.m))
					System.out.println("Arc " + a.t.getName() + " from marking " + m.uniqueNumber + " leads to " + a.m + ", not in the list");
		if (inList.size() != MarkingsIn.size())
			System.out.println("The list holds " + inList.size() + " markings, the table " + MarkingsIn.size());
		// This assumes the markings are numbered 1 to numMarkings - 1 with no gaps.
		if (inList.size() != numMarkings - 1)
			System.out.println("The list holds " + inList.size() + " markings, numbered up to " + (numMarkings - 1));
	}

	/**
	 * Tarjan's algorithm with explicit stacks, as a recursive walk overflows on long chains of
	 * markings. Components are numbered from 0 in the order they close.
	 */
	void strongComponents()
	{
		// Indexed by uniqueNumber. With numbering from 1, slot 0 stays empty.
		Marking[] byNumber = new Marking[numMarkings];
		for (Marking m = first; m != null; m = m.next)
			byNumber[m.uniqueNumber] = m;
		int[] index = new int[numMarkings], low = new int[numMarkings]; // index 0: not reached yet
		boolean[] onStack = new boolean[numMarkings];
		// Each marking is pushed at most once, so numMarkings entries suffice for both stacks.
		int[] stack = new int[numMarkings], path = new int[numMarkings];
		ArcList[] nextArc = new ArcList[numMarkings];
		int sp = 0, pp = 0, counter = 0;
		totalComponents = 0;
		for (Marking root = first; root != null; root = root.next)
		{
			if (index[root.uniqueNumber] != 0)
				continue;
			int r = root.uniqueNumber;
			// counter is pre-incremented, so a reached marking never has index 0.
			index[r] = low[r] = ++counter;
			stack[sp++] = r;
			onStack[r] = true;
			path[pp] = r;
			nextArc[pp++] = root.arcList;
			while (pp > 0)
			{
				int v = path[pp - 1];
				ArcList a = nextArc[pp - 1];
				if (a != null)
				{
					// The arc pointer moves on before descending, so returning to v resumes at its
					// next arc.
					nextArc[pp - 1] = a.next;
					int w = a.m.uniqueNumber;
					if (index[w] == 0)
					{
						index[w] = low[w] = ++counter;
						stack[sp++] = w;
						onStack[w] = true;
						path[pp] = w;
						nextArc[pp++] = a.m.arcList;
					}
					else if (onStack[w])
						low[v] = Math.min(low[v], index[w]);
					continue;
				}
				// v is done, and its parent takes the smaller of the two low values.
				pp--;
				if (pp > 0)
					low[path[pp - 1]] = Math.min(low[path[pp - 1]], low[v]);
				// v is the root of a component. The stack is popped down to v, and those markings
				// form it.
				if (low[v] == index[v])
				{
					int w;
					do
					{
						w = stack[--sp];
						onStack[w] = false;
						byNumber[w].componentMemberNumber = totalComponents;
					}
					while (w != v);
					totalComponents++;
				}
			}
		}
	}

	/** Needs strongComponents(): a component is final when no arc leaves it. */
	void detectFinalComponents()
	{
		finalComponents = new boolean[totalComponents];
		for (int i = 0; i < totalComponents; i++)
			finalComponents[i] = true;
		for (Marking m = first; m != null; m = m.next)
			for (ArcList a = m.arcList; a != null; a = a.next)
				if (a.m.componentMemberNumber != m.componentMemberNumber)
					finalComponents[m.componentMemberNumber] = false;
	}

	void printFinal()
	{
		for (int i = 0; i < totalComponents; i++)
		{
			if (!finalComponents[i])
				continue;
			StringBuffer s = new StringBuffer("Final component " + i + ":");
			for (Marking m = first; m != null; m = m.next)
				if (m.componentMemberNumber == i)
					s.append(" " + m);
			System.out.println(s);
		}
	}

	/** The unit's name with its subnets in front, as Cover prints it. */
	static String fullName(PetriUnit u)
	{
		return String.join("::", u.getHeritage());
	}

	void printDescriptionsToFile(Petri p, String file)
	{
		try
		{
			PrintWriter f = new PrintWriter(new FileWriter(file));
			for (Marking m = first; m != null; m = m.next)
			{
				f.print(m.uniqueNumber);
				int i = 0;
				// c.marks is in the order of m.n, so the i-th place names the i-th count.
				for (PetriUnitList pl = c.marks; pl != null; pl = pl.next, i++)
					f.print(" " + fullName(pl.p) + "=" + m.n[i]);
				f.println();
			}
			f.close();
		}
		catch (IOException e)
		{
			System.out.println("Cannot write " + file + ": " + e.getMessage());
		}
	}

	void printTransitionsToFile(Petri p, String file)
	{
		try
		{
			PrintWriter f = new PrintWriter(new FileWriter(file));
			for (Marking m = first; m != null; m = m.next)
				for (ArcList a = m.arcList; a != null; a = a.next)
					f.println(m.uniqueNumber + " " + a.m.uniqueNumber + " " + a.t.Rate + " " + fullName(a.t));
			f.close();
		}
		catch (IOException e)
		{
			System.out.println("Cannot write " + file + ": " + e.getMessage());
		}
	}
}
