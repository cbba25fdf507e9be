package org.microemu.cldc.sms;

import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.cldc.ClosedConnection;

/**
 * Test-only "sms:" protocol, found by MicroEmulator's Connector by its name. Only while a test sets
 * paying is a text message taken as sent, so that the test can make a purchase pay; otherwise the
 * protocol is missing, as in the game's host.
 */
public class Connection implements ClosedConnection {
    public static volatile boolean paying;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!paying) {
            throw new ConnectionNotFoundException(name);
        }
        try {
            ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            Class<?> connection = Class.forName("javax.wireless.messaging.MessageConnection", false, loader);
            Class<?> text = Class.forName("javax.wireless.messaging.TextMessage", false, loader);
            final Object message = Proxy.newProxyInstance(loader, new Class<?>[]{text}, (p, m, a) -> null);
            return (javax.microedition.io.Connection) Proxy.newProxyInstance(loader, new Class<?>[]{connection},
                    (p, m, a) -> m.getName().equals("newMessage") ? message : null);
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        }
    }
}
