/*
 * The main window and the program's entry point. Every menu item reports to actionPerformed, which
 * dispatches on the item's label to the file, edit, view and analysis handlers below. Those
 * handlers act on the static net p, which the static canvas c draws. setNet is the one place that
 * swaps in a new net, and it keeps p, c.p and the zoom in step. Once a command's handler returns,
 * the canvas's tool is set again and changed() is called. The steady-state request talks to the
 * server on its own thread and hands any error back to the event thread.
 */
package ZalnoBex;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The main window and the program's start: the menus, the tool choice and the canvas showing
 * the net p. MyFrame is the parent of every dialog.
 */
public class DFrame extends JFrame implements ActionListener
{
	/**
	 * Set in main once the frame is built; the save-graph listener uses it as its dialog parent.
	 */
	static DFrame MyFrame;
	static PetriCanvas c;
	/**
	 * Replaced only through setNet, which also points c.p at the new net so the canvas and the
	 * commands act on the same one.
	 */
	static Petri p;
	JCheckBoxMenuItem PrintToFit = new JCheckBoxMenuItem("Print to fit", true);
	/**
	 * Kept on the frame rather than the net, so a new or opened net gets the current zoom in
	 * setNet.
	 */
	float scale = 1.0f;
	/**
	 * Filled by Cut and Copy with a separate net holding the selected units; Paste does nothing
	 * while it is null.
	 */
	Petri clipboard = null;

