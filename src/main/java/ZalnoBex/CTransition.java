package ZalnoBex;

/**
 * A transition of a coloured net: it fires in one of numModes modes, each with its own rate. Its
 * arcs are CArcs (CPetri.readArcs casts what addArcByName returns), so the two AddArc methods
 * below replace Transition's.
 */
class CTransition extends Transition
{
	int numModes;
	Mode[] modes;

	CTransition(int x, int y, String name, double rate, boolean type, boolean orientation, boolean iPs, Subnet s, int numModes, Mode[] modes)
	{
		super(x, y, name, rate, type, orientation, iPs, s);
		this.numModes = numModes;
		this.modes = modes;
	}

	/**
	 * The modes are copied so that editing the copy leaves t alone; like
	 * Transition.copyTransition, no arcs.
	 */
	CTransition copyTransition(CTransition t)
	{
		Mode[] m = new Mode[t.numModes];
		for (int i = 0; i < t.numModes; i++)
		{
			// Each mode gets its own array and rate, so the copy's modes can be edited apart from
			// t's.
			m[i] = new Mode(t.modes[i].modes.length);
			m[i].modes = (int[]) t.modes[i].modes.clone();
			m[i].rate = t.modes[i].rate;
		}
		// The parent subnet is shared with t.
		return new CTransition(t.x, t.y, t.name, t.Rate, t.Type, t.Orientation, t.iPs, t.Parent, t.numModes, m);
	}

	Arc AddArcIn(Place p, int aMult, int type)
	{
		Arc newa = new CArc(p, aMult, this, p, this, type);
		// The new arc goes to the front, so ArcsIn holds arcs in reverse order of adding. setBound
		// runs once the list includes it.
		ArcsIn = new PetriUnitList(newa, ArcsIn);
		setBound();
		return newa;
	}

	Arc AddArcOut(Place p, int aMult, int type)
	{
		Arc newa = new CArc(this, aMult, p, p, this, type);
		// This is the same as AddArcIn but for the output list.
		ArcsOut = new PetriUnitList(newa, ArcsOut);
		setBound();
		return newa;
	}
}
