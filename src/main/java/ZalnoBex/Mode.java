package ZalnoBex;

/**
 * One firing mode of a coloured transition: the per-colour values the file keeps with the mode,
 * and the rate the mode fires at (the transition's own Rate is not used for coloured nets).
 */
class Mode
{
	int[] modes;
	double rate = 1.0;

	Mode(int numCols)
	{
		modes = new int[numCols];
	}
}