	public static void main(String[] args)
	{
		// Runs the frame's construction on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				MyFrame = new DFrame();
				MyFrame.setVisible(true);
			}
		});
	}

	DFrame()
	{
		super("ZalnoBex");
		p = new Petri(null, true);
		c = new PetriCanvas(null);
		c.addMouseListener(c);
		c.addMouseMotionListener(c);
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		JMenuBar bar = new JMenuBar();
		JMenu m = menu(bar, "File", new String[] {"New", "Open...", "Save", "Save As...", "Print..."});
		m.add(PrintToFit);
		item(m, "Exit");
		menu(bar, "Edit", new String[] {"Cut", "Copy", "Paste", "Delete"});
		menu(bar, "View", new String[] {"Zoom in", "Zoom out"});
		menu(bar, "Analysis", new String[] {"Reset marking", "Simulate...", "Coverability", "Steady state...", "BDD...",
			"Unfold coloured net"});
		setJMenuBar(bar);

		JToolBar tools = new JToolBar();
		String[] names = {"Select", "Place", "Timed", "Immediate", "Arc", "Inhibitor", "Subnet", "Comment", "Highlight", "Animate"};
		// Must stay parallel to names: button i sets tool codes[i], and button 0 (Select) starts
		// pressed.
		final int[] codes = {PetriCanvas.SELECT, PetriCanvas.PLACE, PetriCanvas.TIMED, PetriCanvas.IMMEDIATE, PetriCanvas.ARC,
			PetriCanvas.INHIBITOR, PetriCanvas.SUBNET, PetriCanvas.COMMENT, PetriCanvas.HIGHLIGHT, PetriCanvas.ANIMATE};
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < names.length; i++)
		{
			// A fresh final copy on each pass, so each anonymous listener captures its own tool
			// code.
			final int code = codes[i];
			JToggleButton b = new JToggleButton(names[i], i == 0);
			b.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					c.setTool(code);
				}
			});
			group.add(b);
			tools.add(b);
		}
		final JCheckBox spline = new JCheckBox("Spline arcs", true);
		spline.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				c.spline = spline.isSelected();
			}
		});
		tools.add(spline);

		getContentPane().add(tools, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(c), BorderLayout.CENTER);
		setSize(900, 650);
	}

	/**
	 * Returns the menu so the File menu can get the Print to fit box and Exit after its standard
	 * items.
	 */
	JMenu menu(JMenuBar bar, String title, String[] items)
	{
		JMenu m = new JMenu(title);
		for (int i = 0; i < items.length; i++)
			item(m, items[i]);
		bar.add(m);
		return m;
	}

	void item(JMenu m, String title)
	{
		JMenuItem i = new JMenuItem(title);
		// actionPerformed matches on the item's label text, so renaming an item means changing the
		// matching test there too.
		i.addActionListener(this);
		m.add(i);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("New"))
			setNet(new Petri(null, true));
		else if (cmd.equals("Open..."))
		{
			String f = choose(false);
			if (f != null)
				open(f);
		}
		else if (cmd.equals("Save"))
			save(p.getFileName());
		else if (cmd.equals("Save As..."))
			save(null);
		else if (cmd.equals("Print..."))
			print();
		else if (cmd.equals("Exit"))
			System.exit(0);
		else if (cmd.equals("Cut") || cmd.equals("Copy"))
		{
			// The clipboard's type follows the shown net's, so a coloured net's units are copied
			// with their colour data.
			if (p instanceof CPetri)
			{
				clipboard = new CPetri(null);
				((CPetri) clipboard).cutSelected((CPetri) p, false);
			}
			else
			{
				clipboard = new Petri(null);
				clipboard.cutSelected(p, false);
			}
			// Cut is Copy followed by deleting the selection from the net.
			if (cmd.equals("Cut"))
				p.deleteSelected();
		}
		else if (cmd.equals("Paste") && clipboard != null)
		{
			// The coloured paste is used only when both the net and the clipboard are coloured;
			// any other pair goes through the plain Petri paste.
			if (p instanceof CPetri && clipboard instanceof CPetri)
				((CPetri) p).pasteSelected((CPetri) clipboard, true);
			else
				p.pasteSelected(clipboard, true);
		}
		else if (cmd.equals("Delete"))
			p.deleteSelected();
		else if (cmd.equals("Zoom in") || cmd.equals("Zoom out"))
		{
			// Each step multiplies or divides by 1.25: two Zoom ins from 1.0 give 1.25 and then
			// 1.5625, and one Zoom out returns to 1.25.
			scale = cmd.equals("Zoom in") ? scale * 1.25f : scale / 1.25f;
			p.d.scale = scale;
			p.resetScale();
		}
		else if (cmd.equals("Reset marking"))
		{
			// Walks the list that getAllSubPlaces builds from the top net's places and resets each
			// place's tokens.
			for (PetriUnitList l = p.getAllSubPlaces(PetriUnitList.insert(null, p.Places)); l != null; l = l.next)
				((Place) l.p).resetTokens();
		}
		else if (cmd.equals("Simulate..."))
			simulate();
		else if (cmd.equals("Coverability"))
			coverability();
		else if (cmd.equals("Steady state..."))
			steady();
		else if (cmd.equals("BDD..."))
		{
			BDDAnalysisFrame f = new BDDAnalysisFrame("BDD Analysis");
			f.pack();
			f.setLocationRelativeTo(this);
			f.setVisible(true);
		}
		else if (cmd.equals("Unfold coloured net"))
		{
			if (p instanceof CPetri)
				setNet(((CPetri) p).unfold());
			else
				error("The net shown is not a coloured net.");
		}
		// Reached after every command that returns, including those that did nothing, such as a
		// cancelled dialog.
		c.setTool(c.keyCode);
		c.changed();
	}

	void error(String text)
	{
		JOptionPane.showMessageDialog(this, text, "Error!", JOptionPane.ERROR_MESSAGE);
	}

	/** A file picked by the user, or null. */
	String choose(boolean saving)
	{
		// Starts in the folder of the current file, or in the working directory for a net never
		// saved.
		JFileChooser fc = new JFileChooser(p.getFileName() == null ? "." : new File(p.getFileName()).getParent());
		// A cancelled or closed dialog gives null, which callers treat as "nothing chosen".
		if ((saving ? fc.showSaveDialog(this) : fc.showOpenDialog(this)) != JFileChooser.APPROVE_OPTION)
			return null;
		return fc.getSelectedFile().getPath();
	}

	void setNet(Petri np)
	{
		p = np;
		c.p = np;
		p.d.scale = scale;
		p.resetScale();
		// The title carries the file name only when the net has one.
		setTitle("ZalnoBex" + (p.getFileName() == null ? "" : " - " + p.getFileName()));
	}

	/** A file whose first line is "#ColouredNet" opens as a coloured net. */
	void open(String f)
	{
		String first;
		try
		{
			BufferedReader r = new BufferedReader(new FileReader(f));
			// Only the first line is read here to choose the net type; readPetri then reads the
			// whole file from the start.
			first = r.readLine();
			r.close();
		}
		catch (IOException e)
		{
			error("Cannot open " + f);
			return;
		}
		// A first line of exactly "#ColouredNet" gives a CPetri; anything else, including an empty
		// file (null line), gives a plain Petri.
		Petri np = "#ColouredNet".equals(first) ? new CPetri(null, true) : new Petri(null, true);
		// A nonzero result means the read failed; the net already shown stays in place.
		if (np.readPetri(f) != 0)
		{
			error("The file " + f + " is not a net that can be read.");
			return;
		}
		// The name is set before setNet so that the title shows it.
		np.setFileName(f);
		setNet(np);
	}

	/** Saves to f, or to a file the user picks when f is null; false when nothing was saved. */
	boolean save(String f)
	{
		if (f == null)
			f = choose(true);
		// A cancelled chooser returns false, so steady stops rather than sending an unsaved net.
		if (f == null)
			return false;
		// "model" becomes "model.bim"; a name already ending in ".bim" is kept as it is.
		if (!f.endsWith(".bim"))
			f += ".bim";
		if (p.writePetri(f) != 0)
		{
			error("Cannot save " + f);
			return false;
		}
		p.setFileName(f);
		// The net counts as unchanged only after a successful write.
		p.changed = false;
		setTitle("ZalnoBex - " + f);
		return true;
	}

	void print()
	{
		PrintJob pj = getToolkit().getPrintJob(this, "ZalnoBex", null);
		// Null when the user cancels the print dialog.
		if (pj == null)
			return;
		Graphics g = pj.getGraphics();
		new PrintCanvas(p).print(g);
		// The Graphics is disposed before end(), which sends the page to the printer.
		g.dispose();
		pj.end();
	}

	void simulate()
	{
		String s = JOptionPane.showInputDialog(this, "Number of iterations:", "1000");
		if (s == null)
			return;
		int n;
		try
		{
			// Surrounding spaces are allowed: " 500 " gives 500, while "abc" shows an error and
			// simulates nothing.
			n = Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			error("Invalid Number!");
			return;
		}
		JTextArea throughputs = new JTextArea(10, 50), meanTokens = new JTextArea(10, 50);
		JTextField summary = new JTextField();
		// Simul writes into the two text areas and the summary field, which are then shown in
		// their own window.
		new Simul(p).simulation(n, throughputs, meanTokens, summary);
		JPanel areas = new JPanel(new GridLayout(2, 1));
		areas.add(new JScrollPane(throughputs));
		areas.add(new JScrollPane(meanTokens));
		show("Simulation", areas, summary);
	}

	void show(String title, java.awt.Component center, java.awt.Component south)
	{
		JFrame f = new JFrame(title);
		f.getContentPane().add(center, BorderLayout.CENTER);
		f.getContentPane().add(south, BorderLayout.SOUTH);
		f.pack();
		f.setLocationRelativeTo(this);
		f.setVisible(true);
	}

	/** The names of the units of l, each from its outermost subnet down, joined by commas. */
	static String names(PetriUnitList l)
	{
		String s = "";
		for (; l != null; l = l.next)
			s += String.join("::", l.p.getHeritage()) + (l.next != null ? ", " : "");
		return s;
	}

	void coverability()
	{
		// Final so the save button's listener can reach the graph after this method returns.
		final Cover cv = new Cover(p);
		PetriUnitList dead = cv.constructCover();
		// A null graph means construction ran out of memory, so none of the analyses below is
		// attempted.
		if (cv.G == null)
		{
			error("Out of memory: the coverability graph is too large.");
			return;
		}
		// The strongly connected components are numbered before doFinal is asked whether the net
		// is live.
		cv.doStrongComponents();
		boolean live = cv.doFinal();
		JTextArea area = new JTextArea(20, 60);
		area.append(cv.bounded ? "The net is bounded.\n" : "The net is unbounded. Unbounded places: " + names(cv.getUnbounded()) + "\n");
		if (cv.getPossiblyUnbounded() != null)
			area.append("Possibly unbounded places: " + names(cv.getPossiblyUnbounded()) + "\n");
		area.append(cv.deadlocked ? "The net deadlocks. Firing sequence to the deadlock: " + names(dead) + "\n" : "The net is deadlock free.\n");
		area.append(live ? "The net is live.\n" : "The net is not live.\n");
		cv.performSafeness(area);
		cv.performPersistent(area);
		area.append("\n\n");
		cv.printCover(area);
		cv.resetInitial();

		ResultsPetriCanvas rc = new ResultsPetriCanvas(null);
		rc.setUnbPlaces(cv.getUnbounded());
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(rc), new JScrollPane(area));
		split.setDividerLocation(350);
		JButton save = new JButton("Save graph...");
		save.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser fc = new JFileChooser(".");
				if (fc.showSaveDialog(MyFrame) == JFileChooser.APPROVE_OPTION)
					cv.saveCoverabilityGraphToFile(fc.getSelectedFile().getPath());
			}
		});
		show("Coverability analysis", split, save);
	}

	/** Sends the model of the net to the analysis server; a net not yet saved is saved first. */
	void steady()
	{
		// The model file has to exist before it is sent, so a net never saved is saved first;
		// cancelling that save cancels the request.
		if (p.getFileName() == null && !save(null))
			return;
		JTextField host = new JTextField("localhost", 15), port = new JTextField("4020", 5);
		if (JOptionPane.showConfirmDialog(this, new Object[] {"Server Location:", host, "Server Port:", port}, "Steady state",
			JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		final int portNumber;
		try
		{
			portNumber = Integer.parseInt(port.getText().trim());
		}
		catch (NumberFormatException e)
		{
			error("Invalid Number!");
			return;
		}
		final String location = host.getText().trim();
		final Steady st = new Steady(p, this);
		// The network exchange runs off the event thread, so the window stays responsive for the 5
		// s connect and 60 s read timeouts that DNAmacaClient sets.
		new Thread()
		{
			public void run()
			{
				try
				{
					st.cl = new DNAmacaClient(location, portNumber, st);
					st.cl.sendModel();
				}
				catch (final IOException e)
				{
					// A failed connection or a timeout is reported through a dialog shown on the
					// event thread.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							error("No answer from the analysis server at " + location + ":" + portNumber + " (" + e.getMessage() + ")");
						}
					});
				}
			}
		}.start();
	}
}
