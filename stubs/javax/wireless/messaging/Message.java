/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only the members
 * that unnamed.SmsSender calls. MicroEmulator has no "sms:" protocol, so no message is ever sent
 * and every purchase answers unpaid.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
