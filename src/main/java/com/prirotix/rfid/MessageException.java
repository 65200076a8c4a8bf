/*
 * Checked exception that carries only a message.
 */
package com.prirotix.rfid;

/**
 * A failure whose message is shown as is (e.g. why the licence file could not be read).
 */
public class MessageException extends Exception {
	public MessageException(String message) {
		super(message);
	}
}
