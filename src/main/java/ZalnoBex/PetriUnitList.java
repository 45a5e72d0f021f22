package ZalnoBex;

import java.awt.Rectangle;
import java.util.function.Predicate;

/**
 * The linked list every net is made of. Most methods walk the list and hand the call on to each
 * unit; the deleting ones return the new head, which is null once the list is empty.
 */
public class PetriUnitList
{
	public PetriUnit p;
	public PetriUnitList next;
	int extra; // handle index, set by Arc.getSelected
	// The visible area in model coordinates; paint skips units outside it.
	static Rectangle bound = new Rectangle();

	public PetriUnitList()
	{
	}

	public PetriUnitList(PetriUnit p, PetriUnitList next)
	{
		this.p = p;
		this.next = next;
	}

	PetriUnit Find(int x, int y)
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			if (l.p.in(x, y))
				return l.p;
		return null;
	}

	/** Like Find, but a transition also answers for the handles of its arcs. */
	PetriUnit FindAll(int x, int y)
	{
		for (PetriUnitList l = this; l != null; l = l.next)
		{
			PetriUnit u = l.p instanceof Transition ? ((Transition) l.p).Find(x, y) : l.p.in(x, y) ? l.p : null;
			if (u != null)
				return u;
		}
		return null;
	}

	/** For a list of transitions: the arc one of them holds with a handle at (x, y). */
	Arc FindArc(int x, int y)
	{
		for (PetriUnitList l = this; l != null; l = l.next)
		{
			Arc a = ((Transition) l.p).FindArc(x, y);
			if (a != null)
				return a;
		}
		return null;
	}

	PetriUnit findByName(String n)
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			if (l.p.getName() != null && l.p.getName().equals(n))
				return l.p;
		return null;
	}

	/** Removes the units that PetriUnit.delete(o) says go: o itself and the arcs ending at it. */
	PetriUnitList deleteByObject(PetriUnit o)
	{
		return removeIf(u -> u.delete(o));
	}

	PetriUnitList deleteSelected()
	{
		return removeIf(u -> u.deleteSelected());
	}

	/** Drops the arcs of this list that start or end at u. */
	PetriUnitList removeArc(PetriUnit u)
	{
		return removeIf(a -> ((Arc) a).removeArc(u));
	}

	/** Unlinks the nodes whose unit goes, and returns the new head. */
	private PetriUnitList removeIf(Predicate<PetriUnit> goes)
	{
		PetriUnitList head = this, prev = null;
		for (PetriUnitList l = this; l != null; l = l.next)
		{
			if (goes.test(l.p))
			{
				if (prev == null)
					head = l.next;
				else
					prev.next = l.next;
			}
			else
				prev = l;
		}
		return head;
	}

	Rectangle getBound()
	{
		Rectangle r = new Rectangle(p.bound);
		for (PetriUnitList l = next; l != null; l = l.next)
			r.add(l.p.bound);
		return r;
	}

	PetriUnitList getSelected(Rectangle r, PetriUnitList sl)
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			sl = l.p.getSelected(r, sl);
		return sl;
	}

	void moveSelected(int dx, int dy)
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			l.p.moveSelected(dx, dy);
	}

	void paint(Draw d)
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			if (l.p.bound.intersects(bound))
				l.p.paint(d);
	}

	void print()
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			l.p.print();
	}

	void resetBound()
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			l.p.resetBound();
	}

	void setBound()
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			l.p.setBound();
	}

	void setSelect(boolean b)
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			l.p.setSelect(b);
	}

	void setSelect(boolean b, Rectangle r)
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			l.p.setSelect(b, r);
	}

	void toggleSelect(Rectangle r)
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			l.p.toggleSelect(r);
	}

	/** A new list of the units' copies, in the same order. */
	PetriUnitList deepCopy1()
	{
		return new PetriUnitList(p.deepCopy1(), next == null ? null : next.deepCopy1());
	}

	void deepCopy2()
	{
		for (PetriUnitList l = this; l != null; l = l.next)
			l.p.deepCopy2();
	}

	PetriUnitList deepCopy3()
	{
		return new PetriUnitList(p.deepCopy3(), next == null ? null : next.deepCopy3());
	}

	/** Puts every unit of from in front of into; either may be null. */
	static PetriUnitList insert(PetriUnitList into, PetriUnitList from)
	{
		for (PetriUnitList l = from; l != null; l = l.next)
			into = new PetriUnitList(l.p, into);
		return into;
	}

	/** True when every transition enabled before, other than fired, is still enabled after. */
	static boolean equalForPers(PetriUnitList before, PetriUnitList after, PetriUnit fired)
	{
		return notIn(before, after, fired) == null;
	}

	/** The transitions of before, other than fired, that after does not hold. */
	static PetriUnitList notIn(PetriUnitList before, PetriUnitList after, PetriUnit fired)
	{
		PetriUnitList r = null;
		for (PetriUnitList b = before; b != null; b = b.next)
		{
			if (b.p == fired)
				continue;
			PetriUnitList a = after;
			while (a != null && a.p != b.p)
				a = a.next;
			if (a == null)
				r = new PetriUnitList(b.p, r);
		}
		return r;
	}

	// The plain places made for each coloured place, one per colour, by the last place pass of
	// unfold; the transition pass that follows joins its arcs to them.
	private static java.util.HashMap<PetriUnit, Place[]> unfolded = new java.util.HashMap<PetriUnit, Place[]>();

	/**
	 * For CPetri.unfold: a list of coloured places gives one plain place per place and colour
	 * (name_cN), a list of coloured transitions one plain transition per transition and mode
	 * (name_mN, at that mode's rate) with arcs of that mode's weight per colour, 0 meaning no arc.
	 * The place pass must come first. Copy N stands 30 right and 30 down per step from the
	 * original, so copies fall between the rows and columns of a net drawn on a grid.
	 */
	PetriUnitList unfold()
	{
		PetriUnitList r = null;
		if (p instanceof CPlace)
			unfolded = new java.util.HashMap<PetriUnit, Place[]>();
		for (PetriUnitList l = this; l != null; l = l.next)
		{
			if (l.p instanceof CPlace)
			{
				CPlace cp = (CPlace) l.p;
				Place[] ps = new Place[CPetri.COLOURS];
				for (int c = 0; c < CPetri.COLOURS; c++)
				{
					ps[c] = new Place(cp.x + 30 * c, cp.y + 30 * c, cp.name + "_c" + c, cp.initTokens[c], cp.limit[c], cp.iPs, null);
					r = new PetriUnitList(ps[c], r);
				}
				unfolded.put(cp, ps);
				continue;
			}
			CTransition ct = (CTransition) l.p;
			for (int m = 0; m < ct.numModes; m++)
			{
				Transition t = new Transition(ct.x + 30 * m, ct.y + 30 * m, ct.name + "_m" + m, ct.modes[m].rate, ct.Type, ct.Orientation, ct.iPs, null);
				for (PetriUnitList a = ct.ArcsIn; a != null; a = a.next)
				{
					CArc ca = (CArc) a.p;
					Place[] ps = unfolded.get(ca.p);
					for (int c = 0; c < CPetri.COLOURS; c++)
						if (ca.modes[m][c] != 0)
							ps[c].AddArc(t.AddArcIn(ps[c], ca.modes[m][c], ca.type));
				}
				for (PetriUnitList a = ct.ArcsOut; a != null; a = a.next)
				{
					CArc ca = (CArc) a.p;
					Place[] ps = unfolded.get(ca.p);
					for (int c = 0; c < CPetri.COLOURS; c++)
						if (ca.modes[m][c] != 0)
							ps[c].AddArc(t.AddArcOut(ps[c], ca.modes[m][c], ca.type));
				}
				r = new PetriUnitList(t, r);
			}
		}
		return r;
	}
}
