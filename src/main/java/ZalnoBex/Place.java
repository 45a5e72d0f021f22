/*
 * Models one Petri-net place: it holds a current and an initial token count, an optional capacity
 * in limit where -1 means no limit, an interaction flag, and a newest-first list of attached arcs.
 * dialog builds a modal form whose OK button, or Enter in any text field, runs PDOKButtonAction,
 * which writes the entered values back and repaints. paint draws the circle with up to five token
 * dots or a number. The bound rectangle is kept around the circle, and moveBound and resetBound
 * widen it by the attached arcs' bounds.
 */
package ZalnoBex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

// This stores and manipulates Places.

public class Place extends PetriUnit
{
	/**
	 * limit is -1 for an unlimited place; resetTokens copies initTokens back into tokens.
	 */
	public int tokens, initTokens, limit;
	/**
	 * Stays null until the first AddArc; each call prepends, so the newest arc comes first.
	 */
	PetriUnitList arcs;
	JDialog PDialog; // Place Dialog
	JTextField PDPText;
	JTextField PDPToksval;
	JTextField PDPCap;

	JCheckBox bndCheck;
	JCheckBox PDPipcheck; // Interactive Point Check

	/*
	 * Constructor
	 */
	public Place(int x, int y, String name, int initTokens, int limit, boolean iP, Subnet s)
	{
		set(x, y, name);
		this.initTokens = initTokens;
		tokens = initTokens;
		arcs   = null;
		this.limit = limit;
		Parent = s;
		setiPs(iP);
		labelPos = 1;
		// setBound reads x and y, so it must run after set has stored them.
		setBound();
	}

	public Place(int x, int y, String name, int initTokens, Subnet s)
	{
		set(x, y, name);
		this.initTokens = initTokens;
		tokens = initTokens;
		arcs   = null;
		Parent = s;
		setiPs(false);
		labelPos = 1;
		// This constructor always makes an unlimited, non-interactive place.
		limit = -1;
		setBound();
	}

	/*
	 * Add an Arc
	 */
	public void AddArc(Arc a)
	{
		// There is no duplicate check: adding the same arc twice lists it twice, and delete then
		// visits it twice.
		arcs = new PetriUnitList(a, arcs);
	}

	/*
	 * PD -> 'Place Dialog'
	 * Applies the values entered in the place dialog
	 */
	public void PDOKButtonAction(ActionEvent e)
	{
		try
		{
			// The name is stored before any number is parsed, so a bad token count keeps the new
			// name but changes nothing else; a bad capacity alone leaves tokens, initTokens and
			// the flag already updated.
			setName(PDPText.getText());
			Integer i = new Integer(PDPToksval.getText());
			// Negative counts become 0, and the count also becomes the initial count that
			// resetTokens returns to.
			if (i.intValue() < 0)
				i = new Integer(0);
			tokens = i;
			initTokens = tokens;
			iPs = PDPipcheck.isSelected();
			// Capacity ends as -1 when the field is empty, negative or the Limited box is cleared;
			// for example, a typed 5 with the box cleared still gives -1.
			if(!PDPCap.getText().equals(""))
				limit = new Integer(PDPCap.getText()).intValue();
			else
				limit =-1;
			if(limit<0)
				limit =-1;
			if(!bndCheck.isSelected())
				limit = -1;
			PDialog.dispose();
			DFrame.c.bound = bound; // The Canvas size
			DFrame.c.repaint();
		} 
		catch (NumberFormatException f)
		{
			// The error box opens at the place dialog's corner, and the place dialog stays open
			// for correction.
			JDialog myDialog =
				new JOptionPane("Invalid Number!", JOptionPane.ERROR_MESSAGE).createDialog(DFrame.MyFrame, "Error!");
			myDialog.setLocation(PDialog.getLocation().x, PDialog.getLocation().y);
			myDialog.show();
		}
	}

	/**
	 * Builds from p, not from this; the copy takes p's current tokens as its initial tokens and
	 * starts with no arcs.
	 */
	public Place copyPlace(Place p)
	{
		return new Place(p.x, p.y, p.name, p.tokens, p.limit, p.iPs, p.Parent);
	}
	
	public void deepCopy2() 
	{		
	}
	
	void delete()
	{
		PetriUnitList a;
		a = arcs;
		// Hands each attached arc to the delete method of that arc's t field.
		while (a != null)
		{
			((Arc) a.p).t.delete(a.p);
			a = a.next;
		}
	}

