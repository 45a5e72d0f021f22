/*
 * Models a subnet: a Petri unit that holds a nested Petri net, either loaded from a file through
 * Export.importWam or built with a new Petri(this) by the second constructor. It draws as a
 * rectangle around (x, y), answers hit tests and arc edge points, and resizes its bounds,
 * refreshing arcs that touch it. Recursive walks over child subnets collect all transitions or
 * places and decide whether anything inside can fire. dialog() edits the name and lists
 * interaction points. Deep copying is split into three stages, each delegating to the inner Petri
 * net.
 */
package ZalnoBex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

class Subnet extends PetriUnit{
	private Petri petri;
	private String FileName;
	/**
	 * Cached result of the last isEnabled() call; paint uses it to choose a green or white fill.
	 */
	boolean enabled = false;
	
	/**
	 * One static rectangle shared by every Subnet and returned by moveBound.
	 */
	static Rectangle mBound = new Rectangle(0, 0, 10000, 10000) ;
		
	JDialog SDialog;
	JTextField SDPText;

	public void SDOKButtonAction( ActionEvent evt ){
		// Reached from both the OK button and Enter in the name field, so either one commits the
		// text as the new name.
		this.name = this.SDPText.getText();
		this.SDialog.dispose(); 
	}
	
	public Subnet copySubnet(Subnet s){
		// Uses the six-argument constructor, so the copy gets a new Petri(this) rather than
		// re-importing FileName.
		return new Subnet(s.x, s.y, s.name, s.FileName, s.Parent, true);
	}

