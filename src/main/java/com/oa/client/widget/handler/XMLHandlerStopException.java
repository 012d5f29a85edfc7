/*
 * SAXException a handler throws to end parsing early, keeping its message in mError, with a fixed
 * message when none is given.
 */
package com.oa.client.widget.handler;

import org.xml.sax.SAXException;

public class XMLHandlerStopException extends SAXException {
	private static final long	serialVersionUID	= 438569837442568485L;
	String						mError;

	public XMLHandlerStopException() {
		super();
		mError = "Force stop parsing";
	}

	public XMLHandlerStopException(String err) {
		super(err);
		mError = err;
	}

	public String getError() {
		return mError;
	}
}