	/* PROC: dialog()
	 * PURPOSE: to bring up a dialog box for the place, and wait for user to make
	 *          changes and click OK.
	 * INPUTS:  Nothing.
	 * OUTPUTS: Nothing.
	 */
	public void dialog()
	{
		JPanel contentPane;
		JButton buttonOK = new JButton();
		JLabel PDLPText = new JLabel("Place Name:");
		JLabel PDLToks = new JLabel("Tokens:");
		JLabel PDLCap=new JLabel("Capacity:");
		contentPane = new JPanel();
		// The dialog is modal, so show at the end blocks until PDOKButtonAction disposes it.
		PDialog = new JDialog(DFrame.MyFrame, "Place Attributes", true);
		contentPane.setLayout(new GridLayout(4,2));
		PDPText = new JTextField();
		PDPToksval = new JTextField();
		PDPCap =new JTextField();
		PDPText.setText(name);
		PDPText.setColumns(10);
		Integer Toks = new Integer(tokens);
		PDPToksval.setText(Toks.toString());
		PDPToksval.setColumns(10);
		Integer Cap = new Integer(limit);
		PDPCap.setText(Cap.toString());
		PDPCap.setColumns(10);
		buttonOK.setText("OK");
		buttonOK.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PDOKButtonAction(e);
			}
		});
		PDPText.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PDOKButtonAction(e);
			}
		});
		PDPToksval.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PDOKButtonAction(e);
			}
		});
		PDPCap.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PDOKButtonAction(e);
			}
		});
		PDPipcheck = new JCheckBox("Interaction Pt.", iPs);
		PDPipcheck.setSelected(iPs);
		// A limit of -1 starts with the Limited box cleared and the capacity field blank and
		// disabled.
		bndCheck = new JCheckBox("Limited",limit!=-1);
		if (limit==-1) PDPCap.setEnabled(false);
		if (limit==-1) PDPCap.setText("");
	        bndCheck.addActionListener(new java.awt.event.ActionListener()
	        {
	        	public void actionPerformed(ActionEvent e)
	        	{
	        		// Flips the field's enabled state instead of reading the box, so the two stay
	        		// matched only because they start matched.
	        		PDPCap.setEnabled(!PDPCap.isEnabled());
	        		PDPCap.repaint();
	        	}
	        }
	        );	        

		PDialog.getContentPane().add(contentPane, BorderLayout.NORTH);
		contentPane.add(PDLPText);
		contentPane.add(PDPText);
		contentPane.add(PDLToks);
		contentPane.add(PDPToksval);
		contentPane.add(PDLCap);
		contentPane.add(PDPCap);
		contentPane.add(PDPipcheck);
		contentPane.add(bndCheck);
		PDialog.getContentPane().add(buttonOK, BorderLayout.SOUTH);
		PDialog.getContentPane().add(new TextPosition(this), BorderLayout.CENTER);

		PDialog.pack();
		// Centres the packed dialog over the main frame: frame origin plus half the frame size
		// minus half the dialog size.
		PDialog.setLocation(
			DFrame.MyFrame.getLocation().x
				+ DFrame.MyFrame.getBounds().width / 2
				- PDialog.getBounds().width / 2,
			DFrame.MyFrame.getLocation().y
				+ DFrame.MyFrame.getBounds().height / 2
				- PDialog.getBounds().height / 2);
		PDialog.show();
	}

	public int getType()
	{
		return 2;
	}

	boolean in(int mx, int my)
	{
		// The hit test uses unscaled coordinates and radius 10: a click 6 right and 8 down gives
		// 36+64=100, which counts as inside.
		if ((x - mx) * (x - mx) + (y - my) * (y - my) > 100)
			return false;
		return true;
	}

	Rectangle moveBound()
	{
		if (arcs != null)
			return bound.union(arcs.getBound());
		return bound;
	}

	void paint(Draw d)
	{
		int cx, cy, mcx, mcy, mx, my;
		String tokenText;
		Graphics g = d.g;

		cx = (int) (x * scale);
		cy = (int) (y * scale);

		// The ring of radius ten+two is drawn first, so the place circle drawn next covers its
		// centre and leaves only a rim.
		if (selected)
		{
			// Draws the selection circle around selected Places
			d.background = selectedColor;
			d.edge = selectedColor;
			d.circle(cx, cy, ten + two);
			d.edge = Color.black;
		}

		// Dot positions sit four units from the centre on each axis; counts 1 to 5 use fixed
		// layouts.
		mcy = cy + four;
		my = cy - four;
		mcx = cx + four;
		mx = cx - four;

		// Is Place an Interactive Place?
		if(iPs)
			d.edge = Color.cyan;
		else
			d.edge = Color.black;
		d.background = Color.white;
		d.circle(cx, cy, ten);

		d.edge = Color.black;
		g.setColor(Color.black);
		d.background = Color.black;

/*
		paint the tokens
*/
		switch (tokens)
		{
			case 0 :
				break;
			case 1 :
				d.circle(cx, cy, two);
				break;
			case 2 :
				d.circle(mcx, cy, two);
				d.circle(mx, cy, two);
				break;
			case 3 :
				d.circle(cx, my, two);
				d.circle(mcx, mcy, two);
				d.circle(mx, mcy, two);
				break;
			case 4 :
				d.circle(mcx, mcy, two);
				d.circle(mcx, my, two);
				d.circle(mx, mcy, two);
				d.circle(mx, my, two);
				break;
			case 5 :
				d.circle(mcx, mcy, two);
				d.circle(mcx, my, two);
				d.circle(mx, mcy, two);
				d.circle(mx, my, two);
				d.circle(cx, cy, two);
				break;
			default :
				int sy;

				// Above five tokens, and for negative counts, the count is drawn as text; with
				// printText off the method returns here, so the name is not drawn either.
				if (!d.printText)
					return;

				// 12 prints as "12", while 150 prints as "*".
				if (tokens < 100)
					tokenText = Integer.toString(tokens);
				else
					tokenText = "*";

				FontMetrics fontMetrics = g.getFontMetrics();
				// Shifting left by half the text width centres it; the baseline moves by a third
				// of the max descent minus max advance, or by half for the asterisk.
				cx -= fontMetrics.stringWidth(tokenText) / 2;
				int l = fontMetrics.getMaxAdvance();
				int a = fontMetrics.getMaxDescent();

				sy = cy - (a - l) / 3;
				if (tokens > 99)
					sy = cy - (a - l) / 2;

				// Draws the token count inside the place
				g.drawString(tokenText, cx, sy);
		}
		paintName(d);
	}
	
	void paint2(Draw d)
	{
		int cx, cy;

		d.background = Color.red;
		d.edge = Color.red;
		cx = (int) (x * scale);
		cy = (int) (y * scale);
		// paint then draws the normal place over this red circle, so only a red rim stays visible.
		d.circle(cx, cy, ten + two);
		d.edge = Color.black;
		paint(d);
	}

	/*
	 * Print token information on the console
	 */
	void print()
	{
		System.out.println(
			"Place "
				+ name
				+ " at ("
				+ x
				+ ","
				+ y
				+ ") with "
				+ tokens
				+ " tokens and "
				+ initTokens
				+ " initial tokens.");
	}

	/**
	 * Unlike moveBound, this first recomputes each arc's handle and bound, then grows this place's
	 * own bound to include them.
	 */
	void resetBound()
	{
		setBound();
		Arc a = null;
		PetriUnitList p = arcs;
		while (p != null)
		{
			a = (Arc) p.p;
			a.resetHandle();
			p.p.setBound();
			bound.add(p.p.bound);
			p = p.next;
		}
	}

	/*
	 * Resets the tokens to initTokens (initial number of tokens)
	 */
	public void resetTokens()
	{
		tokens = initTokens;
	}

	void setBound()
	{
		// Gives a 31 by 31 box from x-15 to x+16 around the unscaled centre, before boundLabel is
		// called.
		bound.setSize(31, 31);
		bound.setLocation(x - 15, y - 15);
		bound.add(x - 15, y - 15);
		bound.add(x + 16, y + 16);
		boundLabel();
	}

	int xEdge(int p2x, int p2y)
	{
		// The arguments act as a direction: the result is where it meets the circle of radius ten
		// around the scaled centre; for example, (0,5) gives angle pi/2, so x stays at the centre.
		double a = Math.atan2(p2y, p2x);
		return (int) (x * scale + ten * Math.cos(a));
	}

	int yEdge(int p2x, int p2y)
	{
		// With the same angle as xEdge, (0,5) returns the scaled centre y plus ten.
		double a = Math.atan2(p2y, p2x);
		return (int) (y * scale + ten * Math.sin(a));
	}

}
