/*
 * Holds the shared state of one UDP transfer: a header datagram, the data packets, a send socket,
 * a receive socket and flags for which datagrams the server has acknowledged. A sender thread
 * calls sendFirstPacket then sendAllPackets, and a receiver thread calls receiveFirstAck then
 * receiveAllAcks. All four are synchronized on this object, so the two threads pass the monitor
 * back and forth with wait and notifyAll. Acknowledgements must arrive in order:
 * "firstPacketReceived", then "receivedPacket0", "receivedPacket1" and so on.
 */
package ZalnoBex;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class BDDUDPPackets {
	private int port;
	private byte[][] packets;
	private byte[] firstByte;
	private String location;
	private DatagramSocket sds;
	private DatagramSocket rds;
	/**
	 * Set only by receiveFirstAck; sendFirstPacket keeps resending the header while it is false.
	 */
	private boolean firstSent;
	/**
	 * One flag per entry of packets, set by receiveAllAcks at the index it expects next;
	 * sendAllPackets resends each packet until its flag is true.
	 */
	private boolean[] packetsSent;
	public BDDUDPPackets( byte[] firstByte, byte[][] packets, DatagramSocket sds, DatagramSocket rds, String location, int port ) {
		this.rds = rds;
		this.sds = sds;
		this.location = location;
		this.port = port;
		this.firstByte = firstByte;
		this.packets = packets;
		packetsSent = new boolean[ packets.length ];
		
		// Setting the timeout on the receiving datagram socket
		// so that it doesn't block indefinitely.
		try {
			// The timeout makes receive throw SocketTimeoutException, an IOException, so a receive
			// loop reaches a wait and lets the sender take the monitor instead of holding it while
			// blocked.
			rds.setSoTimeout( 500 ); // Waiting a maximum of half a second.
		}
		catch ( SocketException e ) {
			System.out.println( "Socket Exception!" );
			e.printStackTrace();
		}
	}
	
	
	/**
	 * count is the index of the next acknowledgement expected. With three packets, the replies
	 * receivedPacket0, receivedPacket1 and receivedPacket2 set flags 0 to 2, and the third closes
	 * rds and returns. A receivedPacket1 that arrives before receivedPacket0 goes to the else
	 * branch and sets no flag.
	 */
	public synchronized void receiveAllAcks( ) {
		System.out.println( "in receiveAllAcks()" );
		int count = 0;
		while ( true ) {
			try {
				byte[] b = new byte[ 100 ];
				
				DatagramPacket dp = new DatagramPacket( b, b.length );
				System.out.println( "Trying to receive data in allReceive" );
				rds.receive( dp );
				System.out.println( "Received data in allReceived" );
				// copy only the bytes actually received
				byte[] compare = new byte[ dp.getLength() ];
				
				for ( int i=0; i<compare.length; i++ ) {
					compare[ i ] = b[ i ];
				}
				
				String compareS = new String( compare );
				System.out.println( new StringBuffer( "Should match:receivedPacket" ).append( count ).toString() );
				System.out.println( new StringBuffer( "TEXT rEcEiVeD:" ).append( compareS ).toString() );
				System.out.println( "Just before compare..." );
				if ( compareS.compareTo( new StringBuffer( "receivedPacket" ).append( count ).toString() )==0 ) {
					System.out.println( new StringBuffer( "Acknowledged packet " ).append( count ).toString() );
					packetsSent[ count ] = true;
					count++;
					if ( count==packets.length ) {
						// LAST PACKET: MUST CHECK FOR THIS OR WILL NOTIFY AND THEN WAIT FOREVER!!!!
						// Port 4017 is freed for the next analysis.
						rds.close();
						notifyAll();
						break;
					}
					notifyAll();
					wait(1000);
				}
				else {
					// Not the expected acknowledgement, keep waiting for it
					// (receivedPacket0, receivedPacket1, etc ...)
					System.out.println( "Waiting in receiveAllAcks..." );
					wait(1000);
					System.out.println( "Notified in receiveAllAcks!" );
					System.out.println( "How the hell did I get here..." );
				}
				
			}
			catch ( IOException e ) {
				// Reached on each receive timeout: the sender is woken and this thread waits up to
				// a second before trying to receive again.
				e.printStackTrace();
				notifyAll();
				try {
					wait(1000);
				}
				catch ( InterruptedException ie ) { ; }
			}
			catch ( InterruptedException e ) {
				System.out.println( "Waiting interruped, continuing..." );
				notifyAll();
				try {
					wait(1000);
				}
				catch ( InterruptedException ie ) { ; }
			}
		} // end while
	}
	
	public synchronized void receiveFirstAck( ) {
		while ( true ) {
			try {
				byte[] b = new byte[ 100 ];
				
				DatagramPacket dp = new DatagramPacket( b, b.length );
				System.out.println( "Trying to receive data in firstReceive" );
				rds.receive( dp );
				System.out.println( "Received data in firstReceived" );
				// copy only the bytes actually received
				byte[] compare = new byte[ dp.getLength() ];
				
				for ( int i=0; i<compare.length; i++ ) {
					compare[ i ] = b[ i ];
				}
				
				String compareS = new String( compare );
				
				// The whole received text must equal the string exactly; any other reply wakes the
				// sender and waits up to half a second before the next receive.
				if ( compareS.compareTo( "firstPacketReceived" )==0 ) {
					System.out.println( "Acknowledged first packet" );
					firstSent = true;
					notifyAll();
					break;
				}
				System.out.println( "firstReceive Waiting..." );
				notifyAll();
				wait(500);
				System.out.println( "firstReceive Notified..." );
			}
			catch ( IOException e ) {
				System.out.println( "Unable to send firstPacket" );
				e.printStackTrace();
				notifyAll();
				try {
					wait(1000);
				}
				catch ( InterruptedException ie ) { ; }
			}
			catch ( InterruptedException e ) {
				System.out.println( "Waiting interruped, continuing..." );
				notifyAll();
				try {
					wait(1000);
				}
				catch ( InterruptedException ie ) { ; }
			}
		}
	}
	
	public synchronized void sendAllPackets( ) {
		System.out.println( "in sendAllPackets()" );
		// Each packet is resent until its acknowledgement has been received.
		for ( int i=0; i<packets.length; i++ ) {
			// Each pass sends packet i again, so a packet whose acknowledgement never arrives is
			// sent repeatedly and later packets are not sent.
			while ( packetsSent[ i ]==false ) {
				try {
					System.out.println( new StringBuffer( "Sending packet " ).append( i ).toString() );
					DatagramPacket dp = new DatagramPacket( packets[i], packets[i].length, InetAddress.getByName( this.location ),
												this.port );
					this.sds.send( dp );
					// Releases the monitor so the receiver can record an acknowledgement; its
					// notifyAll ends this wait early, and the loop test then sees the flag.
					wait( 10000 ); // 10 second wait
					notifyAll();
				}
				catch ( IOException e ) {
					System.out.println( new StringBuffer( "Unable to send packet " ).append( i ).toString() );
					e.printStackTrace();
				}
				catch ( InterruptedException e ) {
					System.out.println( "Wait interrupted in sendAllPackets, continuing..." );
				}
			}
		}
		// Every packet is acknowledged, so nothing is sent any more.
		sds.close();
	}
	
	public synchronized void sendFirstPacket( ) {
		// Like the data packets, the header is resent after each wait until receiveFirstAck sets
		// firstSent.
		while ( this.firstSent == false ) {
			try {
				System.out.println("Sending first packet");
				// The server name is looked up again on every send.
				DatagramPacket dsp = new DatagramPacket( firstByte, firstByte.length, InetAddress.getByName( this.location ),
												this.port );
				sds.send( dsp );
				notifyAll();
			
				// keep resending with a delay until the packet has been acknowledged
				wait(2000);
				System.out.println("After wait...");
			}
			catch ( IOException e ) {
				System.out.println( "Unable to send firstPacket" );
				e.printStackTrace();
				System.out.println( "End Trace" );
			}
			catch ( InterruptedException e ) {
				System.out.println( "sendFirst Wait interrupted!!!" );
			}
		}
	}
}
