package com.youdao.bigbang.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects an element's text in buffer. Subclasses read it in endElement before
 * calling super, which clears it.
 */
public abstract class BaseXmlHandler extends DefaultHandler {

	protected StringBuilder buffer = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		buffer.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		buffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	protected String trimBuffer(StringBuilder buffer) {
		return buffer.toString().trim();
	}
}
