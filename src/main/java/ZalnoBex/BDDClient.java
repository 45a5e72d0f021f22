package ZalnoBex;

import BDDPack.BDDPetri;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Sends one Petri, converted to a BDDPetri, over TCP; the whole exchange runs from the
 * constructor.
 */
public class BDDClient {
	/// port that the server is running on
	private int port;
	/// location that the server is found at
	private String location;
	/// socket for the connection to the server
	private Socket client;
	/// stream e.g. output stream for sending Petris further
	private BufferedOutputStream petriOut = null;
	/// where to get the Petri from for converting to a BDDPetri
	private Petri localPetri;
	/// Petri constructed for sending, this is a BDD Petri i.e. a byte Petri
	private BDDPetri sendPetri;
	
	public BDDClient( String location, String port, Petri localPetri ) throws IOException {
		this.location = location;
		// Throws NumberFormatException if port is not a decimal integer.
		this.port = new Integer( port ).intValue();
		this.localPetri = localPetri;
		// Blocks until the data has been written and the connection closed.
		this.connectToServer();
	}
	
	public void connectToServer( ) throws IOException {
		try {
			client = new Socket( InetAddress.getByName( location ), port );
			petriOut = new BufferedOutputStream( client.getOutputStream() );
			
			this.performTransaction();
		}
		catch ( IOException e ) {
			System.out.println( "IOException thrown in connect." ); // DEBUG
			e.printStackTrace(); // DEBUG
			throw e;
		}
		finally {
			System.out.println( "Closing" ); // DEBUG
			try {
				if ( petriOut != null ) {
					petriOut.close();
				}
				if ( client != null ) {
					client.close();
				}
			}
			catch ( IOException ioDam ) {
				System.out.println( "Fatal error in closing network connections." ); // DEBUG
				ioDam.printStackTrace(); // DEBUG
			}
		}
	}
	
	public void performTransaction( ) throws IOException {
		System.out.println( "Printing Local BDDPetri" ); // DEBUG
		// Converting the given Petri to a BDDPetri
		this.sendPetri = new BDDPetri( this.localPetri );
		this.sendPetri.print();
		
		byte[] send = this.sendPetri.toByteArray();
		
		this.printByteArray( send );
		
		System.out.println( "Sending BDDPetri to BDDServer" ); // DEBUG
		// A description of the connection is sent first, then the data in 4k blocks
		try {
			// One extra packet is always counted, so a length that is an exact multiple of 4096
			// ends with an empty write, e.g. 8192 bytes gives 3 packets.
			int numberOfPackets = (send.length/4096 ) +1;
			int lengthOfMessage = send.length;
			
			// The header announces numberOfPackets+1, one more than the loop writes; the server
			// reads this figure, so change both sides together.
			String connectionDescription = new StringBuffer( "\\begin{connectionDescription}\\numberOfPackets" )
							.append( numberOfPackets+1 ).append( "\\messageLength" ).append(lengthOfMessage).append("\\end{connectionDescription}").toString();
			
			petriOut.write( connectionDescription.getBytes(), 0, connectionDescription.getBytes().length );
			int index=0;
			for ( int i=0; i<numberOfPackets; i++ ) {
				// With index+4096 equal to the length this branch still writes the full last
				// block, so both branches write the same bytes.
				if ( (index+4096) >= send.length ) {
					// the last section of data that isn't big enough for 4k
					petriOut.write( send, index, send.length - index );
				}
				else {
					petriOut.write( send, index, 4096 );
				}
				index+=4096;
			}
			// Written out here, so that a failure is thrown rather than only printed at close.
			petriOut.flush();
		}
		catch ( IOException e ) {
			System.out.println( "Unable to write object" ); // DEBUG
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Casts each byte to a char, so only single-byte text prints as written.
	 */
	public void printByteArray( byte[] input ) {
		for ( int i=0; i<input.length; i++ ) {
			System.out.print( (char)input[i] );
		}
		// forcing the stream to flush
		System.out.flush();
	}
} /// END CLASS BDDClient
