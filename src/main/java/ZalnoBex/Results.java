package ZalnoBex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The steady-state results Steady.parseResults wrote for a net, one tab per section, and the net
 * with the transitions whose throughput is above a threshold drawn in yellow.
 */
class Results extends JFrame
{
	Petri P;

	Results(Petri p)
	{
		super("ZalnoBex : Steady state results");
		P = p;
	}

	void showPerformanceResults()
	{
		// The name parseResults gave the file: "net.bim" gives "net.res.steady".
		String fName = P.getFileName();
		if (fName.endsWith(".bim"))
			fName = fName.substring(0, fName.length() - 4) + ".res";
		fName += ".steady";
		String throughput = Steady.getThroughput(fName);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Mean tokens", new JScrollPane(new JTextArea(Steady.getMeanTokens(fName))));
		tabs.addTab("Throughputs", new JScrollPane(new JTextArea(throughput)));
		tabs.addTab("Distributions", new JScrollPane(new JTextArea(Steady.getDistribution(fName))));

		final SRPetriCanvas canvas = new SRPetriCanvas(null);
		canvas.p = P;
		canvas.setThroughputs(getThroughputs(throughput));
		final JTextField threshold = new JTextField(8);
		threshold.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					canvas.setThreshold(Double.parseDouble(threshold.getText().trim()));
					canvas.repaint();
				}
				catch (NumberFormatException ex)
				{
					JOptionPane.showMessageDialog(Results.this, "Invalid Number!", "Error!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JPanel bar = new JPanel();
		bar.add(new JLabel("Threshold:"));
		bar.add(threshold);
		bar.add(new ColorPanel(Color.yellow, "Above threshold"));
		JPanel view = new JPanel(new BorderLayout());
		view.add(new JScrollPane(canvas), BorderLayout.CENTER);
		view.add(bar, BorderLayout.SOUTH);
		tabs.addTab("Threshold", view);
		getContentPane().add(tabs);
	}

	/**
	 * The throughputs by UniqueNumber, the numbers Steady gave the transitions (SRPetriCanvas reads
	 * the top net's ones from the end). The section names each transition by its heritage joined
	 * with "::" and gives the value as the last word of the next line.
	 */
	double[] getThroughputs(String section)
	{
		HashMap<String, Double> values = new HashMap<String, Double>();
		String head = "Count Measure : Throughput for transition ";
		String[] lines = section.split("\n");
		for (int i = 0; i + 1 < lines.length; i++)
			if (lines[i].startsWith(head))
			{
				String[] words = lines[i + 1].trim().split("\\s+");
				values.put(lines[i].substring(head.length()), Double.valueOf(words[words.length - 1]));
			}
		PetriUnitList all = P.getAllSubTrans(PetriUnitList.insert(null, P.Transitions));
		int n = 0;
		for (PetriUnitList l = all; l != null; l = l.next)
			n++;
		double[] t = new double[n];
		for (PetriUnitList l = all; l != null; l = l.next)
		{
			Double v = values.get(String.join("::", l.p.getHeritage()));
			if (v != null)
				t[l.p.UniqueNumber] = v.doubleValue();
		}
		return t;
	}
}
