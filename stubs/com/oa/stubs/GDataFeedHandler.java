/*
 * Stand-in for Google's GData feeds (hosts gdata.youtube.com, the YouTube uploads and playlists,
 * and picasaweb.google.com, the Picasa albums), which can't be had here: it serves each feed from
 * its Atom file under stubs/data/<host>/, a page at a time, as GData does.
 */
package com.oa.stubs;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A GData feed host: GET &lt;feed path&gt; answers the Atom feed of the data file &lt;feed
 * path&gt;.xml with its entries paged by "start-index" (from 1) and "max-results" (25 without
 * it), ordered by "orderby" (updated or published, newest first; the file's order without it), and
 * openSearch:totalResults, startIndex, itemsPerPage and the rel="next" link set to match. A feed
 * that has no file is 404; a start-index below 1 or max-results outside 1..50 (1000 for Picasa)
 * is 400, and "alt" other than atom is 400, as GData answers them.
 */
public final class GDataFeedHandler implements HostHandler {

	public static final String YOUTUBE = "gdata.youtube.com";
	public static final String PICASA = "picasaweb.google.com";

	private static final String ATOM = "http://www.w3.org/2005/Atom";
	private static final String OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/";
	private static final int DEFAULT_MAX_RESULTS = 25;

	private final int mMaxResultsLimit;

	/**
	 * A handler for the host whose largest page is maxResultsLimit entries (50 on YouTube, 1000
	 * on Picasa).
	 */
	public GDataFeedHandler(int maxResultsLimit) {
		mMaxResultsLimit = maxResultsLimit;
	}

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		if (!"GET".equals(request.method) || request.path.endsWith("/")) {
			return null;
		}
		File f = request.dataFile(request.path.substring(1) + ".xml");
		if (f == null || !f.isFile()) {
			return null;
		}
		String alt = request.param("alt");
		// Only Atom is served here, so alt=rss or alt=json, which GData answers in those forms,
		// gets 400 in this stub.
		if (alt != null && !alt.equals("atom")) {
			return StubResponse.text(400, "Invalid value for alt parameter: " + alt);
		}
		int start = intParam(request, "start-index", 1);
		int max = intParam(request, "max-results", DEFAULT_MAX_RESULTS);
		if (start < 1) {
			return StubResponse.text(400, "Invalid value for start-index parameter");
		}
		if (max < 1 || max > mMaxResultsLimit) {
			return StubResponse.text(400, "Invalid value for max-results parameter");
		}
		try {
			Document feed = parse(f);
			Element root = feed.getDocumentElement();
			List<Element> entries = new ArrayList<Element>();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (isAtom(n, "entry")) {
					entries.add((Element) n);
				}
			}
			for (Element e : entries) {
				root.removeChild(e);
			}
			final String order = request.param("orderby");
			// Any other orderby value is ignored and keeps the file's order, whereas YouTube's
			// feeds also sort by viewCount, rating or relevance.
			if ("updated".equals(order) || "published".equals(order)) {
				Collections.sort(entries, new Comparator<Element>() {
					@Override
					public int compare(Element a, Element b) {
						// ISO dates of one form sort as text.
						return childText(b, order).compareTo(childText(a, order));
					}
				});
			}
			int from = Math.min(entries.size(), start - 1);
			int to = Math.min(entries.size(), from + max);
			for (Element e : entries.subList(from, to)) {
				root.appendChild(e);
			}
			setOpenSearch(feed, "totalResults", entries.size());
			setOpenSearch(feed, "startIndex", start);
			setOpenSearch(feed, "itemsPerPage", max);
			setNextLink(feed, request, to < entries.size() ? to + 1 : -1, max);
			return new StubResponse(200, "application/atom+xml; charset=UTF-8", serialize(feed));
		} catch (SAXException e) {
			throw new IOException("Bad feed file " + f, e);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	private static int intParam(StubRequest request, String name, int missing) {
		String value = request.param(name);
		if (value == null) return missing;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static boolean isAtom(Node n, String localName) {
		return n.getNodeType() == Node.ELEMENT_NODE && ATOM.equals(n.getNamespaceURI())
			&& localName.equals(n.getLocalName());
	}

	private static String childText(Element entry, String localName) {
		for (Node n = entry.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (isAtom(n, localName)) return n.getTextContent().trim();
		}
		return "";
	}

	private static void setOpenSearch(Document feed, String name, int value) {
		NodeList found = feed.getDocumentElement().getElementsByTagNameNS(OPENSEARCH, name);
		Element e;
		if (found.getLength() > 0) {
			e = (Element) found.item(0);
		} else {
			e = feed.createElementNS(OPENSEARCH, "openSearch:" + name);
			feed.getDocumentElement().insertBefore(e, firstEntry(feed));
		}
		e.setTextContent(String.valueOf(value));
	}

	/**
	 * The rel="next" link to the page from nextStart (1-based), or none when nextStart is -1.
	 */
	private static void setNextLink(Document feed, StubRequest request, int nextStart, int max) {
		Element root = feed.getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (isAtom(n, "link") && "next".equals(((Element) n).getAttribute("rel"))) {
				root.removeChild(n);
				break;
			}
		}
		if (nextStart < 0) return;
		StringBuilder href = new StringBuilder("https://" + request.host + request.path + "?");
		for (java.util.Map.Entry<String, String> p : request.params.entrySet()) {
			if (p.getKey().equals("start-index") || p.getKey().equals("max-results")) continue;
			href.append(p.getKey()).append('=').append(p.getValue()).append('&');
		}
		href.append("start-index=").append(nextStart).append("&max-results=").append(max);
		Element link = feed.createElementNS(ATOM, "link");
		link.setAttribute("rel", "next");
		link.setAttribute("type", "application/atom+xml");
		link.setAttribute("href", href.toString());
		root.insertBefore(link, firstEntry(feed));
	}

	private static Node firstEntry(Document feed) {
		for (Node n = feed.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (isAtom(n, "entry")) return n;
		}
		return null;
	}

	private static Document parse(File f) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(f);
	}

	private static byte[] serialize(Document feed) throws TransformerException {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.transform(new DOMSource(feed), new StreamResult(out));
		return out.toByteArray();
	}
}
