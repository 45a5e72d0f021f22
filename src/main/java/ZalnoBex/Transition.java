/*
 * Models a timed or immediate transition of a Petri net drawn on a canvas. It keeps two linked
 * lists of arcs, one from input places and one to output places, and forwards selection, moving,
 * deletion, painting, hit testing and bound computation to them. Firing walks the input arcs and
 * then the output arcs, and setEnabled checks the same arcs in the same order. A modal dialog
 * edits the name, rate and three flags, writes them back on OK and repaints the canvas.
 */
package ZalnoBex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Transition extends PetriUnit
{
	/**
	 * The dialog keeps this non-negative by storing any negative entry as 0.
	 */
	public double Rate;
	public boolean Type; // if Type then immediate
	//for orientation, true is vertical
	public boolean Enabled;/*  if false then the transition is disabled, else enabled*/
	public boolean Orientation;
	/**
	 * When true, paint colours the body by Enabled as well as Type.
	 */
	public boolean Animating;
	boolean chosen=false;
	/**
	 * Singly linked lists of Arc objects, with null meaning no arcs; AddArcIn and AddArcOut push
	 * on the front, so each list runs newest first.
	 */
	public PetriUnitList ArcsIn,ArcsOut;
	/**
	 * One rectangle shared by all transitions and reused by every firebound call, so a returned
	 * value is overwritten by the next call on any transition.
	 */
	static Rectangle maxbound= new Rectangle();
 	
	//////////////////////////////////////////////dialog
	JDialog TDialog;
	JTextField TDPRateval,TDPText;
	JCheckBox immCheck;
	JCheckBox orCheck;
	JCheckBox ipCheck;
	/////////////////////////////////////////////dialog
	public Transition(int ax,int ay,String aname,double arate,boolean atype,boolean aorientation,boolean aips,Subnet ain)//constructor
	{		
		set(ax,ay,aname);
		ArcsIn=null;
		ArcsOut=null;
		Enabled=false;
		Parent=ain;
		Animating=false;
		Rate=arate;
		Type=atype;
		Orientation=aorientation;
		setiPs(aips);
		this.setBound();
	}
	/**
	 * Defaults to horizontal, rate 1.0 and no interaction point; Orientation is assigned before
	 * set and setBound so the bound uses it.
	 */
	public Transition(int ax,int ay,String aname,boolean atype,Subnet ain) //constructor
	{		
		Orientation=false;
		set(ax,ay,aname);
		ArcsIn=null;
		ArcsOut=null;
		Enabled=false;
		Parent=ain;
		Animating=false;
		Rate=1.0;
		Type=atype;
		setiPs(false);
		this.setBound();
	}
	/**
	 * Builds an arc from the place into this transition, pushes it onto ArcsIn, then recomputes
	 * this bound, which adds each arc's current bound.
	 */
	Arc AddArcIn(Place p,int aMult,int type)
	{
		Arc newa=new Arc(p,aMult,this,p,this,type);
		ArcsIn=new PetriUnitList(newa,ArcsIn); //creates an arc and sticks it in the ArcsIn
		setBound();
		return newa;
	}
	Arc AddArcOut(Place p,int aMult,int type)
	{
		Arc newa=new Arc(this,aMult,p,p,this,type);
		ArcsOut=new PetriUnitList(newa,ArcsOut); //creates an arc and sticks it in the ArcsOut
		setBound();
		return newa;
	}
	/**
	 * Hit test in priority order: the body first, then ArcsIn, then ArcsOut; the first hit wins,
	 * and null means nothing was hit.
	 */
	PetriUnit Find(int px,int py)
	{
		if (in(px,py)) return this;
		else if (ArcsIn!=null)
		{
			PetriUnit found= ArcsIn.Find(px,py);
			if (found!=null) return found;
			else if (ArcsOut!=null) return ArcsOut.Find(px,py);
			else return null;
		}
		else if (ArcsOut!=null) 
			return ArcsOut.Find(px,py);

		return null;
	}
	/**
	 * Like Find but skips the body and casts the hit to Arc; a hit in ArcsIn wins over ArcsOut.
	 */
	Arc FindArc(int px,int py)
	{
		
		if (ArcsIn!= null) {
			PetriUnit result=ArcsIn.Find(px,py);
			if (result!=null) 
				return (Arc)result;
		}
		if (ArcsOut!=null) 
			return (Arc)(ArcsOut.Find(px,py));
		return null;
	}
	/////////////////////////////////////////////////Dialog Box
	public void TDOKButtonAction(ActionEvent e) 
	{
		// A non-numeric rate throws NumberFormatException after the name is stored but before the
		// rate and flags are, so the dialog stays open and an error box is shown at its position.
		try
		{
			System.out.println("5");
			this.setName(TDPText.getText());
			Double d0=new Double(TDPRateval.getText());
			// A negative rate becomes zero, e.g. -2.5 is stored as 0.0.
			if (d0<0) d0=new Double(0);
			Rate=d0;
			System.out.println("6");
			Type=immCheck.isSelected();
			Orientation=orCheck.isSelected();
			iPs=ipCheck.isSelected();
			TDialog.dispose();
			System.out.println("7");
			// Passes this transition's bound to the canvas before repainting it.
			DFrame.MyFrame.c.bound=bound;
			DFrame.MyFrame.c.repaint();
			System.out.println("8");
		}
		catch (NumberFormatException ex)
		{
			JDialog errDialog = (new JOptionPane("Invalid Number!",JOptionPane.ERROR_MESSAGE)).createDialog(DFrame.MyFrame,"Error!");
			errDialog.setLocation(TDialog.getLocation().x,TDialog.getLocation().y);
			errDialog.show();
	    }
		
	}                    
	////////////////////////////////////////////////Dialog Box	
	public Transition copyTransition(Transition ft) //not copying arcs
	{
		return new Transition(ft.x,ft.y,ft.name,ft.Rate,ft.Type,ft.Orientation,ft.iPs,ft.Parent);
	}

	
	/**
	 * First step of a two-step copy. It clones this object (Object.clone is shallow) into the
	 * inherited copy field, then replaces the clone's arc lists with the lists' own deepCopy1
	 * results. Any exception prints a trace and returns null.
	 */
	public PetriUnit deepCopy1() 	
	{
	try {
		copy= (PetriUnit)this.clone();
		if (this.ArcsIn!=null)
			((Transition)copy).ArcsIn=this.ArcsIn.deepCopy1();
		if (this.ArcsOut!=null)
			((Transition)copy).ArcsOut=this.ArcsOut.deepCopy1();
		return copy;
		}
	catch (Exception e)
	{
		e.printStackTrace();
		return null;
	}
	}
	/**
	 * Second step after deepCopy1; it only forwards to both arc lists.
	 */
	public void deepCopy2() 	
	{
		//clone points to arcsin and arcsout
		if (ArcsIn!=null)
			ArcsIn.deepCopy2();
		if (ArcsOut!=null)
			ArcsOut.deepCopy2();
	}
	
	
	/**
	 * Removes pu from both arc lists wherever it appears. If pu is this transition, it then runs
	 * the no-argument delete and returns true so the caller can drop it.
	 */
	boolean delete(PetriUnit pu)
	{		
		if (ArcsIn!=null)
			ArcsIn=ArcsIn.deleteByObject(pu);
		if (ArcsOut!=null)
			ArcsOut=ArcsOut.deleteByObject(pu);
		if (pu==this)
		{
			delete();
			return true;
		}
		return false;
	}
	/**
	 * A selected transition is deleted whole and returns true without touching its arcs; otherwise
	 * only selected arcs are removed and false is returned.
	 */
	boolean deleteSelected()
	{
		if (selected) 
		{
			delete();
			return true;
		}
		else
		{
			if (ArcsIn!=null)
				ArcsIn=ArcsIn.deleteSelected();
			if (ArcsOut!=null)
				ArcsOut=ArcsOut.deleteSelected();
			return false;
		}
	}
	/**
	 * Builds a modal dialog with name and rate fields, three flag checkboxes, a label-position
	 * preview and an OK button. Pressing Enter in either text field acts like OK.
	 */
	public void dialog() 
	{
		
		TDialog = new JDialog(DFrame.MyFrame,"Transition Attributes", true);
		Container contentPane = new JPanel();
		contentPane.setLayout(new GridLayout(3,1));
		JButton OKButton = new JButton();
		/////////////////////////
		JLabel lc = new JLabel("Transition Name:");
		JLabel lrate = new JLabel("Rate:");
		
		TDPText = new JTextField();
		TDPRateval = new JTextField();
		
		TDPText.setText(name);
		TDPText.setColumns(10);
		Double dr=new Double(Rate);
		TDPRateval.setText(dr.toString());
		TDPRateval.setColumns(10);
		
		
		OKButton.setText("OK");
		OKButton.addActionListener(new java.awt.event.ActionListener() 
		        {
		                public void actionPerformed(ActionEvent e) 
		                { 
		                TDOKButtonAction(e);
		                }
	        });
		TDPText.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{ 
				TDOKButtonAction(e);
			}
		});
		TDPRateval.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{ 
				TDOKButtonAction(e);
			}
		});
		immCheck = new JCheckBox("Immediate",Type);
		immCheck.setSelected(Type);
		orCheck = new JCheckBox("Vertical",Orientation);
		orCheck.setSelected(Orientation);
		ipCheck = new JCheckBox("Interaction Pt.",iPs);
		ipCheck.setSelected(iPs);
		
		Container ptxt=new JPanel(new GridLayout(1,2));
		Container prate=new JPanel(new GridLayout(1,2));
		Container pcheck=new JPanel(new GridLayout(1,3));
		
		TDialog.getContentPane().add(contentPane, BorderLayout.NORTH);
		
		ptxt.add(lc);
		ptxt.add(TDPText);
		
		prate.add(lrate);
		prate.add(TDPRateval);
		pcheck.add(immCheck);
		pcheck.add(orCheck);
		pcheck.add(ipCheck);
		contentPane.add(ptxt);
		contentPane.add(prate);
		contentPane.add(pcheck);
		
		TDialog.getContentPane().add(OKButton, BorderLayout.SOUTH);
		TDialog.getContentPane().add(new TextPosition(this),BorderLayout.CENTER);
		
		TDialog.pack();
		// Centres the dialog on the frame: frame x plus half the frame width minus half the dialog
		// width, e.g. 100 + 800/2 - 300/2 = 350.
		TDialog.setLocation(DFrame.MyFrame.getLocation().x+(DFrame.MyFrame.getBounds().width/2)-(TDialog.getBounds().width/2),
		                                DFrame.MyFrame.getLocation().y+(DFrame.MyFrame.getBounds().height/2)-(TDialog.getBounds().height/2)); 	
		TDialog.show();
	}
	//////////////////////////////FIRE
	public void fire()
	{
			PetriUnitList aptr=ArcsIn;
			while (aptr!=null)
			{
				((Arc)aptr.p).fireFrom();
				aptr=aptr.next;
			}
			aptr=ArcsOut;
			while (aptr!=null)
			{
				((Arc)aptr.p).fireTo();
				aptr=aptr.next;
			}
	}
	///////////////////////////FIRE
	public Rectangle firebound()
	{
		maxbound.setSize(bound.getSize());
		maxbound.setLocation(bound.getLocation());	
		PetriUnitList al=ArcsIn;
		Arc a;
		PetriUnitList al2=null;
		while (al!=null)
		{
			a=(Arc)al.p;
			maxbound.add(a.p.bound);
			al2=a.p.arcs;
			while (al2!=null)
			{
				maxbound.add(((Arc)al2.p).t.bound);
				al2=al2.next;
			}
			al=al.next;
		}
		al=ArcsOut;
		while (al!=null)
		{
			a=(Arc)al.p;
			maxbound.add(a.p.bound);
			al2=a.p.arcs;
			while (al2!=null)
			{
				maxbound.add(((Arc)al2.p).t.bound);
				al2=al2.next;
			}
			al=al.next;
		}
		return maxbound;
	}
	PetriUnitList getSelected(Rectangle r,PetriUnitList sl)
	{
		// Builds this transition (if its centre is in r), then ArcsIn's picks, then ArcsOut's,
		// ahead of sl. A missing arc list adds nothing.
		if (ArcsOut!=null)
			sl=ArcsOut.getSelected(r,sl);
		if (ArcsIn!=null)
			sl=ArcsIn.getSelected(r,sl);
		if (r.contains(x,y))
			return new PetriUnitList(this,sl);
		else 
			return sl;
	}
	//////////////////////////////////////////////////////////PetriUnit
	public int getType()
	{
		return(3);
	}
	/**
	 * The hit box is 10 wide by 20 tall when vertical and 20 by 10 otherwise, edges inclusive, in
	 * unscaled coordinates. E.g. a horizontal transition at (50,50) is hit at (60,55) but not at
	 * (61,50).
	 */
	boolean in(int px,int py)
	{
		if (Orientation)		
		{
			if (px<x-5) return false;
			if (py<y-10) return false;
			if (px>x+5) return false;
			if (py>y+10) return false;
		}
		else
		{
			if (px<x-10) return false;
			if (py<y-5) return false;
			if (px>x+10) return false;
			if (py>y+5) return false;
		}
		return true;
	}
	public boolean isEnabled()												//Transition.isEnabled
	{
		return Enabled;
	}
	/**
	 * Moves this centre only when selected, but always passes the move to both arc lists, so
	 * selected arcs move even when the transition does not; returns whether this transition moved.
	 */
	boolean moveSelected(int dx,int dy)
	{
		if (selected)
		{
			x=x+dx;
			y=y+dy;
		}
		if (ArcsIn!=null)
			ArcsIn.moveSelected(dx,dy);
		if (ArcsOut!=null)
			ArcsOut.moveSelected(dx,dy);
		
		return selected;
	}
	/**
	 * Draws the selection halo, then the arcs, then the body and the name. The body is filled
	 * black when immediate and white when timed; when Animating and enabled it is orange or green
	 * instead. The fill is inset one pixel inside the outline, and the outline is cyan for an
	 * interaction point.
	 */
	void paint(Draw draw)
	{
		Graphics g=draw.g;
		int tx=(int)(x*draw.scale);
		int ty=(int)(y*draw.scale);
		if (selected)
		{
			g.setColor(PetriUnit.selectedColor);
			if (Orientation) 
				g.fillRect(tx-five-two,ty-ten-two,ten+four+1,twenty+four+1);
			else  
				g.fillRect(tx-ten-two,ty-five-two,twenty+four+1,ten+four+1);
		}
		g.setColor(Color.black);
		if (ArcsIn!=null)
			ArcsIn.paint(draw);
		if (ArcsOut!=null)
			ArcsOut.paint(draw);
		if ( Animating )
		{
			if (!isEnabled())
			{
				if (Type)
				 	g.setColor(Color.black);
				else
					g.setColor(Color.white);
			}
			else
			{
				if (Type)
					g.setColor(Color.orange);
				else
					g.setColor(Color.green);
			}
		}
		else
		{
			if (Type)
				g.setColor(Color.black);
			else
				g.setColor(Color.white);
		}
		
		if (Orientation) 
		{

				g.fillRect(tx-five+1,ty-ten+1,ten-1,twenty-1);
			if( iPs )
				g.setColor(Color.cyan);
			else
				g.setColor(Color.black);
			g.drawRect(tx-five,ty-ten,ten,twenty);
		}
		else 
		{
			
				g.fillRect(tx-ten+1,ty-five+1,twenty-1,ten-1);
			if( iPs )
				g.setColor(Color.cyan);
			else
				g.setColor(Color.black);
			g.drawRect(tx-ten,ty-five,twenty,ten);
		}
		g.setColor(Color.black);
		paintName(draw);
	}
	/**
	 * Draws the same shape filled red with a black outline, with no halo, arcs or flag colouring;
	 * paint3 does the same in yellow.
	 */
	void paint2(Draw draw)
	{
		Graphics g=draw.g;
		int tx=(int)(x*draw.scale);
		int ty=(int)(y*draw.scale);
		g.setColor(Color.red);
		if (Orientation) 
		{

			g.fillRect(tx-five+1,ty-ten+1,ten-1,twenty-1);
			g.setColor(Color.black);
			g.drawRect(tx-five,ty-ten,ten,twenty);
		}
		else
		{

			g.fillRect(tx-ten+1,ty-five+1,twenty-1,ten-1);
			g.setColor(Color.black);
			g.drawRect(tx-ten,ty-five,twenty,ten);
		}
		paintName(draw);
	}
	void paint3(Draw draw)
	{
		Graphics g=draw.g;
		int tx=(int)(x*draw.scale);
		int ty=(int)(y*draw.scale);
		g.setColor(Color.yellow);
		if (Orientation) 
		{

			g.fillRect(tx-five+1,ty-ten+1,ten-1,twenty-1);
			g.setColor(Color.black);
			g.drawRect(tx-five,ty-ten,ten,twenty);
		}
		else
		{
			
			g.fillRect(tx-ten+1,ty-five+1,twenty-1,ten-1);
			g.setColor(Color.black);
			g.drawRect(tx-ten,ty-five,twenty,ten);
		}
		paintName(draw);
	}
	void print()
	{
	}
	/**
	 * Like setBound, but it first resets each arc's handle and recomputes that arc's bound, so the
	 * union uses fresh arc bounds rather than whatever the arcs already hold.
	 */
	void resetBound()
	{
		if (Orientation) 
		{
			bound.setSize(11,21);
			bound.setLocation(x-5,y-10);	
			bound.add(x-5,y-10);
			bound.add(x+6,y+11);
		}
		else 
		{
			bound.setSize(21,11);
			bound.setLocation(x-10,y-5);	
			bound.add(x-10,y-5);
			bound.add(x+11,y+6);
		}
		boundLabel();
		Arc a=null;
		for (PetriUnitList ip=ArcsIn;ip!=null;ip=ip.next)
		{	
			a=(Arc)ip.p;
			a.resetHandle(); //done to place the handles in a nice place
			ip.p.setBound();		
			bound.add(ip.p.bound);
		}
		for (PetriUnitList ip=ArcsOut;ip!=null;ip=ip.next)
		{
			a=(Arc)ip.p;
			a.resetHandle(); //done to place the handles in a nice place
			ip.p.setBound();
			bound.add(ip.p.bound);
		}
	}
	
	
	
	void setBound()
	{
		if (Orientation) 
		{
			// The box is one larger than the hit area of in, so a vertical one spans x-5 to x+6
			// and y-10 to y+11.
			bound.setSize(11,21);
			bound.setLocation(x-5,y-10);	
			bound.add(x-5,y-10);
			bound.add(x+6,y+11);
		}
		else 
		{
			bound.setSize(21,11);
			bound.setLocation(x-10,y-5);	
			bound.add(x-10,y-5);
			bound.add(x+11,y+6);
		}
		// Adds the label's area, then the current bound of every arc.
		boundLabel();
		for (PetriUnitList ip=ArcsIn;ip!=null;ip=ip.next)
			bound.add(ip.p.bound);
		for (PetriUnitList ip=ArcsOut;ip!=null;ip=ip.next)
			bound.add(ip.p.bound);
	}
	/**
	 * Starts enabled and clears Enabled at the first input arc that cannot fire from its place, or
	 * output arc that cannot fire to its place, returning at once. With no arcs it stays enabled.
	 */
	public void setEnabled()												//Transition.setEnabled
	{
			Enabled=true;
			PetriUnitList aptr=ArcsIn;
			while (aptr!=null)
			{
				Arc a=(Arc)aptr.p; 
				if (a.canFireFrom()==false)
				{
					Enabled=false;
					return;
				}
				aptr=aptr.next;
			}
			aptr=ArcsOut;
			while (aptr!=null)
			{
				Arc a=(Arc)aptr.p; 
				if (a.canFireTo()==false)
				{
					Enabled=false;
					return;
				}
				aptr=aptr.next;
			}
	}
	/**
	 * Sets this transition and every arc to flg whatever their position.
	 */
	public void setSelect(boolean flg)
	{
		selected=flg;
		if (ArcsIn!=null)
			ArcsIn.setSelect(flg);
		if (ArcsOut!=null)
			ArcsOut.setSelect(flg);
		return;
	}
	/**
	 * Only this centre point decides the transition's own selection; the arcs test r themselves.
	 */
	public void setSelect(boolean flg,Rectangle r)
	{
		if (r.contains(x,y)) 
			selected=flg;
		if (ArcsIn!=null)
			ArcsIn.setSelect(flg,r);
		if (ArcsOut!=null)
			ArcsOut.setSelect(flg,r);
		return;
	}
	public void toggleSelect(Rectangle r)
	{
		if (r.contains(x,y)) 	
			selected=!selected;
		
		if (ArcsIn!=null)
			ArcsIn.toggleSelect(r);
		if (ArcsOut!=null)
			ArcsOut.toggleSelect(r);
		return;
	}
	////////////////////////////////////////////////////PetriUnit
	public void unFire()
	{
			PetriUnitList aptr=ArcsIn;
			while (aptr!=null)
			{
				((Arc)aptr.p).unFireFrom();
				aptr=aptr.next;
			}
			aptr=ArcsOut;
			while (aptr!=null)
			{
				((Arc)aptr.p).unFireTo();
				aptr=aptr.next;
			}
		
	}
	/**
	 * X coordinate where a ray from the centre with direction (fx,fy) leaves the box, using the
	 * inherited scale. E.g. vertical with fx=2, fy=10: neither side test holds, so it exits the
	 * bottom edge at x + 10*2/10 = x+2. When fy is 0, one of the side tests always holds, so the
	 * division is never reached with zero.
	 */
	int xEdge(int fx, int fy)
	{
		int adx= Math.abs(fy);
		if (Orientation) 
		{
			
			if (2.5*fx >=adx) return ((int)(x*scale+five));
			else if (-2.5*fx >=adx) return ((int)(x*scale-five));
			else return ((int)((x*scale)+(ten*fx/adx)));
		}
		else
			{
				
				if (fx >=2*adx) return ((int)(x*scale+ten));
				else if (-fx >=2*adx) return ((int)(x*scale-ten));
				else return ((int)((x*scale)+(five*fx/adx)));
			
			}
	}
	/**
	 * Y counterpart of xEdge. E.g. horizontal with fx=20, fy=4: neither test holds, so it exits a
	 * side at y + 10*4/20 = y+2. When fx is 0, a first or second test always holds, so adx is
	 * never zero in the division.
	 */
	int yEdge(int fx, int fy)
	{
		
		int adx= Math.abs(fx); 
		if (Orientation) 
		{
			 
	
			if (2*adx <= fy) return ((int)(y*scale+ten));
			else if (-2*adx >= fy) return ((int)(y*scale-ten));
			else return ((int)((y*scale)+(five*fy/adx)));
		}
		else
		{
			if (adx <=2.5*fy) return ((int)(y*scale+five));
			else if (-adx >=2.5*fy) return ((int)(y*scale-five));
			else
			{
				return ((int)((y*scale)+(ten*fy/adx)));
			}
		}
	}
}
