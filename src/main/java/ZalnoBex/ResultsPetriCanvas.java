/*
 * Paints the net with a 12-point serif font, then draws in red the places given to setUnbPlaces,
 * every transition through paint2 when flashit is set, and finally the single transition in t.
 */
package ZalnoBex;

import java.awt.Font;
import java.awt.Graphics;

public class ResultsPetriCanvas extends PetriCanvas
{
	PetriUnitList places=null;
	boolean flashit=false;
	Transition t=null;
	Subnet in=null;

	public ResultsPetriCanvas(Subnet s)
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
		paintUnbounded(places);
		if (flashit==true) paintFlash();
		if (t != null)
			t.paint2(p.d);
	}

	public void paintFlash()
	{
		PetriUnitList currFlash=p.Transitions;
		while (currFlash!=null)
		{
			((Transition)currFlash.p).paint2(p.d);
			currFlash=currFlash.next;
		}		
	}

	public void paintUnbounded(PetriUnitList unbounded)
	{
		if (p != null)
		{
			PetriUnitList currunb = unbounded;
			while (currunb != null)
			{
				// Parents are compared by reference with the in field, so while in is null only
				// places whose Parent is null get highlighted.
				if (currunb.p.Parent == in)
					((Place) currunb.p).paint2(p.d);
				currunb = currunb.next;
			}
		}
	}

	public void setUnbPlaces(PetriUnitList unb)
	{
		places=unb;
	}
}
