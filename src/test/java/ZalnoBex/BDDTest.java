package ZalnoBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import BDDPack.BDDPetri;

public class BDDTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Every place, transition and arc of the net and of its subnet, the subnet's read from its file. */
	@Test
	public void bytesHoldTheNetAndItsSubnets() throws Exception
	{
		Petri inner = new Petri(null);
		Place a = new Place(0, 0, "a", 2, 3, true, null);
		Place c = new Place(0, 0, "c", 0, -1, false, null);
		Transition t = new Transition(0, 0, "t", 2.5, false, false, false, null);
		inner.Places = new PetriUnitList(c, new PetriUnitList(a, null));
		inner.Transitions = new PetriUnitList(t, null);
		inner.AddArcIn(a, t, 2, 0);
		inner.AddArcIn(c, t, -1, 0);
		inner.AddArcOut(c, t, 1, 0);
		File f = tmp.newFile("inner.bim");
		inner.writePetri(f.getPath());

		Petri top = new Petri(null, true);
		Subnet s = new Subnet(50, 50, "sub one", f.getPath(), null);
		top.AddSubnet(s);
		Place q = new Place(0, 0, "q", 1, -1, false, null);
		Transition u = new Transition(0, 0, "u", 1.0, true, false, false, null);
		top.Places = new PetriUnitList(q, null);
		top.Transitions = new PetriUnitList(u, null);
		top.AddArcIn(q, u, 1, 0);
		top.AddArcOut((Place) s.getPetri().Places.findByName("a"), u, 3, 0);

		assertEquals("places 3\n"
			+ "place 1 -1 q\n"
			+ "place 2 3 sub one::a\n"
			+ "place 0 -1 sub one::c\n"
			+ "transitions 2\n"
			+ "transition immediate 1.0 2 u\n"
			+ "in 0 1\n"
			+ "out 1 3\n"
			+ "transition timed 2.5 3 sub one::t\n"
			+ "in 1 2\n"
			+ "inhibitor 2\n"
			+ "out 2 1\n",
			new String(new BDDPetri(top).toByteArray(), StandardCharsets.UTF_8));
	}

	/**
	 * The data of the packets, after each one's header and up to the message length, joins back
	 * into the message; checked around the packet edges (1988 data bytes fit beside a one-digit
	 * header).
	 */
	@Test
	public void splitPacketsJoinsBack() throws Exception
	{
		// With port 4017 taken the constructor's bind fails and it returns without sending, leaving
		// an instance to split with.
		BDDClientUDP client;
		try (DatagramSocket hold = new DatagramSocket(4017, InetAddress.getLocalHost()))
		{
			client = new BDDClientUDP("localhost", "4016", null);
		}
		int[] lengths = {1, 1987, 1988, 1989, 3976, 3977, 30000};
		for (int len : lengths)
		{
			byte[] msg = new byte[len];
			for (int i = 0; i < len; i++)
				msg[i] = (byte) ('a' + i % 26);
			byte[][] packets = client.splitPackets(msg);
			ByteArrayOutputStream joined = new ByteArrayOutputStream();
			for (int k = 0; k < packets.length; k++)
			{
				String head = "\\begin{PacketInformation}\\thisPacket" + k + "\\end{PacketInformation}";
				assertEquals(2048, packets[k].length);
				assertEquals(head, new String(packets[k], 0, head.length(), StandardCharsets.ISO_8859_1));
				joined.write(packets[k], head.length(), Math.min(2048 - head.length(), len - joined.size()));
			}
			assertArrayEquals("length " + len, msg, joined.toByteArray());
		}
	}

	static DatagramSocket socket(BDDClientUDP c, String name) throws Exception
	{
		Field f = BDDClientUDP.class.getDeclaredField(name);
		f.setAccessible(true);
		return (DatagramSocket) f.get(c);
	}

	/** A send that fails to bind port 4017, and one acknowledged in full, leave no socket open. */
	@Test(timeout = 20000)
	public void udpSendClosesItsSockets() throws Exception
	{
		try (DatagramSocket hold = new DatagramSocket(4017, InetAddress.getLocalHost()))
		{
			assertTrue(socket(new BDDClientUDP("localhost", "4016", null), "sds").isClosed());
		}
		try (DatagramSocket server = new DatagramSocket())
		{
			// An empty net fits in one packet: the header and packet 0 are acknowledged.
			BDDClientUDP client = new BDDClientUDP("localhost", "" + server.getLocalPort(), new Petri(null, true));
			byte[] b = new byte[4096];
			String ack;
			do
			{
				DatagramPacket dp = new DatagramPacket(b, b.length);
				server.receive(dp);
				ack = new String(b, 0, dp.getLength(), StandardCharsets.ISO_8859_1).startsWith("\\begin{AllPacketInformation}")
					? "firstPacketReceived" : "receivedPacket0";
				server.send(new DatagramPacket(ack.getBytes(), ack.length(), InetAddress.getLocalHost(), 4017));
			} while (ack.startsWith("first"));
			while (!socket(client, "sds").isClosed() || !socket(client, "rds").isClosed())
				Thread.sleep(50);
		}
	}
}
