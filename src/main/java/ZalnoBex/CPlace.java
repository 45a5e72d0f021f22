package ZalnoBex;

/**
 * A place of a coloured net: initial tokens and capacity per colour. The canvas draws Place's own
 * tokens, so those hold the total over the colours; Place's int limit stays -1 (no bound), as the
 * per-colour capacities live in the array limit, which hides it.
 */
class CPlace extends Place
{
	int[] initTokens, limit;

	CPlace(int x, int y, String name, int[] initTokens, int[] limit, boolean iPs, Subnet s)
	{
		// Place gets the sum of the colours as its tokens, e.g. {2,0,1} gives 3.
		super(x, y, name, total(initTokens), -1, iPs, s);
		this.initTokens = initTokens;
		this.limit = limit;
	}

	/**
	 * An empty array sums to 0.
	 */
	private static int total(int[] a)
	{
		int n = 0;
		for (int i = 0; i < a.length; i++)
			n += a[i];
		return n;
	}

	/**
	 * The arrays are copied so that editing the copy leaves p alone; like Place.copyPlace, no arcs.
	 */
	CPlace copyPlace(CPlace p)
	{
		// The subnet is shared, not copied.
		return new CPlace(p.x, p.y, p.name, (int[]) p.initTokens.clone(), (int[]) p.limit.clone(), p.iPs, p.Parent);
	}
}
