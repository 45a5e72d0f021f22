package ZalnoBex;

import java.util.Arrays;

import javax.swing.JTextArea;

/**
 * One state of a net: the token count of every place, in the order of the place list it was read
 * from. A negative count stands for omega: -1 a place grown without bound, -2 one possibly
 * unbounded.
 */
class Marking
{
	int[] n;
	Marking next; // the graph's list of all markings, in the order added
	Marking Father; // the marking this one was first reached from, null at the root
	Transition inFromTrans; // the transition fired from Father
	int depth;
	boolean Vanishing; // an immediate transition is enabled, so no time is spent here
	boolean possiblyUnbounded;
	int componentMemberNumber;
	ArcList arcList;
	int uniqueNumber;
	String key; // the key the graph holds it under; null until the graph holds it

	/**
	 * Reads the places' tokens. A new array each time, as Cover reuses one scratch marking and
	 * must not change the counts of a marking it already stored.
	 */
	void set(int numplaces, PetriUnitList places, Petri p, Marking father, Transition fired)
	{
		n = new int[numplaces];
		int i = 0;
		for (PetriUnitList pu = places; pu != null; pu = pu.next, i++)
			n[i] = ((Place) pu.p).tokens;
		Father = father;
		inFromTrans = fired;
		// The root has depth 0, and each firing adds 1.
		depth = father == null ? 0 : father.depth + 1;
		// A reused scratch marking must not keep the flag of the marking it held before.
		possiblyUnbounded = false;
		// This uses the places' current tokens and looks at transitions of the top net and of all
		// subnets.
		Vanishing = immediateEnabled(p.Transitions) || immediateEnabled(p.getAllSubTrans(null));
	}

	/**
	 * True when an immediate transition of l is enabled. Each flag is put back, since Simul calls
	 * set between working out the enabled transitions and picking one of them.
	 */
	private static boolean immediateEnabled(PetriUnitList l)
	{
		for (; l != null; l = l.next)
		{
			Transition t = (Transition) l.p;
			// Only immediate transitions (Type true) can make a marking vanishing.
			if (!t.Type)
				continue;
			boolean was = t.Enabled;
			t.setEnabled();
			boolean enabled = t.Enabled;
			t.Enabled = was;
			if (enabled)
				return true;
		}
		return false;
	}

	/** Writes the counts back to the places. */
	void setMarking(PetriUnitList places)
	{
		int i = 0;
		for (PetriUnitList pu = places; pu != null; pu = pu.next, i++)
			((Place) pu.p).tokens = n[i];
	}

	void setUniqueNumber(int i)
	{
		uniqueNumber = i;
	}

	void addArc(Marking m, Transition t)
	{
		// The newest arc goes to the front, so arcList runs in reverse order of adding.
		arcList = new ArcList(m, t, arcList);
	}

	boolean same(Marking m)
	{
		// Equal only when both the lengths and every count match. -1 and -2 count as different.
		return Arrays.equals(n, m.n);
	}

	void printShort(JTextArea a)
	{
		a.append(toString());
	}

	/** The token vector, e.g. {1,0,-1}: the key of Graph.MarkingsIn. */
	public String toString()
	{
		StringBuffer s = new StringBuffer("{");
		for (int i = 0; i < n.length; i++)
		{
			if (i > 0)
				s.append(',');
			s.append(n[i]);
		}
		return s.append('}').toString();
	}
}
