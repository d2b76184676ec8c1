/*
 * Reads frame layouts from an XML stream with a SAX handler: each frame element starts a new
 * FrameInfo, each content element becomes a FrameContent added to it, and each closing frame tag
 * appends that FrameInfo to the list that parse returns.
 */
package com.lorritia.vediocollage.entity;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FrameParser {
	private static FrameParser frameParser;

	private static final String TAG = FrameParser.class.getSimpleName();
	private static final String FRAME = "frame";
	private static final String CONTENT = "content";

	private List<FrameInfo> frameInfos = new ArrayList<FrameInfo>();

	private FrameParser() {
		super();
	}

	/**
	 * The static field is not assigned anywhere in this class, so each call builds a new parser
	 * with an empty result list.
	 */
	public static FrameParser getInstance() {
		if (frameParser != null) {
			return frameParser;
		} else {
			return new FrameParser();
		}
	}

	/**
	 * Results pile up in frameInfos, so a second parse on the same instance returns one list
	 * holding the frames of both documents.
	 */
	public List<FrameInfo> parse(InputStream in, Xml.Encoding encoding)
			throws IOException, SAXException {
		Xml.parse(in, encoding, new leyiContentHandler());
		return frameInfos;
	}

	private class leyiContentHandler extends DefaultHandler {
		private FrameInfo frameInfo;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			if (FRAME.equals(qName)) {
				frameInfo = new FrameInfo();
			}

			// A content element that comes before any frame element finds frameInfo still null,
			// and the add call throws.
			if (CONTENT.equals(qName)) {
				FrameContent frameContent = new FrameContent(atts);
				frameInfo.add(frameContent);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (FRAME.equals(qName)) {
				frameInfos.add(frameInfo);
			}
		}
	}

}