	public PetriUnit deepCopy1(){
		try{
			// Exceptions during cloning or copying the inner net are printed and turned into a
			// null result.
			copy = (PetriUnit) clone();
			((Subnet) copy).petri.deepCopy1();
			return copy;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public void deepCopy2(){
		petri.deepCopy2();
	}

	public PetriUnit deepCopy3(){
		petri.deepCopy3();
		return this;
	}

	/**
	 * Loads the inner net from FName. If the file is not found, a message is printed and petri
	 * stays null, so later calls that dereference getPetri() would fail.
	 */
	Subnet(int ux, int uy, String s, String FName, Subnet parent){
		this.set(ux, uy, s);
		this.petri = null;
		this.FileName = FName;
		this.Parent = parent;
		this.setiPs(false);
		Export emp = new Export();
		try{
			this.petri = emp.importWam(this.FileName, this);
		}catch(FileNotFoundException e){
			System.out.println("Subnet file not found: "+this.FileName);
		}
		this.setBound();
	}
	
	Subnet(int ux, int uy, String s, String FName, Subnet parent, boolean d){
		this.set(ux, uy, s);
		this.petri = new Petri(this);
		this.FileName = FName;
		this.Parent = parent;
		this.setiPs(false);
		this.setBound();
	}
	
	public String getFileName(){
		return this.FileName;
	}
	
	public Petri getPetri(){
		return this.petri;
	}
	
	boolean in(int ux, int uy){
		// The hit box is x±20 by y±30, e.g. centre (100,100) accepts (115,125) but rejects
		// (121,100).
		if(ux < this.x-20)
			return false;
		if(uy < this.y-30)
			return false;
		if(ux > this.x+20)
			return false;
		if(uy > this.y+30)
			return false;
		return true;
	}
	
	public void setName(String s){
		this.name = s;
	}
	
	public void setFileName(String s){
		this.FileName = s;
	}
	
	public void setSubnet(int x, int y, String NewFName){
		this.set(x, y, NewFName);
	}
	
	public int getType(){
		return 4;
	}
	
	/**
	 * Appends this net's transitions, then recurses depth-first into each child subnet, threading
	 * the accumulated list through.
	 */
	public PetriUnitList getAllTransitions(PetriUnitList l){
		PetriUnitList tmplist = l;
		tmplist = PetriUnitList.insert(tmplist, this.petri.Transitions);
		PetriUnitList l1 = this.petri.Subnets;
		while(l1 != null){
			tmplist = ((Subnet) l1.p).getAllTransitions(tmplist);
			l1 = l1.next;
		}
		return tmplist;
	}
	
	public PetriUnitList getAllPlaces(PetriUnitList l){
		PetriUnitList tmplist = l;
		tmplist = PetriUnitList.insert(tmplist, this.petri.Places);
		PetriUnitList l1 = this.petri.Subnets;
		while(l1 != null){
			tmplist = ((Subnet) l1.p).getAllPlaces(tmplist);
			l1 = l1.next;
		}
		return tmplist;
	}
	
	int getCenterX(){
		return this.x;
	}
	int getCenterY(){
		return this.y;
	}
	
	public boolean isEnabled(){
		// This local shadows the field; the field is written separately before each return.
		boolean enabled = false;
		PetriUnitList l1 = this.petri.Transitions;
		// Refreshes each transition's enabled state and stops at the first enabled one, so later
		// transitions are not refreshed in that pass.
		while(l1 != null){
			((Transition) l1.p).setEnabled();
			if(((Transition) l1.p).isEnabled()){
				this.enabled = true;
				return true;
			}
			l1 = l1.next;
		}
		l1 = this.petri.Subnets;
		while(l1 != null){
			// A child subnet counts as enabled if any transition anywhere below it is.
			enabled = ((Subnet) l1.p).isEnabled();
			if(enabled){
				this.enabled = true;
				return enabled;
			}
			l1 = l1.next;
		}
		this.enabled = false;
		return enabled;
	}
	
	void paint(Draw dp){
		Graphics g = dp.g;
		int ux = (int) (this.x*dp.scale);
		int uy = (int) (this.y*dp.scale);
		if(this.selected){
			g.setColor(this.selectedColor);
			g.fillRect(ux-this.twenty-this.two, uy-3*this.ten-this.two, 2*this.twenty+this.four, 3*this.twenty+this.four);
		}
		if(this.enabled)
			g.setColor(Color.green);
		else
			g.setColor(Color.white);
		g.fillRect(ux-this.twenty+1, uy-3*this.ten+1, 2*this.twenty-1, 3*this.twenty-1);
		g.setColor(Color.black);
		g.drawRect(ux-this.twenty, uy-3*this.ten, 2*this.twenty, 3*this.twenty);
		this.paintName(dp);
	}

	/**
	 * Returns the x where a line leaving the centre in direction (incx, incy) meets the rectangle.
	 * The 3:2 tests compare the slope with the corner of a box whose half-width to half-height is
	 * 2:3. For example, incx=30 and incy=40 gives 90 >= 80, so the right edge is used.
	 */
	int xEdge(int incx, int incy){
		int abs_y = Math.abs(incy);
		if(3*incx >= 2*abs_y)
			return (int) (this.x*this.scale+this.twenty);
		if(-3*incx >= 2*abs_y)
			return (int) (this.x*this.scale-this.twenty);
		// This branch is reached only when |incy| exceeds 1.5*|incx|, so abs_y is never zero here.
		return (int) (this.x*this.scale+(3*this.ten*incx/abs_y));
	}
	
	/**
	 * Same slope test as xEdge for the top and bottom edges; the last branch needs 3*|incx| >
	 * 2*|incy|, so abs_x is nonzero.
	 */
	int yEdge(int incx, int incy){
		int abs_x = Math.abs(incx);
		if(3*abs_x <= 2*incy)
			return (int)(this.y*this.scale+this.ten+this.twenty);
		if(-3*abs_x >= 2*incy)
			return (int)(this.y*this.scale-this.ten-this.twenty);
		return (int)(this.y*this.scale+this.twenty*incy/abs_x);
	}
	
	Rectangle moveBound(){
		return this.mBound;
	}
	
	void setBound(){
		// 45 by 65 starting at (x-22, y-32) covers the x±20/y±30 box plus a small margin.
		this.bound.setSize(45, 65);
		this.bound.setLocation(this.x-22, this.y-32);
		this.boundLabel();
		return;
	}
	
	/* Reset the handles of arcs touching this subnet and refresh the bounds of all arcs */
	void resetBound(){
		this.setBound();
		// Without a current top-level net there are no arcs to update, so only this subnet's own
		// bound is reset.
		if(DFrame.p == null)
			return;
		PetriUnitList l1 = DFrame.p.ArcFromSubnet;
		while(l1 != null){
			// Handles are reset only on arcs attached to this subnet, but every arc visited gets
			// its bound recomputed.
			if(((Arc) l1.p).from == this || ((Arc) l1.p).to == this)
				((Arc) l1.p).resetHandle();
			l1.p.setBound();
			l1 = l1.next;
		}
		l1 = DFrame.p.Transitions;
		while(l1 != null){
			PetriUnitList l2 = ((Transition) l1.p).ArcsIn;
			while(l2 != null){
				if(((Arc) l2.p).from == this || ((Arc) l2.p).to == this)
					((Arc) l2.p).resetHandle();
				l2.p.setBound();
				l2 = l2.next;
			}
			l2 = ((Transition) l1.p).ArcsOut;
			while(l2 != null){
				if(((Arc) l2.p).from == this || ((Arc) l2.p).to == this)
					((Arc) l2.p).resetHandle();
				l2.p.setBound();
				l2 = l2.next;
			}
			l1 = l1.next;
		}
	}
	/**
	 * Builds and shows a modal attributes dialog. It has the editable name, a TextPosition panel,
	 * and a read-only list of interaction points; only the name is written back, through
	 * SDOKButtonAction.
	 */
	public void dialog(){
		this.SDialog = new JDialog(DFrame.MyFrame, "Subnet Attributes", true);
		
		/* Name of Subnet (text box) "Subnet Name:" */
		JPanel lpanel = new JPanel();
		lpanel.setLayout(new GridLayout(0, 1));
			JButton SDOKButton = new JButton();
			JLabel SDLPName = new JLabel("Subnet Name:");
		
			this.SDPText = new JTextField(this.name);
			this.SDPText.setPreferredSize(new Dimension(20, 20));
			this.SDPText.setColumns(10);
			
			/* List of interaction points of Subnet "Interaction Points:" */
			PetriUnitList l1 = this.getPetri().Places;
			Vector ipUnits = new Vector();	
			int ri = 0;
			while(l1 != null){
				if(l1.p.isiPs()){
					ipUnits.addElement(l1.p);
					ri++;
				}
				l1 = l1.next;
			}
			l1 = this.getPetri().Transitions;
			while(l1 != null){
				if(l1.p.isiPs()){
				ipUnits.addElement(l1.p);
				ri++;
				}
				l1 = l1.next;
			}
			// Unlike SubDial, this list also includes child subnets flagged as interaction points.
			l1 = this.getPetri().Subnets;
			while(l1 != null){
				if(l1.p.isiPs()){
				ipUnits.addElement(l1.p);
				ri++;
				}
				l1 = l1.next;
			}
			String[] stlist = new String[ri];
			int ti;
			for(ti = 0; ti < ri; ti++){
				stlist[ti] = new String(((PetriUnit) ipUnits.elementAt(ti)).name);
			}
	
			JList units = new JList(stlist);
			JScrollPane psp = new JScrollPane(units);
			units.setPreferredSize(new Dimension(150, 200));
				
			SDOKButton.setText("OK");
			SDOKButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					SDOKButtonAction(evt);
				}
			});
			
