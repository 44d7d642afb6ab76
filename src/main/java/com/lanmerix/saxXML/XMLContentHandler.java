package com.lanmerix.saxXML;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentHandler extends DefaultHandler {
	private static final String FIX_INFO = "fix_info";
	private static final String DEVICE_CHECK = "device_check";
	private static final String EMBLEM_ADD = "emblem_add";
	private static final String NUM_ADD = "num_add";
	private static final String SLOT_UNLOCK = "slot_unlock";
	private static final String PACKAGE_NAME = "package_name";
	private static final String NUM_COUNT = "num_count";

	private List<FixIAP> fixiaps;
	private FixIAP fixiap;
	private String currentTag;
	private String currentText;

	public List<FixIAP> getFixIAPs() {
		return fixiaps;
	}

	public void setFixIAPs(List<FixIAP> fixiaps) {
		this.fixiaps = fixiaps;
	}

	/**
	 * Each parse starts a new list, replacing any list given to setFixIAPs.
	 */
	@Override
	public void startDocument() throws SAXException {
		/*
		 * <?xml version="1.0" encoding="utf-8"?>
		 */
		fixiaps = new ArrayList<FixIAP>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		/*
		 * <tag a1="" a2="">
		 */
		if (FIX_INFO.equals(localName)) {
			fixiap = new FixIAP();
		}
		// Matching uses localName, which SAX leaves empty unless the parser is namespace-aware;
		// then no tag matches.
		currentTag = localName;
		currentText = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text outside a fix_info element is ignored.
		if (fixiap != null) {
			// A field's text may arrive in several calls; keep all of it since the start tag.
			currentText += new String(ch, start, length);
			if (DEVICE_CHECK.equals(this.currentTag)) {
				fixiap.setDevice(currentText);
			} else if (EMBLEM_ADD.equals(this.currentTag)) {
				fixiap.setEmblem_Add(currentText);
			} else if (NUM_ADD.equals(this.currentTag)) {
				fixiap.setNum_Add(currentText);
			} else if (SLOT_UNLOCK.equals(this.currentTag)) {
				fixiap.setSlot_Unlock(currentText);
			} else if (PACKAGE_NAME.equals(this.currentTag)) {
				fixiap.setpackage_name(currentText);
			} else if (NUM_COUNT.equals(this.currentTag)) {
				fixiap.setNum_Count(currentText);
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		/*
		 * </tag>
		 */
		if (FIX_INFO.equals(localName) && this.fixiap != null) {
			this.fixiaps.add(this.fixiap);
			// Field text after this point is dropped until the next fix_info opens.
			this.fixiap = null;
		}
		// Clearing the tag keeps whitespace that arrives after an end tag from overwriting the
		// field just set.
		currentTag = null;
	}
}
