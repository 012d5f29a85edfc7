/*
 * Writes one multipart/form-data part: write emits the opening boundary line, lets the subclass
 * emit headers and body through writeData, then writes a CRLF, the boundary and another CRLF.
 */
package com.fenrofen.utils.stream.entity;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class HttpPost {
	final static String BOUNDARY 		= "*4a4142454c4c414e*"; 
	final static String LINE_SEPARATOR 	= "\r\n"; 
	
	public final void write(DataOutputStream wr) throws IOException {
		//header
		wr.writeBytes(String.format("--%s%s", BOUNDARY, LINE_SEPARATOR));
		
		// The subclass supplies headers, the blank line and the content.
		writeData(wr);
		
		//tail
		wr.writeBytes(String.format("%s--%s%s", LINE_SEPARATOR, BOUNDARY, LINE_SEPARATOR)); 
	}
	
	abstract void writeData(DataOutputStream wr) throws IOException;
}
