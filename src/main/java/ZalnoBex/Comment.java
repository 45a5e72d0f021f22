/*
 * Holds a free-text label placed on the drawing at a point, with a modal dialog for editing its
 * text. The bounding rectangle from setBound is kept in unscaled coordinates. It serves hit
 * testing (in) and rubber-band selection (toggleSelect). paint multiplies that rectangle by the
 * scale factor only when it draws the selection highlight.
 */
package ZalnoBex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

class Comment extends PetriUnit {

    JTextField CommText;
    JDialog CDialog;

    Comment(int x0, int y0, String n) {
	x=x0;
	y=y0;
	name=n;
    }

    /**
     * Builds a new label from the argument's position and text only; the receiver's own fields are
     * not used.
     */
    public Comment copyComment(Comment c) {
	Comment cc;

	cc = new Comment(c.x,c.y,c.name);

	return(cc);
    }

    public void deepCopy2() {}

    /**
     * Modal editor: pressing Enter in the text field and clicking Set Text both go through
     * setButtonAction, while Cancel closes the dialog and leaves the name unchanged.
     */
    public void dialog() {
        CDialog = new JDialog(DFrame.MyFrame,"Comments",true);

	CommText = new JTextField(20);
	CommText.setText(name);

        JButton SetText=new JButton("Set Text");
        JButton Cancel=new JButton("Cancel");
        Cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CDialog.dispose();
            }
        });
	CommText.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setButtonAction(e);
            }
        });
	SetText.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setButtonAction(e);
            }
        });

        GridBagLayout gbLayout = new GridBagLayout();
        GridBagExtra gbExtra = new GridBagExtra();
        CDialog.getContentPane().setLayout(gbLayout);
        gbExtra.addGridBagComponent(CDialog.getContentPane(),CommText,gbLayout,0.0,0.0,
                0, 1, -1, -1,
                0, 10, new Insets(0,0,0,0));
        gbExtra.addGridBagComponent(CDialog.getContentPane(),SetText,gbLayout,0.0,0.0, -1,
                1, -1, -1, 0, 10, new Insets(5,20,0,0));
        gbExtra.addGridBagComponent(CDialog.getContentPane(),Cancel,gbLayout,0.0,0.0, 0,
                1, -1, -1, 0, 10, new Insets(5,0,0,0));

        // Centres on the main frame, sized first so the offset uses the dialog's own size.
        CDialog.setSize(250,80);
        CDialog.setLocation(DFrame.MyFrame.getLocation().x + DFrame.MyFrame.getBounds().width/2 -
			    CDialog.getBounds().width/2,
			    DFrame.MyFrame.getLocation().y + DFrame.MyFrame.getBounds().height/2 -
			    CDialog.getBounds().height/2);
	// Because the dialog is modal, this call blocks until one of the listeners disposes it.
	CDialog.show();
    }

    boolean in(int x1, int y1) {
	return(bound.contains(x1,y1));
    }

    /**
     * The highlight is filled before the text is drawn, so the black text stays visible on top of
     * it.
     */
    public void paint(Draw d) {

	Graphics g = d.g;
	int x1 = (int)((double)x*scale);
	int y1 = (int)((double)y*scale);

	if(selected) {
	    g.setColor(selectedColor);
	    g.fillRect((int)(bound.x*scale),(int)(bound.y*scale),(int)(bound.width*scale),(int)(bound.height*scale));
	}

	g.setColor(Color.black);
	g.drawString(name,x1,y1);

    }

    void resetBound() { setBound(); }

    /**
     * drawString places y on the text baseline, so the box starts ascent pixels higher; with width
     * 40, ascent 12 and descent 3 it becomes 41 by 16 at (x, y-12).
     */
    void setBound() {

	int w = boundFontMetrics.stringWidth(name);
	int ascent = boundFontMetrics.getMaxAscent();
	int descent = boundFontMetrics.getMaxDescent();
	bound.setSize(w+1,ascent+descent+1);

	bound.setLocation(x,y-ascent);

    }

    public void setButtonAction(ActionEvent e) {
	name=CommText.getText();
	CDialog.dispose();
    }

    /**
     * Each call flips the state, so a rectangle that catches an already selected label deselects
     * it.
     */
    public void toggleSelect(Rectangle r) {
	if(r.intersects(bound)) {
	    selected = !selected;
	}
    }

}