			SDPText.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					SDOKButtonAction(evt);
				}
			});
			
			lpanel.add(SDLPName);
			lpanel.add(SDPText);
				
			JPanel lpanel_east = new JPanel();
			lpanel_east.setLayout(new BorderLayout());
				lpanel_east.add(new JLabel("  Interaction Points:"), BorderLayout.NORTH);
				lpanel_east.add(psp, BorderLayout.CENTER);	
				lpanel_east.add(new JLabel("  "), BorderLayout.WEST);

			JPanel mainpanel = new JPanel();
			mainpanel.setLayout(new BorderLayout());
			mainpanel.add(lpanel, BorderLayout.NORTH);
			mainpanel.add(new TextPosition(this), BorderLayout.CENTER);
			this.SDialog.getContentPane().add(mainpanel, BorderLayout.WEST);
			this.SDialog.getContentPane().add(SDOKButton, BorderLayout.SOUTH);
			this.SDialog.getContentPane().add(lpanel_east, BorderLayout.EAST);
			this.SDialog.pack();
			this.SDialog.setLocation(DFrame.MyFrame.getLocation().x+DFrame.MyFrame.getBounds().width/2-this.SDialog.getBounds().width/2, DFrame.MyFrame.getLocation().y+DFrame.MyFrame.getBounds().height/2-this.SDialog.getBounds().height/2);
			this.SDialog.show();
	}
}
