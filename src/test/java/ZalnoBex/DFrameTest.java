/*
 * Drives the real main window on the event thread. Mouse events fed straight to the shared canvas
 * draw a place, a timed transition, a normal arc and an inhibitor arc. A background thread answers
 * the modal picker that an arc from a subnet opens. The test then zooms through the menu action
 * and prints the net to a PostScript file, which is read only after invokeAndWait returns, once
 * the print job has ended.
 */
package ZalnoBex;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window on a display (the README's test command gives one through Xvfb). */
public class DFrameTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Calls the canvas handler for the event id directly, so each step takes effect before the
	 * next line runs; any id other than pressed or dragged is handled as a release.
	 */
	void mouse(int id, int x, int y)
	{
		MouseEvent e = new MouseEvent(DFrame.c, id, 0, 0, x, y, x, y, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED)
			DFrame.c.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED)
			DFrame.c.mouseDragged(e);
		else
			DFrame.c.mouseReleased(e);
	}

	/**
	 * Press, drag and release with the tool set; equal start and end points act as a click that
	 * places a unit there.
	 */
	void drag(int tool, int x1, int y1, int x2, int y2)
	{
		DFrame.c.setTool(tool);
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	/**
	 * Depth-first search of the component tree for the first JList, or null when there is none.
	 */
	static JList list(Component c)
	{
		if (c instanceof JList)
			return (JList) c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				if (list(k) != null)
					return list(k);
		return null;
	}

	/** Double-clicks the first interaction point that SubDial lists, once its modal dialog shows. */
	void pickFirstUnit()
	{
		// A one-element array, since the anonymous classes may only read effectively final locals;
		// once a dialog has been answered, it stops the polling.
		final boolean[] done = {false};
		new Thread()
		{
			public void run()
			{
				while (!done[0])
					try
					{
						// invokeAndWait gets its turn only while the event thread dispatches,
						// which the modal dialog's own event loop keeps doing while the drag waits
						// on it.
						SwingUtilities.invokeAndWait(new Runnable()
						{
							public void run()
							{
								for (Window w : Window.getWindows())
									if (w instanceof JDialog && w.isShowing() && list(w) != null)
									{
										// A click count of 2 makes this a double-click on the
										// list.
										list(w).dispatchEvent(new MouseEvent(list(w), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
										done[0] = true;
									}
							}
						});
					}
					catch (Exception e)
					{
						return;
					}
			}
		}.start();
	}

	@Test
	public void startDrawZoomAndPrint() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		// Initialised here, before any window: the X toolkit thread may otherwise wait on its
		// initialisation while it runs on the event thread.
		Class.forName("java.awt.event.MouseEvent");
		DFrame.main(new String[0]);
		final File ps = new File(tmp.getRoot(), "net.ps"), sub = new File(tmp.getRoot(), "sub.bim");
		Petri s = new Petri(null, true);
		s.AddTransition(new Transition(10, 10, "t", 1, false, false, true, null));
		s.writePetri(sub.getPath());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				DFrame f = DFrame.MyFrame;
				assertTrue(f.isVisible());
				assertEquals(4, f.getJMenuBar().getMenuCount());
				assertSame(DFrame.p, DFrame.c.p);
				assertNull(DFrame.p.Places);

				drag(PetriCanvas.PLACE, 50, 50, 50, 50);
				drag(PetriCanvas.TIMED, 150, 50, 150, 50);
				drag(PetriCanvas.ARC, 50, 50, 150, 50);
				// an inhibitor arc drawn from the transition is stored from the place
				drag(PetriCanvas.INHIBITOR, 150, 50, 50, 50);
				// The inhibitor, drawn last, heads ArcsIn, ahead of the weight-1 arc from p0.
				Transition t0 = (Transition) DFrame.p.findByName("t0");
				assertEquals(-1, ((Arc) t0.ArcsIn.p).weight);
				assertEquals(1, ((Arc) t0.ArcsIn.next.p).weight);
				assertSame(DFrame.p.findByName("p0"), ((Arc) t0.ArcsIn.p).p);

				// an arc from the subnet's interaction point, then the same again, which is refused
				DFrame.p.AddSubnet(new Subnet(300, 200, "sub", sub.getPath(), null));
				// The picker thread is started before each drag, because the drag opens the modal
				// dialog and does not return until that dialog closes.
				for (int i = 0; i < 2; i++)
				{
					pickFirstUnit();
					drag(PetriCanvas.ARC, 300, 200, 50, 50);
				}
				assertSame(DFrame.p.findByName("sub"), ((Arc) DFrame.p.ArcFromSubnet.p).from);
				assertNull(DFrame.p.ArcFromSubnet.next);
				// the picker shows the nested subnets' list and the Up button
				SubDial sd = new SubDial(DFrame.p, DFrame.p.findByName("sub"), t0);
				assertTrue(SwingUtilities.isDescendingFrom(sd.osubs, sd.subinf));
				assertTrue(SwingUtilities.isDescendingFrom(sd.backbut, sd.subinf));
				sd.subinf.dispose();

				f.actionPerformed(new ActionEvent(f, 0, "Zoom in"));
				assertEquals(1.25f, DFrame.p.d.scale, 0.001);

				// No dialog and a file destination make the job write PostScript to net.ps without
				// any prompt.
				JobAttributes job = new JobAttributes();
				job.setDialog(JobAttributes.DialogType.NONE);
				job.setDestination(JobAttributes.DestinationType.FILE);
				job.setFileName(ps.getPath());
				PrintJob pj = f.getToolkit().getPrintJob(f, "ZalnoBex", job, new PageAttributes());
				new PrintCanvas(DFrame.p).print(pj.getGraphics());
				pj.end();
				f.dispose();
			}
		});
		assertTrue(new String(Files.readAllBytes(ps.toPath())).startsWith("%!PS"));
	}
}
