/*
 * Paints a fixed-size legend entry: a 15-pixel square filled in the given colour, followed by its
 * label text.
 */
package ZalnoBex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class ColorPanel extends JComponent {
    String name;
    Color c;

    ColorPanel(Color cIn, String N) {
	c=cIn;
	name=N;
	setPreferredSize(new Dimension(150,25));
    }

    public void paint(Graphics g) {
	g.setColor(c);
	g.fillRect(5,4,15,15);
	g.drawString(name,5+35,16);
    }
}
