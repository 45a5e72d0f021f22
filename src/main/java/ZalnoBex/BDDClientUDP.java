package ZalnoBex;

import BDDPack.BDDPetri;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one Petri as a BDDPetri over UDP, using acknowledgements from the server to resend lost
 * datagrams.
 */
public class BDDClientUDP {
	/// port that the server is running on
	private int port;
	/// location that the server is found at
	private String location;
	/// sockets for sending to and receiving from the server
	private DatagramSocket sds;
	private DatagramSocket rds;
	
	/// where to get the Petri from for converting to a BDDPetri
	private Petri localPetri;
	/// Petri constructed for sending, this is a BDD Petri i.e. a byte Petri
	private BDDPetri sendPetri;
	
	public BDDClientUDP( String location, String port, Petri localPetri ) {
		this.location = location;
		this.port = new Integer( port ).intValue();
		this.localPetri = localPetri;
		this.connectToServer();
	}
	
	public void connectToServer( ) {
		try {
			
			sds = new DatagramSocket();
			// Acknowledgements arrive on fixed local port 4017; a second client on the same host
			// fails to bind here.
			rds = new DatagramSocket( 4017, InetAddress.getLocalHost() );
			
			this.performTransaction();
		}
		catch ( IOException e ) {
			System.out.println( "IOException thrown in connect." ); // DEBUG
			e.printStackTrace(); // DEBUG
			if ( sds != null ) sds.close(); // the receive socket failed to bind, nothing will send
		}
	}
	
	public void performTransaction( ) {
		System.out.println( "Printing Local BDDPetri" ); // DEBUG
		// Converting the given Petri to a BDDPetri
		this.sendPetri = new BDDPetri( this.localPetri );
		this.sendPetri.print();
		
		System.out.println( "Sending BDDPetri to C++ BDDServer" ); // DEBUG
		try {
		
			
			byte[] send = this.sendPetri.toByteArray();
			
			this.printByteArray( send );
			byte[][] packet = this.splitPackets( send );
			
			System.out.println( "PRINTING PACKETS" ); // DEBUG
			for ( int i=0; i<packet.length; i++ ) {
				System.out.println( new StringBuffer( "\n\nPacket: " ).append( new Integer( i ) ).append( "\n" ).toString() );
				this.printByteArray( packet[i] );
			}
			
			int numberOfPackets = packet.length;
			int lengthOfMessage = send.length;
			
			String AllPacketInformation = new StringBuffer( "\\begin{AllPacketInformation}\\totalPackets" )
							.append( numberOfPackets ).append( "\\totalSize" ).append( lengthOfMessage ).append("\\end{AllPacketInformation}").toString();
			
			byte[] firstByte = AllPacketInformation.getBytes();
			
			// The header and the packet array are shared by both threads through this one object.
			BDDUDPPackets bddUDPPackets = new BDDUDPPackets( firstByte, packet, sds, rds, location, port );
			BDDUDPSender bddUDPSender = new BDDUDPSender( bddUDPPackets );
			BDDUDPReceiver bddUDPReceiver = new BDDUDPReceiver( bddUDPPackets );
		
			// Both threads return at once, so this method ends before any packet is acknowledged.
			bddUDPSender.start();
			bddUDPReceiver.start();
		}
		catch ( Exception e ) {
			System.out.println( "Unable to send BDDPetri" ); // DEBUG
			e.printStackTrace();
			// No thread was started to use the sockets, so port 4017 is freed here.
			sds.close();
			rds.close();
		}
	}
	
	
	public void printByteArray( byte[] input ) {
		System.out.println( new String( input ) );
	}
	
	/**
		Splits the data into packets of 2k, each starting with
		a packet information header giving its position.
	*/
	
	public byte[][] splitPackets( byte[] data ) {
		
		int lengthData = data.length;
		int PACKET_SIZE = 2048;
		byte[][] packets = null;
		int[] packetSizes = null;
		int intNumberOfPackets;
		// the headers add to the length, so repeat until the number of packets settles
		do {
			// Starts from the data length alone, then from the data plus all headers on later
			// passes.
			intNumberOfPackets = ( lengthData / PACKET_SIZE ) +1;
			lengthData = data.length;
			packets = new byte[ intNumberOfPackets ][ PACKET_SIZE ];
			packetSizes = new int[ intNumberOfPackets ];
			for ( int i=0; i<packets.length; i++ ) {
				byte[] startBlock = new StringBuffer( "\\begin{PacketInformation}\\thisPacket" )
										.append(i).append( "\\end{PacketInformation}" ).toString().getBytes();
				for ( int j=0; j<startBlock.length; j++ ) {
					
					packets[ i ][ j ] = startBlock[ j ];
					// Records the header length, which is where the data starts in this packet.
					packetSizes[ i ] = startBlock.length;
				}
				lengthData+=startBlock.length;
			}
		} while ( ( ( lengthData / PACKET_SIZE ) +1 ) > intNumberOfPackets );
		// Cannot exceed the array size, because the loop above stopped once the count settled.
		int newNumberOfPackets = ( lengthData / PACKET_SIZE ) +1;
		int index = 0;
		int indexOfPacketSizes = 0;
		for ( int i=0; i<packetSizes.length; i++ ) {
			indexOfPacketSizes+=packetSizes[i];
		}
		for ( int i=0; i<newNumberOfPackets; i++ ) {
			for ( int j=0; j<(PACKET_SIZE-packetSizes[i]); j++ ) {
				packets[i][j+packetSizes[i]] = data[index];
				index++;
				// lengthData minus the header total equals data.length, so this stops after the
				// last data byte.
				if ( index >= (lengthData-indexOfPacketSizes) ) {
					if ( j+1+packetSizes[i] < PACKET_SIZE ) {
						// A zero is written only when the packet has room left; a full last packet
						// carries no terminator.
						packets[i][j+1+packetSizes[i]] = 0; // terminate the data with a zero
					}
					return packets;
				}
			}
		}
		return packets;
	}
} /// END CLASS BDDClientUDP
