/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only the members
 * that unnamed.SmsSender calls. Nothing implements it: Connector.open("sms://...") finds no
 * protocol in MicroEmulator and throws, so the send fails as on a phone without messaging.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
