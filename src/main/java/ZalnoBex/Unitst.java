/*
 * On a double-click in the dialog's unit list, records the current destination as SubnetTo and
 * replaces the destination with the element of the clicked name from that subnet's net. It then
 * closes the list window.
 */
package ZalnoBex;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class Unitst implements MouseListener
{
	SubDial dial;
		
	Unitst(SubDial sd) {dial=sd;}
	public void mouseClicked(MouseEvent me) 
	{
		if (me.getClickCount()==2)
		{
			
			int ele=dial.units.locationToIndex(me.getPoint());
			dial.SubnetTo=(Subnet)dial.To;
			Petri p = ((Subnet)dial.To).getPetri();
			dial.To=p.findByName(dial.stlist[ele]);			
			dial.subinf.dispose();
		}
	}
	public void mouseReleased(MouseEvent me) {}
	public void mouseEntered(MouseEvent me) {}
	public void mouseExited(MouseEvent me) {}
	public void mousePressed(MouseEvent me) {}
}
