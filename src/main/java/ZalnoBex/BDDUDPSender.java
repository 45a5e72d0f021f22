package ZalnoBex;

/*
	Class thread for BDDUDPSender
	Both BDDUDPSender & BDDUDPReceiver-s are started
	by BDDClientUDP
*/

public class BDDUDPSender extends Thread{
	/**
	 * Shares the same packet state as the receiver thread.
	 */
	BDDUDPPackets bddUDPPackets;
	public BDDUDPSender( BDDUDPPackets bddUDPPackets ) {
		this.bddUDPPackets = bddUDPPackets;
	}
	public void run() {
		// The data packets go out only after the header has been acknowledged.
		sendInitialiserPacket();
		sendAllPackets();
	}
	public void sendAllPackets() {
		this.bddUDPPackets.sendAllPackets();
	}
	public void sendInitialiserPacket() {
		this.bddUDPPackets.sendFirstPacket();
	}
}
