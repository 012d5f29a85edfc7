/*
 * Writes a plain text form field as one multipart part: a Content-Disposition header naming the
 * field, the blank line ending the headers, then the value as text.
 */
package com.fenrofen.utils.stream.entity;

import java.io.DataOutputStream;
import java.io.IOException;

public class HttpPostData extends HttpPost {
	private String mName;
	private String mValue;
	
	public HttpPostData(String name, String value) {
		mName 		= name;
		mValue 		= value;
	}
	
	@Override
	void writeData(DataOutputStream wr) throws IOException {
		// The second separator is the blank line that ends the headers.
		wr.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"%s%s", mName, LINE_SEPARATOR, LINE_SEPARATOR)); 
		wr.writeBytes(String.format("%s", mValue)); 
	}
}
