/*
 * Writes a file form field as one multipart part: a Content-Disposition header with the field and
 * file names, a Content-Type header, the blank line ending the headers, then the raw bytes.
 */
package com.fenrofen.utils.stream.entity;

import java.io.DataOutputStream;
import java.io.IOException;

public class HttpPostImage extends HttpPost {
	private String mName;
	private String mFileName;
	private String mContentType;
	private byte[] mRawData;
	
	public HttpPostImage(String name, String filename, String contentType, byte[] data) {
		mName			= name;
		mFileName 		= filename;
		mContentType 	= contentType;
		mRawData		= data;
	}
	
	@Override
	void writeData(DataOutputStream wr) throws IOException {
		wr.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"%s", mName, mFileName, LINE_SEPARATOR)); 
		// The second separator is the blank line before the binary body.
		wr.writeBytes(String.format("Content-Type: %s%s%s", mContentType, LINE_SEPARATOR, LINE_SEPARATOR)); 
		// The body goes out through write as bytes, while the header text goes through writeBytes.
		wr.write(mRawData);
	}
}
