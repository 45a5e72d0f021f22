/*
 * Checks the steady-state path. The net of cycle() is sent as a model to a local one-shot socket
 * server that answers with REPLY. The results file then holds the reply's sections, with the
 * server's place and transition names replaced by the net's. parseResultsSections feeds the reply
 * in directly, and noServer expects a refused connection to surface as IOException.
 */
package ZalnoBex;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SteadyTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// The analysis server's answer for the net of cycle(), in the layout of stubs/SteadyStateServer.
	static final String REPLY = "Tangible states: 2, vanishing states: 0\n"
		+ "State Measure 'Mean tokens on place p0'\n  mean          7.500000e-01\n  variance      1.875000e-01\n"
		+ "  distribution\n  P(p0 = 0)  2.500000e-01\n  P(p0 = 1)  7.500000e-01\n\n"
		+ "State Measure 'Mean tokens on place p1'\n  mean          2.500000e-01\n  variance      1.875000e-01\n"
		+ "  distribution\n  P(p1 = 0)  7.500000e-01\n  P(p1 = 1)  2.500000e-01\n\n"
		+ "State Measure 'Enabled probability for transition t1'\n  mean          2.500000e-01\n"
		+ "Count Measure 'Throughput for transition t0'\n  mean          7.500000e-01\n"
		+ "Count Measure 'Throughput for transition t1'\n  mean          7.500000e-01\n";

	// One token cycles idle -> start (rate 1) -> busy -> finish (rate 3) -> idle. Steady numbers
	// them idle p0, busy p1, start t0, finish t1. The net is saved: the results file is named after it.
	Steady cycle()
	{
		// Units are named only after they are added. The reply still speaks of p0, p1, t0 and t1,
		// and the results must show these new names instead.
		Petri p = new Petri(null, true);
		Place idle = new Place(0, 0, "x", 1, -1, false, null), busy = new Place(0, 0, "x", 0, -1, false, null);
		Transition start = new Transition(0, 0, "x", 1, false, false, false, null);
		Transition finish = new Transition(0, 0, "x", 3, false, false, false, null);
		p.AddPlace(idle);
		p.AddPlace(busy);
		p.AddTransition(start);
		p.AddTransition(finish);
		idle.setName("idle");
		busy.setName("busy");
		start.setName("start");
		finish.setName("finish");
		p.AddArcIn(idle, start, 1, 1);
		p.AddArcOut(busy, start, 1, 1);
		p.AddArcIn(busy, finish, 1, 1);
		p.AddArcOut(idle, finish, 1, 1);
		p.writePetri(tmp.getRoot() + "/cycle.bim");
		return new Steady(p, null);
	}

	String results()
	{
		return tmp.getRoot() + "/cycle.res.steady";
	}

	@Test(timeout = 20000)
	public void steadyState() throws Exception
	{
		// Port 0 takes any free port, on loopback, with a backlog of one.
		final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
		FutureTask<String> server = new FutureTask<String>(() ->
		{
			try (Socket s = ss.accept())
			{
				// readAllBytes waits for end of stream. The client must therefore close its
				// sending side before it waits for the reply, or both sides block until the test's
				// timeout.
				String model = new String(s.getInputStream().readAllBytes());
				s.getOutputStream().write(REPLY.getBytes());
				return model;
			}
		});
		new Thread(server).start();
		Steady st = cycle();
		st.cl = new DNAmacaClient("localhost", ss.getLocalPort(), st);
		st.cl.sendModel();
		// The listener is no longer needed once sendModel has returned; the accepted connection is
		// a separate socket.
		ss.close();
		String model = server.get(5, TimeUnit.SECONDS);
		// The bytes the server received must equal wmca.mod as read from the working directory.
		assertEquals(new String(Files.readAllBytes(Paths.get("wmca.mod"))), model);
		// finish's rate of 3 appears in the model as 3.0.
		assertTrue(model, model.contains("\\rate{3.0}"));
		// In the results, p0 of the reply is reported as idle and t1 as finish.
		assertTrue(Steady.getMeanTokens(results()).startsWith("State Measure : Mean tokens on place idle\n  mean          7.500000e-01\n"));
		assertTrue(Steady.getThroughput(results()).contains("Count Measure : Throughput for transition finish\n  mean          7.500000e-01\n"));
	}

	@Test
	public void parseResultsSections() throws Exception
	{
		// REPLY is ASCII, so its length is also its byte count.
		cycle().parseResults(REPLY.getBytes(), REPLY.length());
		// Each section ends in a blank line, and the whole text ends in one more.
		assertEquals("State Measure : Mean tokens on place idle\n  mean          7.500000e-01\n  variance      1.875000e-01\n\n"
			+ "State Measure : Mean tokens on place busy\n  mean          2.500000e-01\n  variance      1.875000e-01\n\n\n",
			Steady.getMeanTokens(results()));
		assertEquals("State Measure : Enabled probability for transition finish\n  mean          2.500000e-01\n\n"
			+ "Count Measure : Throughput for transition start\n  mean          7.500000e-01\n\n"
			+ "Count Measure : Throughput for transition finish\n  mean          7.500000e-01\n\n\n",
			Steady.getThroughput(results()));
		// The probability lines keep the server's p0 and p1; only the headings carry the net's
		// names.
		assertEquals("Sate Measure : Distibution of tokens on place idle\n  distribution\n  P(p0 = 0)  2.500000e-01\n  P(p0 = 1)  7.500000e-01\n\n"
			+ "Sate Measure : Distibution of tokens on place busy\n  distribution\n  P(p1 = 0)  7.500000e-01\n  P(p1 = 1)  2.500000e-01\n\n\n",
			Steady.getDistribution(results()));
	}

	@Test(expected = IOException.class)
	public void noServer() throws Exception
	{
		Steady st = cycle();
		// A free port is taken and released, so nothing listens on it and the connection is
		// refused.
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
		int port = ss.getLocalPort();
		ss.close();
		new DNAmacaClient("localhost", port, st).sendModel();
	}
}
