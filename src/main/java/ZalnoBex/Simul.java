package ZalnoBex;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Simul
{
	double[] meanTokensPerPlace;
	double[] meanTokensPerPlaceSquared;
	double[] meanTokensVariance;
	double[] meanTokensHalfWidth;

	double[] transitionThroughput;
	double[] transitionThroughputVariance;
	double[] transitionThroughputHalfWidth;

	double timeSpent; // Sum of time advances

	PetriUnitList marks, trans;
	int numplaces, numtrans;
	Marking InitialMarking;
	Petri p;
	Transition tofire;

	public Simul(Petri p)
	{
		this.p = p;
		numplaces = 0;
		numtrans = 0;
		// Places are pushed on the front, so marks ends up in reverse order, and sub-net places
		// are added after that; array index z follows the order of this list.
		PetriUnitList currplace = this.p.Places;
		while (currplace != null)
		{
			marks = new PetriUnitList(currplace.p, marks);
			currplace = currplace.next;
		}
		marks = this.p.getAllSubPlaces(marks);

		currplace = marks;
		while (currplace != null)
		{
			numplaces++;
			currplace = currplace.next;
		}

		InitialMarking = new Marking();
		InitialMarking.set(numplaces, marks, this.p, null, null);
		PetriUnitList currtrans = this.p.Transitions;
		while (currtrans != null)
		{
			trans = new PetriUnitList(currtrans.p, trans);
			currtrans = currtrans.next;
		}
		trans = this.p.getAllSubTrans(trans);

		currtrans = trans;
		while (currtrans != null)
		{
			numtrans++;
			currtrans = currtrans.next;
		}
	}

	// Counts the entries of the list
	public int countEntries(PetriUnitList t)
	{
		int entries = 0;
		PetriUnitList currtrans = t;
		while (currtrans != null)
		{
			entries++;
			currtrans = currtrans.next;
		}
		return entries;
	}

	// This is the core of the Simulation Engine

	public int pickImmedTransition(PetriUnitList t)
	{
		// Rates of enabled transitions are summed, then one is picked at random in proportion to
		// its rate.
		double sum = 0;
		double hold = 0;
		PetriUnitList currtrans = t;
		while (currtrans != null)
		{
			if (((Transition) currtrans.p).isEnabled())
				sum += ((Transition) currtrans.p).Rate;
			currtrans = currtrans.next;
		}

		// So, no transitions are enabled
		if (sum == 0)
			return -1;

		// Pick an enabled transition with probability proportional to its rate
		currtrans = t;
		double r = Math.random() * sum;
		int count = 0;
		while (currtrans != null)
		{
			if (((Transition) currtrans.p).isEnabled())
			{
				hold += ((Transition) currtrans.p).Rate;
				if (hold > r)
					break;
			}
			currtrans = currtrans.next;
			// count is the position in the full list, disabled entries included, so it can index
			// the per-transition throughput array.
			count++;
		}
		// hold adds the rates in the order sum did, so it reaches sum, which exceeds r, at the last
		// enabled transition at the latest.
		tofire = (Transition) currtrans.p;
		return count;
	}

	public int pickTimedTransition(PetriUnitList t)
	{
		PetriUnitList currtrans = t;
		double sum = 0;
		double hold = 0;
		double weightedTokens;

		Marking cs = new Marking();
		// The marking is taken before the firing, so each token count is weighted by how long the
		// marking is held.
		cs.set(numplaces, marks, p, null, tofire);

		while (currtrans != null)
		{
			if (((Transition) currtrans.p).isEnabled())
				sum += ((Transition) currtrans.p).Rate;
			currtrans = currtrans.next;
		}

		if (sum == 0)
			return -1;

		currtrans = t;
		double r = Math.random() * sum;
		int count = 0;
		while (currtrans != null)
		{
			if (((Transition) currtrans.p).isEnabled())
			{
				hold += ((Transition) currtrans.p).Rate;
				if (hold > r)
				{
					// Mean sojourn time of the marking is 1/(total enabled rate); for example
					// rates 2 and 3 give 0.2.
					double currTime = 1 / sum;
					timeSpent += currTime;

					for (int z = 0; z < numplaces; z++)
					{
						// Adds tokens multiplied by time, to be divided by total time for a
						// time-averaged mean.
						weightedTokens = cs.n[z] * currTime;
						meanTokensPerPlace[z] += weightedTokens;
						meanTokensPerPlaceSquared[z] += weightedTokens * weightedTokens;
					}
					break;
				}
			}
			currtrans = currtrans.next;
			count++;
		}
		tofire = (Transition) currtrans.p;
		return count;
	}

	public void simulation(
		int maxIterations,
		JTextArea t,
		JTextArea u,
		JTextField summary)
	{
		// max number of iterations parameter in this function
		int count = 0;
		meanTokensPerPlace = new double[numplaces];
		meanTokensPerPlaceSquared = new double[numplaces];
		meanTokensVariance = new double[numplaces];
		meanTokensHalfWidth = new double[numplaces];

		transitionThroughput = new double[numtrans];
		transitionThroughputVariance = new double[numtrans];
		transitionThroughputHalfWidth = new double[numtrans];

		int chosentrans;
		boolean immediateFirst;
		InitialMarking.setMarking(marks);
		timeSpent = 0;
		tofire = null;

		immediateFirst = p.getEnabled(trans);
		// countEntries counts every entry in the list, so the loop keeps going until a pick
		// returns -1 or the iteration limit is reached.
		int entries = countEntries(trans);

		while (entries != 0 && count < maxIterations) // max number of iterations condition
		{
			if (immediateFirst == true)
				chosentrans = pickImmedTransition(trans);
			else
				chosentrans = pickTimedTransition(trans);
			if (chosentrans == -1)
			{
				break;
			}
			count++;
			tofire.fire();

			// Immediate firings are counted too, but they add no time.
			transitionThroughput[chosentrans]++;

			immediateFirst = p.getEnabled(trans);
			entries = countEntries(trans);
		}

		/**
		 * Output the results
		 */
		int q;
		PetriUnitList currP, currT;
		currT = trans;

		NumberFormat f = new DecimalFormat("####.###");
		for (q = 0; q < numtrans; q++)
		{
			// Binomial-style variance n(1-n/count)/T squared; 1.96 times its square root gives a
			// 95% half-width. When no time has passed nothing fires per unit of time: both are 0.
			transitionThroughputVariance[q] = timeSpent == 0 ? 0 :
				(transitionThroughput[q]
					* (1 - transitionThroughput[q] / count))
					/ (timeSpent * timeSpent);
			transitionThroughput[q] = timeSpent == 0 ? 0 :
				transitionThroughput[q] / timeSpent;
			transitionThroughputHalfWidth[q] =
				1.96 * Math.sqrt(transitionThroughputVariance[q]);

			try
			{
				// Drops any result suffix from an earlier run; names without ';' throw and are
				// left as they are.
				currT.p.name =
					currT.p.name.substring(
						0,
						currT.p.name.indexOf(";"));
			}
			catch (Exception e)
			{
			}

			String[] tempName = currT.p.getHeritage();
			String newName = new String();
			for (int z = 0; z < tempName.length; z++)
			{
				newName = newName.concat(tempName[z]);

				if (z != tempName.length - 1)
				{
					newName = newName.concat("::");
				}
			}

			t.append(
				newName
					+ " : Transition Throughput: "
					+ f.format(transitionThroughput[q])
					+ " +/- "
					+ f.format(transitionThroughputHalfWidth[q])
					+ "\n");

			currT.p.name =
				currT.p.name.concat(
					"; " + f.format(transitionThroughput[q]));
			currT = currT.next;

		}

		currP = marks;

		for (q = 0; q < numplaces; q++)
		{
			// Fewer than two firings give no spread, so the variance and half-width are 0. When no
			// time has passed the net holds its present marking, which is then the mean.
			meanTokensVariance[q] = count < 2 ? 0 :
				(meanTokensPerPlaceSquared[q]
					- (meanTokensPerPlace[q]
						* meanTokensPerPlace[q])
						/ (count))
					/ (count - 1);
			meanTokensPerPlace[q] = timeSpent == 0 ? ((Place) currP.p).tokens : meanTokensPerPlace[q] / timeSpent;
			meanTokensHalfWidth[q] = count < 2 ? 0 :
				1.96 * Math.sqrt(meanTokensVariance[q] / (count));

			try
			{
				currP.p.name =
					currP.p.name.substring(
						0,
						currP.p.name.indexOf(";"));
			}
			catch (Exception e)
			{
			}
			String[] tempName = currP.p.getHeritage();
			String newName = new String();
			for (int z = 0; z < tempName.length; z++)
			{
				newName = newName.concat(tempName[z]);

				if (z != tempName.length - 1)
				{
					newName = newName.concat("::");
				}
			}

			u.append(
				newName
					+ " : Mean Tokens Per Place: "
					+ f.format(meanTokensPerPlace[q])
					+ " +/- "
					+ f.format(meanTokensHalfWidth[q])
					+ "\n");
			// The mean is written into the name and, rounded, into the token count, so the net
			// shows the result.
			currP.p.name += "; " + f.format(meanTokensPerPlace[q]);

			((Place) currP.p).tokens =
				(int) Math.rint(meanTokensPerPlace[q]);
			currP = currP.next;
		}

		summary.setText(
			"timeSpent: "
				+ f.format(timeSpent)
				+ "   Iterations: "
				+ count);
	}
}
