/*
 * Stand-in for the Wireless Messaging API (JSR 120), which MicroEmulator
 * does not carry: only the members the program calls.
 */
package javax.wireless.messaging;

public interface Message {
}
