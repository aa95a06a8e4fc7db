/*
 * Stand-in carrier: the "sms" protocol that MicroEmulator's Connector finds
 * by name (org.microemu.cldc.<protocol>.Connection). There is no network to
 * send to here, so each message sent is recorded as one line,
 * "number<TAB>text", appended to the file named by the system property
 * ctmanmobile.sms.log, or printed on the console when it is not set.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.number = name.substring(name.indexOf("://") + 3);
        return connection;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public synchronized void send(Message msg) throws IOException {
        String line = number + "\t" + ((Text) msg).text;
        String log = System.getProperty("ctmanmobile.sms.log");
        if (log == null) {
            System.out.println("SMS sent: " + line);
            return;
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(log, true), "UTF-8");
        try {
            out.write(line + "\n");
        } finally {
            out.close();
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
