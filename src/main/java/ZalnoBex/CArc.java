package ZalnoBex;

/**
 * An arc of a coloured net: modes[m][c] is its weight in mode m of its transition for colour c
 * (0 no arc, -1 inhibitor). Arc's own weight is only what is drawn.
 */
class CArc extends Arc
{
	int numModes;
	int[][] modes;

	/**
	 * Starts with the weight w in every mode and colour of t; a file read sets the real weights
	 * right after (CPetri.readArcs).
	 */
	CArc(PetriUnit f, int w, PetriUnit g, Place p, CTransition t, int type)
	{
		super(f, w, g, p, t, type);
		numModes = t.numModes;
		// There is one row per mode of t and one column per colour, all starting at w.
		modes = new int[numModes][CPetri.COLOURS];
		for (int i = 0; i < numModes; i++)
			java.util.Arrays.fill(modes[i], w);
	}

	/**
	 * As Arc.copyArc (the number of handles; the caller copies the points), keeping a copy of
	 * the weights per mode.
	 */
	CArc copyArc(CArc a)
	{
		CArc c = new CArc(a.from, a.weight, a.to, a.p, (CTransition) a.t, a.type);
		c.toPlace = a.toPlace;
		c.numpoints = a.numpoints;
		// There is one flag per point slot, so the points the caller copies each have a selection
		// flag.
		c.selected = new boolean[a.points.length];
		c.numModes = a.numModes;
		c.modes = new int[a.numModes][];
		for (int i = 0; i < a.numModes; i++)
			c.modes[i] = (int[]) a.modes[i].clone();
		return c;
	}
}
