package ZalnoBex;

import java.awt.Font;
import java.awt.Graphics;

public class SRPetriCanvas extends PetriCanvas
{

	/**
	 * Transitions with throughput strictly above this value are highlighted.
	 */
	double threshold=0.0; // Current Threshold
	double[] transthrough=null; // List of throughtputs for each transition
	boolean set=false;

	public SRPetriCanvas(Subnet s)
	{
		super(s);
	}

	public void paint(Graphics g)
	{
		g.setFont(new Font("Serif", Font.PLAIN, 12));
		PetriUnit.boundFontMetrics = g.getFontMetrics();
		PetriUnit.fontMetrics = g.getFontMetrics();
		if (p != null)
		{
			p.paint(g, -1, -1, -1, -1, 1 << 5);
		}
		if (set) paintThreshold();
	}

	public void paintThreshold()
	{
		PetriUnitList currtrans=p.Transitions;
		// The throughput table is in reverse list order, so z counts down as the list is walked;
		// the array must have at least as many entries as the list.
		int z=transthrough.length-1; // Array goes from beginning of list to end
						      // Last on list is first in table
		while (currtrans!=null)
		{
			if (transthrough[z]>threshold)	((Transition)currtrans.p).paint3(p.d);
			currtrans=currtrans.next;
			z--;
		}		
	}

	public void setThreshold(double d)
	{
		threshold=d;
		// Nothing is highlighted until a threshold has been set.
		set=true;
	}

	public void setThroughputs(double[] t)
	{
		transthrough=t;
	}
}
