package com.fenritor.veihjelp.libs.xml;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler: subclasses read currentValue, the trimmed text of the element just closed, and
 * collect their objects in datalist. currentElement is left to the subclass.
 */
public class XMLLibs extends DefaultHandler {

	protected boolean currentElement = false;
	protected String currentValue = "";
	protected JSONArray datalist = new JSONArray();

	private final StringBuilder text = new StringBuilder();

	/**
	 * Parses the asset and returns datalist; a missing or broken asset gives what was read so far.
	 */
	public JSONArray getDataFromAsset(Context context, String asset) {
		datalist = new JSONArray();
		try {
			InputStream in = context.getAssets().open(asset);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, this);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datalist;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		text.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		currentValue = text.toString().trim();
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}
}
