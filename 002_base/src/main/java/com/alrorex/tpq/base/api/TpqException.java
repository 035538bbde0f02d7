package com.alrorex.tpq.base.api;

import java.io.Serializable;

/**
 * Unchecked, so any layer can throw it without declaring it. It carries an untranslated message
 * key and arguments next to the message.
 */
public class TpqException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	protected String messageKey;
	protected Serializable[] messageArgs;
	
	/**
	 * empty constructor
	 */
	public TpqException() {
		this(null, null, null);
	}
	
	/**
	 * constructor only with message (already translated)
	 * @param aMessage
	 */
	public TpqException(String aMessage) {
		this(aMessage, null, null);
	}
	
	/**
	 * constructor only with message (already translated) and message key but without message args
	 * @param aMessage
	 * @param aMessageKey
	 */
	public TpqException(String aMessage, String aMessageKey) {
		this(aMessage, aMessageKey, null);
	}
	
	/**
	 * constructor with message (already translated), message key and message args.
	 * @param aMessage
	 * @param aMessageKey
	 * @param aMessageArgs
	 */
	public TpqException(String aMessage, String aMessageKey, Serializable[] aMessageArgs) {
		super(aMessage);
		this.messageKey = aMessageKey;
		this.messageArgs = aMessageArgs;
	}
	
	/**
	 * constructor with message key and Throwable as cause. Message key is the main message.
	 * @param aMessageKey
	 * @param aCause
	 */
	public TpqException(String aMessageKey, Throwable aCause) {
		// The key doubles as the detail message here, so getMessage() returns the key, not
		// translated text.
		super(aMessageKey, aCause);
		this.messageKey = aMessageKey;
		this.messageArgs = null;
	}

	/**
	 * @return the message key
	 */
	public String getMessageKey() {
		return messageKey;
	}

	/**
	 * @return the message args
	 */
	public Serializable[] getMessageArgs() {
		return messageArgs;
	}
}
