/*
 * Parses XML text or files with Android's pull parser, with namespace processing turned off. Each
 * entry point moves to the root start tag and hands off to a recursive readElement. One recursion
 * flattens the document into a map keyed by slash paths; the other builds an XElement tree. skip
 * and readText are helpers for callers that walk a parser themselves.
 */
package com.pribevel.wechatrestore.core.services;

import android.util.Xml;

import com.pribevel.wechatrestore.core.xml.XElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {

	/**
	 * The parser must be on a START_TAG. The depth counter rises on nested starts and falls on
	 * ends, so the method returns on the END_TAG that matches the starting element, with all
	 * descendants consumed.
	 */
	public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * For a text-only element, this returns its text and leaves the parser on the closing tag. If
	 * the next event is not TEXT, it returns "" and the parser stays on that event.
	 */
	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}
	public static Map<String,String> readXml2Map(String xml) throws Exception{
		try (StringReader reader = new StringReader(xml)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(reader);
			parser.nextTag();
			String rootName = parser.getName();
			Map<String, String> root = new HashMap<String, String>();
			readElement(parser, rootName, "//" + rootName, root);
			return root;
		}
	}

	public static Map<String,String> readXml2Map(File xml, String enc) throws Exception{
		try (FileInputStream fs = new FileInputStream(xml)){
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(fs, enc);
			parser.nextTag();
			String rootName = parser.getName();
			Map<String, String> root = new HashMap<String, String>();
			readElement(parser, rootName, "//" + rootName, root);
			return root;
		}
	}
	/**
	 * Attributes are stored under path + "/@" + name, and text is stored under the element's own
	 * path. Later writes to the same key replace earlier ones. With repeated sibling names, or
	 * text split around child elements, only the last value remains.
	 */
	private static void  readElement(XmlPullParser parser, String name, String path, Map<String, String> map) throws IOException, XmlPullParserException {
		// Throws XmlPullParserException unless the parser is on a start tag with this name. This
		// ties each recursive call to the element it was invoked for.
		parser.require(XmlPullParser.START_TAG, null, name);
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attrName = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			map.put(path + "/@" + attrName, value);
		}
		// This loop stops at this element's own END_TAG. Each nested element's end tag is consumed
		// inside its recursive call.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.TEXT) {
				map.put(path, parser.getText());
			} else if (parser.getEventType() == XmlPullParser.START_TAG) {
				String childName = parser.getName();
				readElement(parser, childName, path + "/" + childName, map);
			}
		}
	}



	public static XElement readXml2XElement(String xml) throws Exception{
		try (StringReader reader = new StringReader(xml)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(reader);
			parser.nextTag();
			String rootName = parser.getName();
			return readElement(parser, rootName);
		}
	}

	public static XElement readXml2XElement(File xml, String enc) throws Exception{
		try (FileInputStream fs = new FileInputStream(xml)){
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(fs, enc);
			parser.nextTag();
			String rootName = parser.getName();
			return readElement(parser, rootName);
		}
	}
	/**
	 * Builds the element and its attributes, then its children in document order. setText is
	 * called for each TEXT event, so the last text chunk seen is the one kept.
	 */
	private static XElement readElement(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, name);
		XElement e = new XElement(name);
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attrName = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			e.getAttributes().put(attrName,value);
		}
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.TEXT) {
				e.setText(parser.getText());
			} else if (parser.getEventType() == XmlPullParser.START_TAG) {
				String childName = parser.getName();
				XElement child = readElement(parser, childName);
				e.getChildren().add(child);
			}
		}
		return e;
	}

}
