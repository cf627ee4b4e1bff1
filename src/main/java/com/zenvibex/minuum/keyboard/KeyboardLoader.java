/*
 * Reads the keyboard layouts from the minuum_keyboards XML resource and keeps the PrimaryKeyboard
 * entries of the one MinuumKeyboard whose name was requested. getInstance caches a single loader
 * and rebuilds it only when a different name is asked for. Parsing walks the pull parser strictly
 * in order through XmlLayoutReader, building Keys into Layers and Buttons into Rows, then wraps
 * them in a Keyboard with renderers looked up by name. The first parsed keyboard becomes current,
 * and cycleKeyboard and setCurrent then move among the parsed list.
 */
package com.zenvibex.minuum.keyboard;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zenvibex.minuum.R;
import com.zenvibex.minuum.StringUtils;
import com.zenvibex.minuum.ui.BaseRenderer;
import com.zenvibex.minuum.ui.SymbolsRenderer;
import com.zenvibex.minuum.ui.KeyboardRenderer2D;
import com.zenvibex.minuum.ui.NoOpRenderer;
import com.zenvibex.minuum.ui.PlainRenderer;
import com.zenvibex.minuum.ui.ThemedRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyboardLoader {

	private String name;
	private boolean twoDimensional = false;
	private final List keyboards = new ArrayList();
	private Keyboard current;

	/**
	 * Process-wide cached loader; it is replaced whenever getInstance is called with a different
	 * name.
	 */
	private static KeyboardLoader instance = null;

	private KeyboardLoader(Context context, String name) {
		parseLayout(context, name);
		// If the matching MinuumKeyboard has no PrimaryKeyboard, the list is empty and this get(0)
		// throws.
		current = (Keyboard) keyboards.get(0);
	}

	/**
	 * Reuses the cached loader only when the name matches exactly; any other name parses the XML
	 * again and replaces it.
	 */
	public static KeyboardLoader getInstance(Context context, String name) {
		if (instance == null || !instance.name.equals(name)) {
			instance = new KeyboardLoader(context, name);
		}
		return instance;
	}

	private void parseLayout(Context context, String name) {
		// Renderer instances are created once per parse and shared by every keyboard that names
		// the same renderer; an unknown or missing renderer name yields null from the lookup.
		Map renderers = new HashMap();
		renderers.put("LETTERS", new ThemedRenderer(context));
		renderers.put("NUMBERS", new PlainRenderer());
		renderers.put("SYMBOLS", new SymbolsRenderer());
		renderers.put("FLOATING", new NoOpRenderer());
		renderers.put("2D", new KeyboardRenderer2D());
		XmlResourceParser xml = context.getResources().getXml(R.xml.minuum_keyboards);
		XmlLayoutReader layout = new XmlLayoutReader(xml);

		// The first next() moves onto the start-document event and the second onto the root tag,
		// so each expect call checks the current event without advancing.
		layout.next();
		layout.expectStartDocument();
		layout.next();

		boolean foundKeyboard = false;
		layout.expectStartTag("MinuumKeyboards");
		// The loop runs while the current event is another MinuumKeyboard start tag, so anything
		// else ends it and must then be the closing MinuumKeyboards tag.
		for (layout.next(); layout.isStartTag("MinuumKeyboard"); ) {
			final String keyboardName = layout.getAttribute("name");
			// A non-matching keyboard is skipped by advancing to its closing tag and one event
			// past it.
			if (!name.equals(keyboardName)) {
				do {
					layout.next();
				} while (!layout.isEndTag("MinuumKeyboard"));
				layout.next();
			} else {
				this.name = layout.getAttribute("name");
				foundKeyboard = true;
				// One Keyboard is built for each PrimaryKeyboard inside the matching entry, in
				// document order.
				for (layout.next(); layout.isStartTag("PrimaryKeyboard"); ) {
					final String primaryName = layout.getAttribute("name");
					// shiftMode defaults to true; the Keyboard constructor stores its negation as
					// shiftDisabled.
					final boolean shifted = layout.getBooleanAttribute("shiftMode", true);
					final String renderer1D = layout.getAttribute("renderer1D");
					// renderer1D has no default, whereas renderer2D and floatingRenderer fall back
					// to "2D" and "FLOATING".
					final String renderer2D = layout.getAttributeOr("renderer2D", "2D");
					final String floatingRenderer = layout.getAttributeOr("floatingRenderer", "FLOATING");
					layout.next();

					final List layers = new ArrayList();
					layout.expectStartTag("Model1D");
					for (layout.next(); layout.isStartTag("Layer"); ) {
						final boolean layerUppercase = layout.getBooleanAttribute("useUpperCaseForPreview", false);
						layout.next();
						final List glyphs = new ArrayList();
						while (layout.isStartTag("Glyph")) {
							final String value = layout.getAttribute("v");
							final int row = layout.getIntAttribute("staggeringRow", -1);
							// The event right after a Glyph start tag must be its end tag, so a
							// Glyph carries no child content.
							layout.next();
							layout.expectEndTag("Glyph");
							layout.next();
							// The label keeps the raw value; only in layers marked
							// useUpperCaseForPreview is the output converted to upper case.
							final Key key = new Key(value, layerUppercase ? StringUtils.toUpper(value) : value);
							key.staggeringRow = row;
							glyphs.add(key);
						}
						layout.expectEndTag("Layer");
						layout.next();
						layers.add(new Layer((Key[]) glyphs.toArray(new Key[glyphs.size()])));
					}
					layout.expectEndTag("Model1D");
					layout.next();
					
					layout.expectStartTag("Model2D");
					layout.next();
					final List rows = new ArrayList();
					while (layout.isStartTag("Row")) {
						layout.next();
						List buttons = new ArrayList();
						while (layout.isStartTag("Button")) {
							String modeStr = layout.getAttribute("mode");
							String v = layout.getAttribute("v");
							String v1 = layout.getAttribute("v1");
							String v2 = layout.getAttribute("v2");
							// A mode string that is not a ButtonMode constant makes valueOf throw
							// IllegalArgumentException. The primary key's output is upper-cased,
							// while the v1 and v2 keys use their label as output.
							final Button button = new Button(modeStr != null ? ButtonMode.valueOf(modeStr) : ButtonMode.GLYPH,
									v != null ? new Key(v, StringUtils.toUpper(v)) : null,
									v1 != null ? new Key(v1) : null,
									v2 != null ? new Key(v2) : null);
							buttons.add(button);
							layout.next();
							layout.expectEndTag("Button");
							layout.next();
						}
						layout.expectEndTag("Row");
						layout.next();
						// The row index is the count of rows built so far, so rows are numbered
						// from 0 in document order.
						rows.add(new Row(rows.size(), buttons));
					}
					layout.expectEndTag("Model2D");
					layout.next();
					layout.expectEndTag("PrimaryKeyboard");
					layout.next();
					Keyboard keyboard = new Keyboard(
							primaryName,
							shifted,
							(Layer[]) layers.toArray(new Layer[layers.size()]),
							(Row[]) rows.toArray(new Row[rows.size()])
					);
					keyboard.setRenderer1D((BaseRenderer) renderers.get(renderer1D));
					keyboard.setFloatingRenderer((BaseRenderer) renderers.get(floatingRenderer));
					keyboard.setRenderer2D((BaseRenderer) renderers.get(renderer2D));
					keyboards.add(keyboard);
				}
				layout.expectEndTag("MinuumKeyboard");
				layout.next();
			}
		}
		layout.expectEndTag("MinuumKeyboards");
		layout.next();
		layout.expectEndDocument();
		xml.close();

		// The unknown-name error is raised only after the whole document has been read and the
		// parser closed.
		if (!foundKeyboard) {
			throw new IllegalArgumentException("Keyboard layout named " + name + " not found");
		}
	}

	public Keyboard getCurrent() {
		return current;
	}

	/**
	 * Returns the neighbour in the list with wrap-around but does not change current. With three
	 * keyboards, forward from index 2 gives 3 and wraps to 0, and backward from 0 gives -1 and
	 * wraps to 2; a current that is not in the list starts from indexOf's -1.
	 */
	public Keyboard cycleKeyboard(boolean forward) {
		int index = 0;
		if (current != null) {
			index = keyboards.indexOf(current) + (forward ? 1 : -1);
			if (index < 0) {
				index = keyboards.size() - 1;
			} else if (index >= keyboards.size()) {
				index = 0;
			}
		}
		return (Keyboard) (keyboards.get(index));
	}

	/**
	 * Only a keyboard produced by this loader's parse is accepted; anything else throws
	 * IllegalArgumentException.
	 */
	public void setCurrent(Keyboard newKeyboard) {
		if (!keyboards.contains(newKeyboard)) {
			throw new IllegalArgumentException();
		}
		this.current = newKeyboard;
	}

	public Keyboard getFirst() {
		return (Keyboard) keyboards.get(0);
	}

	public void setTwoDimensional(boolean twoDimensional) {
		this.twoDimensional = twoDimensional;
	}

	public List getKeyboards() {
		return keyboards;
	}

	public boolean isTwoDimensional() {
		return twoDimensional;
	}
}
