/*
 * A small preview that draws one net element centred in its own box and flips the element's label
 * position each time the mouse is released over it. Painting moves the element to the box centre
 * for the duration of the draw. For a transition it also detaches both arc lists, so only the
 * shape and label appear. It then restores the position and arcs, so the element's canvas state is
 * the same after every paint.
 */
package ZalnoBex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * Preview panel in the place, transition and subnet dialogs. Releasing the mouse toggles the label position and
 * redraws the sample.
 */
public class TextPosition extends JComponent implements MouseListener
{
	PetriUnit petriUnit;
	public TextPosition(PetriUnit p)
	{
		petriUnit=p;
		setPreferredSize(new Dimension(100,70));
		setToolTipText("Click to change the text position");
		addMouseListener(this);
	}
	public void mouseClicked(MouseEvent me) 
	{
	}
	public void mouseEntered(MouseEvent me) 		
	{
	}
	public void mouseExited(MouseEvent me) 
	{
	}
	public void mousePressed(MouseEvent me) 		
	{
	}
	public void mouseReleased(MouseEvent me) 
	{
		petriUnit.toggleLabelPos();
		repaint();
	}
	public void paint(Graphics g)
	{
		g.setFont(new Font("Serif", Font.PLAIN, 12));
		PetriUnit.fontMetrics= g.getFontMetrics();
		int oldx=petriUnit.x; //save original locations
		int oldy=petriUnit.y;
		g.setColor(Color.black);
		g.drawRect(0,0,getSize().width-1,getSize().height-1);
		petriUnit.x=getSize().width/2;
		petriUnit.y=getSize().height/2-5;
		PetriUnitList arcsin=null,arcsout=null;
		if (petriUnit instanceof Transition) //so arcs aren't drawn
		{
			arcsin=((Transition)petriUnit).ArcsIn;
			arcsout=((Transition)petriUnit).ArcsOut;
			((Transition)petriUnit).ArcsIn=null;
			((Transition)petriUnit).ArcsOut=null;		}
		Draw draw= new Draw(g, 1.0f);
		petriUnit.paint(draw);
		if (petriUnit instanceof Transition) //restore the arcs
		{
			((Transition)petriUnit).ArcsIn=arcsin;
			((Transition)petriUnit).ArcsOut=arcsout;
		}
		petriUnit.x=oldx;
		petriUnit.y=oldy;
		// This runs after the real x and y are restored, so the bound matches the element's canvas
		// position, not the preview centre.
		petriUnit.setBound();
	}
}
