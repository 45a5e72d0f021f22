package ZalnoBex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Sends the model file Steady wrote (wmca.mod) to the analysis server and hands its whole reply to
 * Steady.parseResults. The server reads the model until the output is shut and answers by writing
 * the results and closing the connection.
 */
class DNAmacaClient
{
	String location;
	int port;
	Steady steady;

	DNAmacaClient(String location, int port, Steady steady)
	{
		this.location = location;
		this.port = port;
		this.steady = steady;
	}

	void sendModel() throws IOException
	{
		Socket s = new Socket();
		try
		{
			// Connecting waits at most 5 seconds.
			s.connect(new InetSocketAddress(location, port), 5000);
			// A server that never answers ends in a SocketTimeoutException instead of a hang.
			s.setSoTimeout(60000);
			// The file is read from the working directory.
			s.getOutputStream().write(Files.readAllBytes(Paths.get("wmca.mod")));
			// Shutting only the output tells the server the model is complete, while the reply can
			// still be read.
			s.shutdownOutput();
			// This reads until the server closes the connection. Each read may wait up to the 60 s
			// timeout.
			byte[] reply = s.getInputStream().readAllBytes();
			steady.parseResults(reply, reply.length);
		}
		finally
		{
			// The socket is closed on failure as well.
			s.close();
		}
	}
}
