/*
 * Wraps the filling of a GridBagConstraints so that a component can be added with its layout
 * settings in a single call.
 */
package ZalnoBex;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

/** Adds a component to a GridBagLayout container with its constraints given in one call. */
class GridBagExtra
{
	void addGridBagComponent(Container c, JComponent comp, GridBagLayout gbl, double weightx, double weighty,
		int gridwidth, int gridheight, int gridx, int gridy, int fill, int anchor, Insets insets)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.insets = insets;
		// The constraints are registered on the layout before the component is added to the
		// container.
		gbl.setConstraints(comp, gbc);
		c.add(comp);
	}
}
