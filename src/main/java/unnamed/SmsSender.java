package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// helper that sends a text message through the wireless messaging API
final class SmsSender implements Runnable {
	// the message connection address
	protected String url;
	// the text to put in the message
	protected String payload;

	/**
	 * url and payload must be set before run; only IOException is caught, and the connection is
	 * closed whether or not sending succeeded.
	 */
	public final void run() {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector
					.open(url);
			TextMessage message = (TextMessage) connection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(payload);
			connection.send(message);

		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException io) {
					io.printStackTrace();
				}
			}
		}
	}
}
