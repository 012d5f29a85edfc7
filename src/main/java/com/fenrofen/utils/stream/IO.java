/*
 * Stream helpers that copy through one shared buffer loop and close what they are given, plus a
 * response stream that disconnects its HTTP connection when closed.
 */
package com.fenrofen.utils.stream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Stream helpers: reading a stream whole, copying it to a file, and the stream of an HTTP
 * connection that releases the connection when closed.
 */
public final class IO {

	private static final int BUFFER_SIZE = 8192;

	private IO() {
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String readString(InputStream is) throws IOException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Everything is read into memory before decoding, so a multi-byte UTF-8 character
			// split across reads still decodes whole.
			copy(is, out);
			return out.toString("UTF-8");
		} finally {
			// Closed in finally, so the stream is closed even when the read fails.
			is.close();
		}
	}

	/**
	 * Copies the stream to its end into the file, replacing what the file held, and closes both.
	 */
	public static void write(InputStream is, File dest) throws IOException {
		try {
			// FileOutputStream truncates the file, so the file's old content is gone even when the
			// copy then fails.
			final OutputStream out = new FileOutputStream(dest);
			try {
				copy(is, out);
			} finally {
				out.close();
			}
		} finally {
			// The input is closed after the output, and even when the file cannot be opened.
			is.close();
		}
	}

	private static void copy(InputStream is, OutputStream out) throws IOException {
		final byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		// Copies until read gives -1; closing is left to the callers.
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * The response stream of an HTTP connection. It is opened when this is made, so an HTTP
	 * error is thrown here, and closing it disconnects the connection.
	 */
	public static class FlushedInputStream extends FilterInputStream {

		private final HttpURLConnection mConnection;

		public FlushedInputStream(HttpURLConnection connection) throws IOException {
			// Opening the stream here means an HTTP error status throws from the constructor.
			super(connection.getInputStream());
			mConnection = connection;
		}

		@Override
		public void close() throws IOException {
			try {
				super.close();
			} finally {
				// Disconnected in finally, so the connection is released even when closing the
				// stream throws.
				mConnection.disconnect();
			}
		}
	}
}
