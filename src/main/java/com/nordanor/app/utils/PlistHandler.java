/*
 * SAX handler that builds Java objects from plist XML as it parses. stack holds the open arrays
 * and dicts, keys holds dict keys waiting for their values, and text gathers each element's
 * character data. Each finished value is added to the container on top of the stack, and the
 * outermost container becomes root.
 */
package com.nordanor.app.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * plist(XML)解析：array解析为ArrayList，dict解析为HashMap，其余值均为String
 */
public class PlistHandler extends DefaultHandler {

	private LinkedList<Object> stack = new LinkedList<Object>();
	private LinkedList<String> keys = new LinkedList<String>();
	private StringBuilder text = new StringBuilder();
	private Object root;

	public Object getArrayResult() {
		// Returns null when the top level was a dict or nothing was parsed.
		return root instanceof ArrayList ? root : null;
	}

	@Override
	public void startDocument() throws SAXException {
		stack.clear();
		keys.clear();
		root = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		text.setLength(0);
		// Uses the local name when the parser gives one and the qualified name otherwise, so the
		// handler works with or without namespace support.
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if ("array".equals(name)) {
			push(new ArrayList<Object>());
		} else if ("dict".equals(name)) {
			push(new HashMap<String, Object>());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if ("array".equals(name) || "dict".equals(name)) {
			stack.removeLast();
		} else if ("key".equals(name)) {
			keys.addLast(text.toString());
		} else if ("true".equals(name) || "false".equals(name)) {
			// Booleans are empty elements, so the tag name itself is stored as the string.
			add(name);
		} else if (!"plist".equals(name)) {
			add(text.toString());
		}
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	private void push(Object container) {
		// The first container opened becomes root. Later containers are added to their parent
		// before being pushed, so they are filled in place.
		if (stack.isEmpty()) {
			root = container;
		} else {
			add(container);
		}
		stack.addLast(container);
	}

	@SuppressWarnings("unchecked")
	private void add(Object value) {
		if (stack.isEmpty()) {
			return;
		}
		Object parent = stack.getLast();
		// In a dict, the value pairs with the most recent key, which is then removed. A value with
		// no key waiting is dropped.
		if (parent instanceof ArrayList) {
			((ArrayList<Object>) parent).add(value);
		} else if (!keys.isEmpty()) {
			((HashMap<String, Object>) parent).put(keys.removeLast(), value);
		}
	}
}
