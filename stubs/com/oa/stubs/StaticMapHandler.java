/*
 * Stand-in for Google's static map images (host maps.googleapis.com, /maps/api/staticmap), which
 * can't be had here: it draws a plain map image of the size asked for with the marker in the
 * colour asked for at its middle.
 */
package com.oa.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * GET /maps/api/staticmap?size=&lt;w&gt;x&lt;h&gt;&amp;center=..&amp;markers=color:0xRRGGBB|..: a
 * PNG of w by h pixels (each at most 640, as the service's), land-coloured, with a round marker of
 * the markers' colour (red without one) in the middle. 400 without a size of that form or without
 * a center or markers. Anything else goes to the host's data files.
 */
public final class StaticMapHandler implements HostHandler {

	public static final String HOST = "maps.googleapis.com";

	private static final String PATH = "/maps/api/staticmap";
	private static final int MAX_SIZE = 640;
	private static final int LAND = 0xE8E4D8;
	private static final Pattern SIZE = Pattern.compile("([0-9]{1,5})x([0-9]{1,5})");
	private static final Pattern COLOR = Pattern.compile("color:0x([0-9A-Fa-f]{6})");

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		if (!"GET".equals(request.method) || !PATH.equals(request.path)) {
			return null;
		}
		String size = request.param("size");
		Matcher m = size == null ? null : SIZE.matcher(size);
		if (m == null || !m.matches() || Integer.parseInt(m.group(1)) == 0 || Integer.parseInt(m.group(2)) == 0) {
			return StubResponse.text(400, "The size parameter must be set as <width>x<height>.");
		}
		String markers = request.param("markers");
		if (request.param("center") == null && markers == null) {
			return StubResponse.text(400, "A center or markers must be given.");
		}
		int marker = 0xFF0000;
		Matcher c = markers == null ? null : COLOR.matcher(markers);
		if (c != null && c.find()) {
			marker = Integer.parseInt(c.group(1), 16);
		}
		int w = Math.min(MAX_SIZE, Integer.parseInt(m.group(1)));
		int h = Math.min(MAX_SIZE, Integer.parseInt(m.group(2)));
		return new StubResponse(200, "image/png", png(w, h, marker));
	}

	/**
	 * An RGB PNG of w by h, land-coloured, with a disc of the marker colour in the middle.
	 */
	private static byte[] png(int w, int h, int marker) throws IOException {
		int r = Math.max(2, Math.min(w, h) / 12);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			deflate.write(0);
			for (int x = 0; x < w; x++) {
				int dx = x - w / 2, dy = y - h / 2;
				int rgb = dx * dx + dy * dy <= r * r ? marker : LAND;
				deflate.write(rgb >> 16 & 0xFF);
				deflate.write(rgb >> 8 & 0xFF);
				deflate.write(rgb & 0xFF);
			}
		}
		deflate.close();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(header);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes("US-ASCII");
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
