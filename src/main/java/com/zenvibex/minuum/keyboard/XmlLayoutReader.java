/*
 * Wraps an XmlResourceParser with small helpers that turn every parse problem into an
 * IllegalStateException with the message "Parsing error ...". The caller advances one event at a
 * time with next(). The expect methods assert on the current event without moving, and isStartTag
 * and isEndTag test it as loop conditions. Attributes are read with no namespace.
 */
package com.zenvibex.minuum.keyboard;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class XmlLayoutReader {

	private final XmlResourceParser parser;

	XmlLayoutReader(final XmlResourceParser parser) {
		this.parser = parser;
	}

	/**
	 * Returns defaultValue when the attribute is absent, as the platform parser does.
	 */
	int getIntAttribute(final String name, final int defaultValue) {
		return parser.getAttributeIntValue(null, name, defaultValue);
	}

	String getAttributeOr(final String name, final String defaultValue) {
		final String value = parser.getAttributeValue(null, name);
		return value != null ? value : defaultValue;
	}

	/**
	 * Checks the current event only; it does not advance.
	 */
	void expectStartDocument() {
		try {
			if (parser.getEventType() != XmlPullParser.START_DOCUMENT)
				fail("Expected start document");
		} catch (Exception e) {
			failWith(e);
		}
	}

	/**
	 * Always throws, so any call to it ends parsing.
	 */
	void fail(final String reason) {
		logPosition();
		throw new IllegalStateException("Parsing error " + reason);
	}

	/**
	 * Prints the stack trace and then fails with the exception's text in the message.
	 */
	void failWith(final Throwable e) {
		e.printStackTrace();
		fail("Exception " + e.toString());
	}

	boolean getBooleanAttribute(final String name, final boolean defaultValue) {
		return parser.getAttributeBooleanValue(null, name, defaultValue);
	}

	void logPosition() {
		try {
			final int etype = parser.getEventType();
			String logLine = XmlPullParser.TYPES[etype] + "[" + parser.getLineNumber() + ":" + parser.getColumnNumber() + "]";
			switch (etype) {
			case XmlPullParser.END_TAG:
				logLine += "</" + parser.getName() + ">";
				break;
			case XmlPullParser.START_TAG:
				logLine += "<" + parser.getName() + "...";
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	void expectStartTag(final String tag) {
		try {
			if (parser.getEventType() != XmlPullParser.START_TAG || !tag.equals(parser.getName()))
				fail("Expected <" + tag);
		} catch (XmlPullParserException e) {
			failWith(e);
		}
	}

	void expectEndDocument() {
		try {
			if (parser.getEventType() != XmlPullParser.END_DOCUMENT)
				fail("Expected end document");
		} catch (Exception e) {
			failWith(e);
		}
	}

	void expectEndTag(final String tag) {
		try {
			if (parser.getEventType() != XmlPullParser.END_TAG || !tag.equals(parser.getName()))
				fail("Expected </" + tag + "> got : "
						+ parser.getName()
						+ " " + (parser.getEventType() == XmlPullParser.START_TAG ? "START_TAG"
								: (parser.getEventType() == XmlPullParser.END_TAG ? "END_TAG" : "OTHER TAG TYPE")));
		} catch (XmlPullParserException e) {
			failWith(e);
		}
	}

	/**
	 * Moves exactly one event forward; parser and I/O exceptions both become IllegalStateException
	 * through failWith.
	 */
	void next() {
		try {
			parser.next();
		} catch (XmlPullParserException e) {
			failWith(e);
		} catch (IOException e) {
			failWith(e);
		}
	}

	/**
	 * Returns false instead of throwing on a mismatch, which lets the loader use it to end a loop.
	 */
	boolean isStartTag(final String tagName) {
		try {
			if (parser.getEventType() == XmlPullParser.START_TAG && tagName.equals(parser.getName()))
				return true;
		} catch (XmlPullParserException e) {
			failWith(e);
		}
		return false;
	}

	boolean isEndTag(final String tagName) {
		try {
			if (parser.getEventType() == XmlPullParser.END_TAG && tagName.equals(parser.getName()))
				return true;
		} catch (XmlPullParserException e) {
			failWith(e);
		}
		return false;
	}

	/**
	 * Returns null when the attribute is absent, with no default.
	 */
	String getAttribute(final String name) {
		return parser.getAttributeValue(null, name);
	}
}
