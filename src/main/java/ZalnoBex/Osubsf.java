package ZalnoBex;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * Listener of SubDial's "Sub-Subnets" list on the From side: a double click moves From down into
 * the chosen nested subnet and refills both lists. Osubst does the same for the To side.
 */
class Osubsf implements MouseListener
{
	SubDial dial;

	Osubsf(SubDial sd)
	{
		dial = sd;
	}

	PetriUnit side()
	{
		return dial.From;
	}

	PetriUnit other()
	{
		return dial.To;
	}

	void setSide(Subnet s)
	{
		dial.From = s;
		dial.flab.setText("Source Subnet: " + s.name);
	}

	public void mouseClicked(MouseEvent me)
	{
		if (me.getClickCount() != 2)
			return;
		int ele = dial.osubs.locationToIndex(me.getPoint());
		if (ele < 0)
			return;
		Subnet s = (Subnet) ((Subnet) side()).getPetri().Subnets.findByName(dial.subnetlist[ele]);
		setSide(s);
		Petri p = s.getPetri();
		// Interaction points that can join the other end: places for a transition or subnet,
		// transitions for a place or subnet.
		Vector names = new Vector();
		int t = other().getType();
		for (PetriUnitList l = p.Places; l != null && (t == 3 || t == 4); l = l.next)
			if (l.p.isiPs())
				names.addElement(l.p.name);
		for (PetriUnitList l = p.Transitions; l != null && (t == 2 || t == 4); l = l.next)
			if (l.p.isiPs())
				names.addElement(l.p.name);
		dial.stlist = (String[]) names.toArray(new String[0]);
		dial.units.setListData(dial.stlist);
		names = new Vector();
		for (PetriUnitList l = p.Subnets; l != null; l = l.next)
			names.addElement(l.p.name);
		dial.subnetlist = (String[]) names.toArray(new String[0]);
		dial.osubs.setListData(dial.subnetlist);
		dial.units.repaint();
		dial.osubs.repaint();
	}

	public void mouseReleased(MouseEvent me) {}
	public void mouseEntered(MouseEvent me) {}
	public void mouseExited(MouseEvent me) {}
	public void mousePressed(MouseEvent me) {}
}
