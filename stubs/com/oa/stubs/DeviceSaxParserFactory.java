/*
 * Stand-in for the device's SAX parser factory (Android's org.apache.harmony.xml.parsers
 * .SAXParserFactoryImpl): on a device the parsers that SAXParserFactory.newInstance() gives
 * process namespaces unless told otherwise, so handlers get each element's local name and
 * namespace uri. Robolectric hands the app the JVM's own factory instead, whose parsers don't
 * (every local name comes as ""); the launcher installs this one, which gives the JVM's parsers
 * with namespaces on, as the device's.
 */
package com.oa.stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The SAX parser factory of the device: the JVM's parsers, processing namespaces by default.
 */
public final class DeviceSaxParserFactory extends SAXParserFactory {

	private final SAXParserFactory mParsers = SAXParserFactory.newDefaultInstance();

	public DeviceSaxParserFactory() {
		mParsers.setNamespaceAware(true);
	}

	/**
	 * Makes SAXParserFactory.newInstance() give this factory from now on, in this JVM.
	 */
	public static void install() {
		System.setProperty(SAXParserFactory.class.getName(), DeviceSaxParserFactory.class.getName());
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// setValidating, setXIncludeAware and setSchema are not passed on to mParsers, so the
		// parsers given never follow them, unlike SAXParserFactory's contract, where new parsers
		// take the factory's settings.
		return mParsers.newSAXParser();
	}

	@Override
	public void setNamespaceAware(boolean awareness) {
		mParsers.setNamespaceAware(awareness);
	}

	@Override
	public boolean isNamespaceAware() {
		return mParsers.isNamespaceAware();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		mParsers.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return mParsers.getFeature(name);
	}
}
