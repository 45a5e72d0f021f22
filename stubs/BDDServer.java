/*
 * Stand-in for the outside BDD analysis server that the editor's Analysis > BDD sends a net to:
 * BDDClientUDP over UDP (as the BDD dialog does) and BDDClient over TCP.
 * Run: java stubs/BDDServer.java PORT   (the dialog's default port is 4016)
 *
 * UDP: the header "\begin{AllPacketInformation}\totalPackets N\totalSize S\end{...}" is answered
 * with "firstPacketReceived", each packet "\begin{PacketInformation}\thisPacketK\end{...}DATA"
 * with "receivedPacketK" (again when it comes twice), both sent to the sender's address on port
 * 4017, where the client listens. Once all N packets are in, their DATA joined and cut to S bytes
 * is the message.
 * TCP: "\begin{connectionDescription}\numberOfPackets N\messageLength L\end{...}" then L bytes.
 *
 * The message is the net in BDDPetri's text layout. The server rebuilds the net, prints it and
 * counts its reachable markings by an explicit search of the editor's firing rule, stopping at
 * BOUND markings.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BDDServer
{
	static final int BOUND = 1000000;
	static final int CLIENT_ACK_PORT = 4017;

	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args[0]);
		DatagramSocket udp = new DatagramSocket(port);
		ServerSocket tcp = new ServerSocket(port);
		System.out.println("BDD server stand-in listening on UDP and TCP port " + port);
		new Thread(() -> serveTcp(tcp)).start();
		serveUdp(udp);
	}

	static void serveUdp(DatagramSocket s) throws IOException
	{
		byte[] buf = new byte[65536];
		byte[][] parts = null;
		int size = 0;
		boolean done = true;
		while (true)
		{
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			s.receive(dp);
			// ISO-8859-1 keeps one char per byte, so indexes into the text are byte offsets.
			String head = new String(buf, 0, dp.getLength(), StandardCharsets.ISO_8859_1);
			String ack;
			if (head.startsWith("\\begin{AllPacketInformation}"))
			{
				parts = new byte[number(head, "\\totalPackets")][];
				size = number(head, "\\totalSize");
				done = false;
				ack = "firstPacketReceived";
			}
			else if (head.startsWith("\\begin{PacketInformation}") && parts != null)
			{
				int k = number(head, "\\thisPacket");
				int start = head.indexOf("\\end{PacketInformation}") + "\\end{PacketInformation}".length();
				parts[k] = Arrays.copyOfRange(buf, start, dp.getLength());
				ack = "receivedPacket" + k;
			}
			else
			{
				System.out.println("Ignored a datagram from " + dp.getAddress() + " that is neither header nor packet");
				continue;
			}
			byte[] a = ack.getBytes(StandardCharsets.ISO_8859_1);
			s.send(new DatagramPacket(a, a.length, dp.getAddress(), CLIENT_ACK_PORT));
			if (done || Arrays.asList(parts).contains(null))
				continue;
			done = true;
			// After the data the last packet holds a 0 and padding, and trailing packets may hold
			// none: the announced size says where the message ends.
			ByteArrayOutputStream msg = new ByteArrayOutputStream();
			for (byte[] p : parts)
				msg.write(p, 0, Math.min(p.length, size - msg.size()));
			analyse("UDP from " + dp.getAddress() + " in " + parts.length + " packets", msg.toByteArray());
		}
	}

	static void serveTcp(ServerSocket ss)
	{
		while (true)
		{
			try (Socket c = ss.accept())
			{
				InputStream in = new BufferedInputStream(c.getInputStream());
				StringBuilder head = new StringBuilder();
				while (head.indexOf("\\end{connectionDescription}") < 0)
				{
					int b = in.read();
					if (b < 0)
						throw new EOFException("connection closed inside the header: " + head);
					head.append((char) b);
				}
				byte[] msg = in.readNBytes(number(head.toString(), "\\messageLength"));
				analyse("TCP from " + c.getInetAddress(), msg);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/** The decimal number that follows key in s. */
	static int number(String s, String key)
	{
		int i = s.indexOf(key) + key.length(), j = i;
		while (j < s.length() && Character.isDigit(s.charAt(j)))
			j++;
		return Integer.parseInt(s.substring(i, j));
	}

	// The net as rebuilt from the message. Arc kinds: IN, INHIBITOR, OUT.
	static final int IN = 0, INHIBITOR = 1, OUT = 2;
	static String[] placeName, transName;
	static int[] init, cap;
	static boolean[] immediate;
	static double[] rate;
	static int[][] kind, place, weight;

	static synchronized void analyse(String from, byte[] msg)
	{
		System.out.println("\n=== Net of " + msg.length + " bytes received by " + from);
		String[] lines = new String(msg, StandardCharsets.UTF_8).split("\n");
		int at = 0;
		int n = Integer.parseInt(lines[at++].split(" ")[1]);
		placeName = new String[n];
		init = new int[n];
		cap = new int[n];
		System.out.println("Places (" + n + "):");
		for (int i = 0; i < n; i++)
		{
			String[] f = lines[at++].split(" ", 4);
			init[i] = Integer.parseInt(f[1]);
			cap[i] = Integer.parseInt(f[2]);
			placeName[i] = f[3];
			System.out.println("  " + placeName[i] + ": " + init[i] + " tokens, capacity " + (cap[i] < 0 ? "none" : "" + cap[i]));
		}
		int m = Integer.parseInt(lines[at++].split(" ")[1]);
		transName = new String[m];
		immediate = new boolean[m];
		rate = new double[m];
		kind = new int[m][];
		place = new int[m][];
		weight = new int[m][];
		System.out.println("Transitions (" + m + "):");
		for (int t = 0; t < m; t++)
		{
			String[] f = lines[at++].split(" ", 5);
			immediate[t] = f[1].equals("immediate");
			rate[t] = Double.parseDouble(f[2]);
			int arcs = Integer.parseInt(f[3]);
			transName[t] = f[4];
			kind[t] = new int[arcs];
			place[t] = new int[arcs];
			weight[t] = new int[arcs];
			System.out.println("  " + transName[t] + ": " + f[1] + ", rate " + rate[t]);
			for (int a = 0; a < arcs; a++)
			{
				String[] g = lines[at++].split(" ");
				kind[t][a] = g[0].equals("in") ? IN : g[0].equals("inhibitor") ? INHIBITOR : OUT;
				place[t][a] = Integer.parseInt(g[1]);
				weight[t][a] = kind[t][a] == INHIBITOR ? -1 : Integer.parseInt(g[2]);
				System.out.println("    " + (kind[t][a] == IN ? "in from " : kind[t][a] == INHIBITOR ? "inhibitor from " : "out to ")
					+ placeName[place[t][a]] + (kind[t][a] == INHIBITOR ? "" : ", weight " + weight[t][a]));
			}
		}
		search();
	}

	/** A marking as a set member: equal when the token counts are. */
	static class Marking
	{
		final int[] n;

		Marking(int[] n)
		{
			this.n = n;
		}

		public boolean equals(Object o)
		{
			return Arrays.equals(n, ((Marking) o).n);
		}

		public int hashCode()
		{
			return Arrays.hashCode(n);
		}
	}

	/** Breadth-first search from the initial marking, vanishing markings included. */
	static void search()
	{
		HashSet<Marking> seen = new HashSet<>();
		ArrayDeque<int[]> todo = new ArrayDeque<>();
		seen.add(new Marking(init.clone()));
		todo.add(init.clone());
		while (!todo.isEmpty() && seen.size() < BOUND)
		{
			int[] mk = todo.poll();
			for (int t : enabled(mk))
			{
				int[] next = fire(t, mk);
				if (seen.add(new Marking(next)))
					todo.add(next);
			}
		}
		if (todo.isEmpty())
			System.out.println("Reachable markings: " + seen.size());
		else
			System.out.println("Reachable markings: at least " + seen.size() + " (the search stopped at its bound of "
				+ BOUND + ")");
	}

	/**
	 * As the editor's Petri.retrieveEnabled: when an immediate transition is enabled only the
	 * immediate ones may fire.
	 */
	static List<Integer> enabled(int[] mk)
	{
		List<Integer> all = new ArrayList<>(), imm = new ArrayList<>();
		for (int t = 0; t < transName.length; t++)
			if (canFire(t, mk))
			{
				all.add(t);
				if (immediate[t])
					imm.add(t);
			}
		return imm.isEmpty() ? all : imm;
	}

	/** Arc.canFireFrom and canFireTo, all judged on the marking before firing. */
	static boolean canFire(int t, int[] mk)
	{
		for (int a = 0; a < kind[t].length; a++)
		{
			int tokens = mk[place[t][a]], w = weight[t][a], c = cap[place[t][a]];
			if (kind[t][a] == INHIBITOR && tokens != 0)
				return false;
			// A negative count stands for an unbounded place, which always has enough.
			if (kind[t][a] == IN && w > tokens && tokens >= 0)
				return false;
			if (kind[t][a] == OUT && c >= 0 && c < tokens + w)
				return false;
		}
		return true;
	}

	/** Arc.fireFrom for the input arcs, then fireTo for the output arcs, in the message's order. */
	static int[] fire(int t, int[] mk)
	{
		int[] next = mk.clone();
		for (int a = 0; a < kind[t].length; a++)
		{
			int p = place[t][a];
			if (kind[t][a] == IN && weight[t][a] > 0 && next[p] >= 0)
				next[p] -= weight[t][a];
			if (kind[t][a] == OUT && next[p] >= 0)
				next[p] += weight[t][a];
		}
		return next;
	}
}
