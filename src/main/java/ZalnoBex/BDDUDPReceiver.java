package ZalnoBex;

/*
	Class thread for BDDUDPReceiver
	Both BDDUDPReceiver & BDDUDPSender-s are started
	by BDDClientUDP
*/

public class BDDUDPReceiver extends Thread {
	/**
	 * The shared packet state; its lock coordinates this thread with the sender.
	 */
	BDDUDPPackets bddUDPPackets;
	public BDDUDPReceiver( BDDUDPPackets bddUDPPackets ) {
		this.bddUDPPackets = bddUDPPackets;
	}
	public void receiveAllPacketsAck() {
		this.bddUDPPackets.receiveAllAcks();
	}
	public void receiveInitialiserAck() {
		this.bddUDPPackets.receiveFirstAck();
	}
	public void run() {
		// The header acknowledgement must come first, since receiveAllAcks counts from packet
		// zero.
		receiveInitialiserAck();
		receiveAllPacketsAck();
	}
}
