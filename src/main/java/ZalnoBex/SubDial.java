/*
 * Runs a modal dialog for picking an interaction-point unit inside a subnet, either on the source
 * side (doFrom) or on the destination side (doTo) of a link between From and To. Each entry method
 * fills two lists from the current subnet's Petri net: its interaction-point places and
 * transitions, filtered by the other end's type, and its child subnets. It then shows the dialog,
 * which blocks until it is disposed. Mouse listeners on the lists drive navigation, and the Up
 * button climbs through Parent links or returns to firstClicked. From, To, stlist and subnetlist
 * are shared state that the listeners and backbutAction read and replace.
 */
package ZalnoBex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SubDial {
	Petri p;
	/**
	 * firstClicked is the subnet that doFrom or doTo opened on; it is the fallback for Up once the
	 * current node has no Parent.
	 */
	PetriUnit firstClicked = null, From, To;
	Subnet SubnetFrom = null, SubnetTo = null;
	
	JDialog subinf;
	JList units, osubs;
	JLabel flab;
	String[] stlist, subnetlist;
	JPanel bottomdown;
	Units myunits;
	Osubsf myosubs;
	JButton backbut, cancelbut;
	/**
	 * Set only by Cancel, so after the modal show() returns a caller can tell a cancel apart from
	 * a normal close.
	 */
	boolean canceled = false;
	
	public SubDial(Petri petri, PetriUnit from, PetriUnit to){
		this.p = petri;
		this.From = from;
		this.To = to;
		
		// The dialog is modal and owned by DFrame.MyFrame, so show() in doFrom/doTo does not
		// return until it is disposed.
		subinf = new JDialog(DFrame.MyFrame, "Subnet From: ", true);
		JPanel top = new JPanel(new BorderLayout());
		JPanel down = new JPanel(new BorderLayout());
		bottomdown = new JPanel(new BorderLayout());
		JPanel menudown = new JPanel(new BorderLayout());
		flab = new JLabel();
		flab.setFont(new Font("Helvetica", Font.BOLD, 16));
		flab.setForeground(Color.blue);
		JLabel subipslab = new JLabel("Subnet IPs:");
		units = new JList();
		units.setToolTipText("Double-Click the an entry to select an unit");
		JLabel subsublab = new JLabel("Sub-Subnets:");
		osubs = new JList();
		osubs.setToolTipText("Double-Click an entry to choose units within that subnet");
		JScrollPane psp = new JScrollPane(units);
		// The constructor installs the source-side listeners; doTo removes them and attaches the
		// destination-side ones instead.
		myunits = new Units(this);
		units.addMouseListener(myunits);
		units.setPreferredSize(new Dimension(200, 100));
		JScrollPane osp = new JScrollPane(osubs);
		myosubs = new Osubsf(this);
		osubs.addMouseListener(myosubs);
		osubs.setPreferredSize(new Dimension(200, 100));
		backbut = new JButton();
		cancelbut = new JButton();
		
		backbut.setText("<< Up <<");
		backbut.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				backbutAction(evt);
			}
		});
		// "FROM" is the default; doTo switches it to "TO", and backbutAction branches on this
		// command to decide whether From or To moves up.
		backbut.setActionCommand("FROM");
		cancelbut.setText("Cancel");
		cancelbut.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				cancelbutAction(evt);
			}
		});
		
		top.add(flab, BorderLayout.NORTH);
		down.add(subipslab, BorderLayout.NORTH);
		down.add(psp, BorderLayout.CENTER);
		bottomdown.add(subsublab, BorderLayout.NORTH);
		bottomdown.add(osp, BorderLayout.CENTER);
		menudown.setLayout(new GridLayout(1, 2));
		menudown.add(down);
		menudown.add(bottomdown);
		
		JPanel bottom = new JPanel(new GridLayout(1, 2));
		bottom.add(backbut);
		bottom.add(cancelbut);

		subinf.getContentPane().add(bottom, BorderLayout.SOUTH);
		subinf.getContentPane().add(top, BorderLayout.NORTH);
		subinf.getContentPane().add(menudown, BorderLayout.CENTER);
		subinf.pack();		
		// Centres the dialog over the frame, e.g. frame at x=100 with width 800 and dialog width
		// 400 gives x = 100+400-200 = 300; y is computed the same way.
		subinf.setLocation(DFrame.MyFrame.getLocation().x+DFrame.MyFrame.getBounds().width/2-subinf.getBounds().width/2, DFrame.MyFrame.getLocation().y+DFrame.MyFrame.getBounds().height/2-subinf.getBounds().height/2);
	}
	
	/**
	 * Moves the side named by the action command one level up and rebuilds both lists for the new
	 * subnet. Child subnets are listed first, then interaction-point places and transitions, so
	 * stlist and subnetlist always match the node now in From or To.
	 */
	public void backbutAction(ActionEvent evt){
		int k, rs, ru;
		PetriUnitList l2, l3;
		Vector entries;
		String cmd = evt.getActionCommand();
		if(cmd == "FROM"){
			// With no parent the top of the hierarchy is reached, so the else branch reloads
			// firstClicked instead of climbing further.
			if(From.Parent != null){
				From = From.Parent;
				flab.setText("Source Subnet: "+From.name);
				l2 = ((Subnet) From).getPetri().Subnets;
				entries = new Vector(); rs = 0;
				while(l2 != null){
					entries.addElement(l2.p);
					l2 = l2.next;
					rs++;
				}
				subnetlist = new String[rs];
				for(k = 0; k < rs; k++)
					subnetlist[k] = new String(((Subnet) entries.elementAt(k)).name);
				osubs.setListData(subnetlist);
				l2 = ((Subnet) From).getPetri().Places;
				entries = new Vector();
				ru = 0;
				// Places are listed only when the other end's type is 3 or 4 (4 is what
				// Subnet.getType returns), and transitions only for 2 or 4, so a Subnet end admits
				// both.
				if(To.getType() == 3 || To.getType() == 4){
					while(l2 != null){
						if(l2.p.isiPs()){
							entries.addElement(l2.p);
							ru++;
						}
						l2 = l2.next;
					}
				}
				l3 = ((Subnet) From).getPetri().Transitions;
				if(To.getType() == 2 || To.getType() == 4){
					while(l3 != null){
						if(l3.p.isiPs()){
							entries.addElement(l3.p);
							ru++;
						}
						l3 = l3.next;
					}
				}
				// Places are added before transitions, so the indexes of stlist follow the order
				// in entries.
				stlist = new String[ru];
				for(k = 0; k < ru; k++)
					stlist[k] = new String(((PetriUnit) entries.elementAt(k)).name);
				units.setListData(stlist);
				units.repaint();
				osubs.repaint();
			} else {
				// From is cast to Subnet below, so firstClicked must be a Subnet here; doFrom
				// assigns it from From before the first Up is possible.
				From = firstClicked;
				flab.setText("Source Subnet: "+From.name);
				l2 = ((Subnet) From).getPetri().Subnets;
				entries = new Vector(); rs = 0;
				while(l2 != null){
					entries.addElement(l2.p);
					l2 = l2.next;
					rs++;
				}
				subnetlist = new String[rs];
				for(k = 0; k < rs; k++)
					subnetlist[k] = new String(((Subnet) entries.elementAt(k)).name);
				osubs.setListData(subnetlist);
				l2 = ((Subnet) From).getPetri().Places;
				entries = new Vector();
				ru = 0;
				if(To.getType() == 3 || To.getType() == 4){
					while(l2 != null){
						if(l2.p.isiPs()){
							entries.addElement(l2.p);
							ru++;
						}
						l2 = l2.next;
					}
				}
				l3 = ((Subnet) From).getPetri().Transitions;
				if(To.getType() == 2 || To.getType() == 4){
					while(l3 != null){
						if(l3.p.isiPs()){
							entries.addElement(l3.p);
							ru++;
						}
						l3 = l3.next;
					}
				}
				stlist = new String[ru];
				for(k = 0; k < ru; k++)
					stlist[k] = new String(((PetriUnit) entries.elementAt(k)).name);
				units.setListData(stlist);
				units.repaint();
				osubs.repaint();
			}
		} else {
			if(To.Parent != null){
				To = To.Parent;
				flab.setText("Dest. Subnet: "+To.name);
				l2 = ((Subnet) To).getPetri().Subnets;
				entries = new Vector(); rs = 0;
				while(l2 != null){
					entries.addElement(l2.p);
					l2 = l2.next;
					rs++;
				}
				subnetlist = new String[rs];
				for(k = 0; k < rs; k++)
					subnetlist[k] = new String(((Subnet) entries.elementAt(k)).name);
				osubs.setListData(subnetlist);
				l2 = ((Subnet) To).getPetri().Places;
				entries = new Vector();
				ru = 0;
				if(From.getType() == 3 || From.getType() == 4){
					while(l2 != null){
						if(l2.p.isiPs()){
							entries.addElement(l2.p);
							ru++;
						}
						l2 = l2.next;
					}
				}
				l3 = ((Subnet) To).getPetri().Transitions;
				if(From.getType() == 2 || From.getType() == 4){
					while(l3 != null){
						if(l3.p.isiPs()){
							entries.addElement(l3.p);
							ru++;
						}
						l3 = l3.next;
					}
				}
				stlist = new String[ru];
				for(k = 0; k < ru; k++)
					stlist[k] = new String(((PetriUnit) entries.elementAt(k)).name);
				units.setListData(stlist);
				units.repaint();
				osubs.repaint();
			} else {
				To = firstClicked;
				flab.setText("Dest. Subnet: "+To.name);
				l2 = ((Subnet) To).getPetri().Subnets;
				entries = new Vector(); rs = 0;
				while(l2 != null){
					entries.addElement(l2.p);
					l2 = l2.next;
					rs++;
				}
				subnetlist = new String[rs];
				for(k = 0; k < rs; k++)
					subnetlist[k] = new String(((Subnet) entries.elementAt(k)).name);
				osubs.setListData(subnetlist);
				l2 = ((Subnet) To).getPetri().Places;
				entries = new Vector();
				ru = 0;
				if(From.getType() == 3 || From.getType() == 4){
					while(l2 != null){
						if(l2.p.isiPs()){
							entries.addElement(l2.p);
							ru++;
						}
						l2 = l2.next;
					}
				}
				l3 = ((Subnet) To).getPetri().Transitions;
				if(From.getType() == 2 || From.getType() == 4){
					while(l3 != null){
						if(l3.p.isiPs()){
							entries.addElement(l3.p);
							ru++;
						}
						l3 = l3.next;
					}
				}
				stlist = new String[ru];
				for(k = 0; k < ru; k++)
					stlist[k] = new String(((PetriUnit) entries.elementAt(k)).name);
				units.setListData(stlist);
				units.repaint();
				osubs.repaint();
			}
		}
	}
	
	public void cancelbutAction(ActionEvent evt){
		// Only flags and disposes; From and To keep whatever subnet the user had navigated to.
		canceled = true;
		subinf.dispose();
	}

	/**
	 * Starts the source-side selection: records From as firstClicked, lists its interaction points
	 * and child subnets, and sets Up to act on From. From must be a Subnet, and To's type decides
	 * which kinds of unit appear.
	 */
	public void doFrom(){
		int k, rs;
		PetriUnitList l1, l2;
		
		flab.setText("Source Subnet: "+From.name);
		firstClicked = From;
		l1 = ((Subnet) From).getPetri().Places;
		Vector entries = new Vector();
		int ru = 0;
		if(To.getType() == 3 || To.getType() == 4){
			while(l1 != null){
				if(l1.p.isiPs()){
					entries.addElement(l1.p);
					ru++;
				}
				l1 = l1.next;
			}
		}
		l1 = ((Subnet) From).getPetri().Transitions;
		if(To.getType() == 2 || To.getType() == 4){
			while(l1 != null){
				if(l1.p.isiPs()){
					entries.addElement(l1.p);
					ru++;
				}
				l1 = l1.next;
			}
		}
		// stlist is built in the same order as entries (places, then transitions), so a list index
		// maps back to entries by position.
		stlist = new String[ru];
		for(k = 0; k < ru; k++)
			stlist[k] = new String(((PetriUnit) entries.elementAt(k)).name);
		units.setListData(stlist);
		// Every child subnet is listed, with no interaction-point filter, because these entries
		// are for descending further.
		l2 = ((Subnet) From).getPetri().Subnets;
		entries = new Vector();
		rs = 0;
		while(l2 != null){
			entries.addElement(l2.p);
			l2 = l2.next;
			rs++;
		}
		subnetlist = new String[rs];
		for(k = 0; k < rs; k++)
			subnetlist[k] = new String(((Subnet) entries.elementAt(k)).name);
		osubs.setListData(subnetlist);
		backbut.setActionCommand("FROM");
		// Blocks here until Cancel or a listener disposes the dialog.
		subinf.show();
	}

	/**
	 * Destination counterpart of doFrom: To must be a Subnet, and From's type filters the units.
	 */
	public void doTo(){
		int k;
		PetriUnitList l1;
		flab.setText("Dest. Subnet: "+To.name);
		firstClicked = To;
		l1 = ((Subnet) To).getPetri().Places;
		Vector entries = new Vector();
		int ru = 0;
		if(From.getType() == 3 || From.getType() == 4){
			while(l1 != null){
				if(l1.p.isiPs()){
					entries.addElement(l1.p);
					ru++;
				}
				l1 = l1.next;
			}
		}
		l1 = ((Subnet) To).getPetri().Transitions;
		if(From.getType() == 2 || From.getType() == 4){
			while(l1 != null){
				if(l1.p.isiPs()){
					entries.addElement(l1.p);
					ru++;
				}
				l1 = l1.next;
			}
		}
		stlist = new String[ru];
		for(k = 0; k < ru; k++)
			stlist[k] = new String(((PetriUnit) entries.elementAt(k)).name);
		units.setListData(stlist);
		l1 = ((Subnet) To).getPetri().Subnets;
		entries = new Vector();
		int rs = 0;
		while(l1 != null){
			entries.addElement(l1.p);
			l1 = l1.next;
			rs++;
		}
		subnetlist = new String[rs];
		for(k = 0; k < rs; k++)
			subnetlist[k] = new String(((Subnet) entries.elementAt(k)).name);
		osubs.setListData(subnetlist);
		osubs.repaint();
		units.repaint();
		// Swaps out the source-side listeners installed by the constructor so that double-clicks
		// act on the destination side.
		osubs.removeMouseListener(this.myosubs);
		units.removeMouseListener(this.myunits);
		Osubst mysubt = new Osubst(this);
		Unitst mylowunit = new Unitst(this);
		osubs.addMouseListener(mysubt);
		units.addMouseListener(mylowunit);
		// Makes Up climb To instead of From.
		backbut.setActionCommand("TO");
		subinf.show();
	}
	
}
