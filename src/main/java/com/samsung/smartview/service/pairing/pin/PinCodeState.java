/*
 * Parses an XML reply from the host's PIN page and records whether its first <state> element says
 * the page is running.
 */
package com.samsung.smartview.service.pairing.pin;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class PinCodeState {

	private static final String STOPPED = "stopped";

	private static final String RUNNING = "running";

	private static final String STATE_TAG = "state";

	/**
	 * Stays false unless the text is exactly "running"; a missing <state> element or any other
	 * text, such as "Running", leaves it false.
	 */
	private boolean isRunning;

	public PinCodeState(InputStream inputStream)
			throws ParserConfigurationException, IOException, SAXException {
		final DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		// the document comes from the network, so entities are not resolved
		try {
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (ParserConfigurationException e) {
			// Reached when the parser does not support the doctype feature; entity expansion is
			// turned off instead.
			factory.setExpandEntityReferences(false);
		}
		final DocumentBuilder builder = factory.newDocumentBuilder();
		final Document document = builder.parse(inputStream);
		document.getDocumentElement().normalize();
		final NodeList elements = document.getElementsByTagName(STATE_TAG);
		// Only the first match counts; item returns null when there is none, and later <state>
		// elements are ignored.
		final Node node = elements.item(0);
		if (node != null) {
			final String value = node.getTextContent();
			if (STOPPED.equals(value)) {
				isRunning = false;
			} else if (RUNNING.equals(value)) {
				isRunning = true;
			}
		}
	}

	public boolean isRunning() {
		return isRunning;
	}
}
