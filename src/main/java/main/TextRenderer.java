/*
 * Loads a glyph-order string and two bitmap fonts into static fields, then measures, wraps and
 * draws text from them. Each font is an image plus one five-byte metrics row per glyph: u, v,
 * width, height and a vertical offset. A character's index in glyphChars selects its row, and
 * drawGlyph copies that rectangle from the image. The static outlined and useLowerHalf flags
 * choose the drawing style for every call. The constructor must run before any static method,
 * because glyphChars and the fonts are set only there.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
	/**
	 * A character missing from this string gets index -1, and the metrics lookup then throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String glyphChars;
	public static byte[][] mFontMetrics;
	public static int mFontHeight;
	public static Image mFontImage;
	public static byte[][] tFontMetrics;
	public static int tFontHeight;
	public static Image tFontImage;
	/**
	 * Shared by readText and readChars: readText opens it and readChars pulls bytes from it.
	 */
	private InputStream resourceStream = null;
	/**
	 * The lower half is read with the same u, v shifted down by half the image height, so both
	 * halves must share one layout.
	 */
	public static boolean useLowerHalf = false;
	/**
	 * Besides switching drawGlyph to the outline style, this forces a letter spacing of 2 in
	 * drawLines.
	 */
	public static boolean outlined = false;

	public TextRenderer() {
		try {
			glyphChars = readText("/binary.data");
			mFontImage = Image.createImage("/mfont.png");
			DataInputStream dataInputStream = new DataInputStream(
					getClass().getResourceAsStream("/mfont.data"));
			byte b = dataInputStream.readByte();
			// The glyph count is read as unsigned, so a byte of -56 gives 256 - 56 = 200 glyphs.
			int glyphCount = b < 0 ? b & 0xff : b;
			mFontHeight = dataInputStream.readByte();
			
			mFontMetrics = new byte[glyphCount][5];
			for (int j = 0; j < glyphCount; j++) {
				for (int i = 0; i < 5; i++) {
					mFontMetrics[j][i] = dataInputStream.readByte();
				}
			}

			dataInputStream.close();
			tFontImage = Image.createImage("/tfont.png");
			dataInputStream = new DataInputStream(getClass()
					.getResourceAsStream("/tfont.data"));
			b = dataInputStream.readByte();
			glyphCount = b < 0 ? b & 0xff : b;
			tFontHeight = dataInputStream.readByte();

			tFontMetrics = new byte[glyphCount][5];
			for (int j = 0; j < glyphCount; j++) {
				for (int i = 0; i < 5; i++) {
					tFontMetrics[j][i] = dataInputStream.readByte();
				}

			}

			dataInputStream.close();
			resourceStream.close();
			resourceStream = null;
			System.gc();

			// The space glyph takes the width of 'r' in both fonts, so a space advances like an
			// 'r' even though drawGlyph draws nothing for it.
			tFontMetrics[glyphChars.indexOf(' ')][2] = tFontMetrics[glyphChars
					.indexOf('r')][2];
			mFontMetrics[glyphChars.indexOf(' ')][2] = mFontMetrics[glyphChars
					.indexOf('r')][2];
			System.out.println("fonts loaded");
		} catch (Throwable throwable) {
			// sneakyThrow rethrows checked IOExceptions unchanged, so the constructor needs no
			// throws clause.
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Draws the first lineCount strings of lines, each centred on x, one fontHeight apart. Empty
	 * strings are skipped but still take up a line. A line starting with '*' is drawn bold: each
	 * glyph is drawn twice one pixel apart and advances one extra pixel.
	 */
	public static void drawLines(Graphics g, String lines[], int lineCount,
			byte fontMetrics[][], int fontHeight, Image fontImage, int x, int y,
			int letterSpacing, boolean effectSwitch, boolean centred) {
		if (centred)
			y -= (lineCount * fontHeight) / 2;
		for (int k = 0; k < lineCount; k++) {
			if (lines[k].length() > 0) {
				String line = lines[k];
				int spacing = letterSpacing;
				// The outline extends one pixel on each side of a glyph, so the spacing is widened
				// to 2.
				if (outlined)
					spacing = 2;
				int offsetX = -measureText(line, fontMetrics, spacing, false) / 2;
				// lines starting with '*' are drawn bold
				if (line.charAt(0) == '*') {
					// Starting at index 1 leaves the '*' marker itself undrawn.
					for (int j = 1; j < line.length(); j++) {
						int index = glyphChars.indexOf(line.charAt(j));
						drawGlyph(g, line.charAt(j), fontMetrics, fontImage, x + offsetX, y);
						drawGlyph(g, line.charAt(j), fontMetrics, fontImage, x + offsetX + 1, y);
						offsetX = offsetX + fontMetrics[index][2] + spacing + 1;
					}
				} else {
					for (int j = 0; j < line.length(); j++) {
						int index = glyphChars.indexOf(line.charAt(j));
						drawGlyph(g, line.charAt(j), fontMetrics, fontImage, x + offsetX, y);
						offsetX = offsetX + fontMetrics[index][2] + spacing;
					}
				}
			}
			// y advances for empty lines too, so they still take their row.
			y += fontHeight;
		}

	}

	private static void drawGlyph(Graphics g, char c, byte[][] fontMetrics,
			Image fontImage, int charOffsetX, int charOffsetY) {
		int i = glyphChars.indexOf(c);
		// A space returns before its metrics are used, so only its width, applied by the callers,
		// has any effect.
		if (c == ' ')
			return;
		// Each metric is read as unsigned, so coordinates up to 255 work; a stored byte of -16
		// becomes 240.
		int u = fontMetrics[i][0] >= 0 ? fontMetrics[i][0]
				: fontMetrics[i][0] & 0xff;
		int v = fontMetrics[i][1] >= 0 ? fontMetrics[i][1]
				: fontMetrics[i][1] & 0xff;
		int w = fontMetrics[i][2] >= 0 ? fontMetrics[i][2]
				: fontMetrics[i][2] & 0xff;
		int h = fontMetrics[i][3] >= 0 ? fontMetrics[i][3]
				: fontMetrics[i][3] & 0xff;
		int o = fontMetrics[i][4] >= 0 ? fontMetrics[i][4]
				: fontMetrics[i][4] & 0xff;
		if (outlined) {
			// outline from the upper half, then fill from the lower half
			g.drawRegion(fontImage, u, v, w, h, 0, charOffsetX - 1, charOffsetY
					+ o - 1, 0);
			g.drawRegion(fontImage, u, v, w, h, 0, charOffsetX, charOffsetY + o
					- 1, 0);
			g.drawRegion(fontImage, u, v, w, h, 0, charOffsetX + 1, charOffsetY
					+ o - 1, 0);
			g.drawRegion(fontImage, u, v, w, h, 0, charOffsetX + 1, charOffsetY
					+ o, 0);
			g.drawRegion(fontImage, u, v, w, h, 0, charOffsetX + 1, charOffsetY
					+ o + 1, 0);
			g.drawRegion(fontImage, u, v, w, h, 0, charOffsetX, charOffsetY + o
					+ 1, 0);
			g.drawRegion(fontImage, u, v, w, h, 0, charOffsetX - 1, charOffsetY
					+ o + 1, 0);
			g.drawRegion(fontImage, u, v, w, h, 0, charOffsetX - 1, charOffsetY
					+ o, 0);
			// The fill from the lower half is drawn after the eight offset copies, so it covers
			// the centre of the ring they form.
			g.drawRegion(fontImage, u, v + (fontImage.getHeight() / 2), w, h, 0,
					charOffsetX, charOffsetY + o, 0);
		} else if (useLowerHalf) {
			g.drawRegion(fontImage, u, v + (fontImage.getHeight() / 2), w, h, 0,
					charOffsetX, charOffsetY + o, 0);
		} else {
			g.drawRegion(fontImage, u, v, w, h, 0, charOffsetX, charOffsetY + o, 0);
		}
	}

	/**
	 * Sums width plus spacing per character, plus one when bold, then subtracts 1. For glyphs
	 * 5 and 4 wide with spacing 1 this gives 6 + 5 - 1 = 10. An empty string gives -1.
	 */
	private static int measureText(String string, byte[][] fontMetrics,
			int letterSpacing, boolean bold) {
		int width = 0;
		for (int j = 0; j < string.length(); j++) {
			if (bold)
				width += fontMetrics[glyphChars.indexOf(string.charAt(j))][2]
						+ letterSpacing + 1;
			else
				width += fontMetrics[glyphChars.indexOf(string.charAt(j))][2]
						+ letterSpacing;
		}

		return width - 1;
	}

	/**
	 * Here centred shifts the start left by half the measured width, centring the text
	 * horizontally on x. The bold parameter, not the static outlined field, selects the
	 * double-drawn bold style.
	 */
	public static void drawText(Graphics g, String string, byte[][] fontMetrics,
			Image fontImage, int x, int y, int letterSpacing, boolean bold,
			boolean centred) {
		int offsetX = 0;
		if (centred)
			offsetX = -measureText(string, fontMetrics, letterSpacing, bold) / 2;
		for (int j = 0; j < string.length(); j++) {
			int index = glyphChars.indexOf(string.charAt(j));

			if (bold) {
				drawGlyph(g, string.charAt(j), fontMetrics, fontImage, x + offsetX, y);
				// The second copy, one pixel to the right, thickens the strokes, and the advance
				// grows by that pixel.
				drawGlyph(g, string.charAt(j), fontMetrics, fontImage, x + offsetX + 1, y);
				offsetX = offsetX + fontMetrics[index][2] + letterSpacing + 1;
			} else {
				drawGlyph(g, string.charAt(j), fontMetrics, fontImage, x + offsetX, y);
				offsetX += fontMetrics[index][2] + letterSpacing;
			}
		}
	}

	/**
	 * Splits s at spaces into lines whose measured width stays below maxLineWidth; a token made
	 * only of "|" forces a break. The lines come back in reading order.
	 */
	public static String[] wrapText(byte[][] fontMetrics, String s,
			int maxLineWidth, int letterSpacing) {
		Vector<Object> stringVector = new Vector<Object>(1, 1);
		int spaceCount = 0;
		int lineWidth = 0;
		int breakCount = 0;

		// The leading space puts every word after a space, so the loop below also picks up the
		// first word.
		s = " " + s;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == ' ')
				spaceCount++;
		// There is one slot per space; the tokens fill indices 0 to spaceCount - 1, and the later
		// loop stops before the last slot.
		String[] stringTokens = new String[spaceCount + 1];
		stringTokens[0] = Integer.toString(spaceCount);

		int tokenIndex = 0;
		int space = 0;
		while (space > -1) {
			// Each token runs from just after this space to the next space or to the end: " ab cd"
			// has spaces at 0 and 3 and gives "ab" and "cd".
			space = s.indexOf(" ", space);

			if (space >= 0) {
				int nextSpace = s.indexOf(" ", space + 1);
				if (nextSpace < 0)
					nextSpace = s.length();

				stringTokens[tokenIndex] = s.substring(space + 1, nextSpace);

				tokenIndex++;
				if (space > -1)
					space++;
			}
		}

		String line = "";
		lineWidth = 0;

		for (int i = 0; i < stringTokens.length - 1; i++) {
			int width;

			// The first word on a line is measured alone; later words are measured with a space
			// appended, so the separator is counted.
			if (lineWidth == 0)
				width = measureText(stringTokens[i], fontMetrics, letterSpacing, false);
			else
				width = measureText(stringTokens[i] + " ", fontMetrics, letterSpacing,
						false);
			// An empty token, from a leading or doubled space, is passed over.
			if (stringTokens[i].length() == 0)
				continue;
			// The break adds the current line even when it is empty, so "a | | b" gives "a", ""
			// and "b".
			if (stringTokens[i].charAt(0) == '|' && stringTokens[i].length() == 1) {
				lineWidth = 0;
				stringVector.addElement(line);
				line = "";
				breakCount++;
			} else if (lineWidth + width < maxLineWidth) {
				if (lineWidth == 0)
					line = stringTokens[i];
				else
					line = line + " " + stringTokens[i];

				lineWidth += width;
			} else {
				stringVector.addElement(line);
				line = stringTokens[i];
				breakCount++;

				lineWidth = 0;
				lineWidth += width;
			}
		}
		// The last line is always added, so an empty s yields one empty line.
		stringVector.addElement(line);

		// breakCount counts the breaks, so there are breakCount + 1 lines, matching the vector
		// size.
		String[] lines = new String[breakCount + 1];

		for (int i = 0; i < breakCount + 1; i++) {
			lines[i] = stringVector.elementAt(i).toString();
		}
		return lines;
	}

	/**
	 * A leading space puts every word after a space, so the split also picks up the first word.
	 * Each line is centred on x with spacing 1.
	 */
	public static void drawParagraph(Graphics g, byte[][] fontMetrics,
			int lineHeight, Image fontImage, String s, int x, int y,
			int letterSpacing, int maxLineWidth, boolean bold,
			boolean centred) {
		int spaceCount = 0;
		int lineWidth = 0;
		s = " " + s;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == ' ')
				spaceCount++;
		String[] stringTokens = new String[spaceCount + 1];
		stringTokens[0] = Integer.toString(spaceCount);
		int tokenIndex = 0;
		int space = 0;
		while (space > -1) {
			space = s.indexOf(" ", space);

			if (space >= 0) {
				int nextSpace = s.indexOf(" ", space + 1);
				if (nextSpace < 0)
					nextSpace = s.length();
				stringTokens[tokenIndex] = s.substring(space + 1, nextSpace);
				tokenIndex++;
				if (space > -1)
					space++;
			}
		}
		String line = "";

		for (int i = 0; i < stringTokens.length - 1; i++) {
			// Words are measured with spacing 1 whatever letterSpacing is, matching the spacing
			// drawText is given below.
			int width = measureText(stringTokens[i], fontMetrics, 1, false);

			if (lineWidth + width < maxLineWidth) {
				line = line + stringTokens[i] + " ";
				lineWidth += width;
				// Each word adds its own width plus the space glyph's width, which the constructor
				// set to that of 'r'.
				lineWidth += fontMetrics[glyphChars.indexOf(" ")][2];
			} else {
				// The line is drawn with its trailing space and centred on x, then the word that
				// did not fit starts the next line.
				drawText(g, line, fontMetrics, fontImage, x, y, 1, false, true);
				line = "" + stringTokens[i] + " ";
				lineWidth = 0;
				lineWidth += width;
				lineWidth += fontMetrics[glyphChars.indexOf(" ")][2];
				// Each drawn line moves y down by lineHeight.
				y += lineHeight;
			}
		}
		drawText(g, line, fontMetrics, fontImage, x, y, 1, false, true);
	}

	private String readText(String file) {
		try {
			resourceStream = getClass().getResourceAsStream(file);
			String text = new String();
			char[] chars = new char[2000];
			int n = 0;
			try {
				// Reads in chunks of 2000 characters while each chunk comes back full; 4500
				// characters give two full chunks, then a final one of 500 added after the loop.
				while ((n = readChars(chars, 0, 2000)) == 2000)
					text = text.concat(new String(chars, 0, n));
				text = text.concat(new String(chars, 0, n));
			} catch (Exception e) {
			}

			// strip a UTF-8 byte order mark
			if (text.indexOf("\u00c4?\u00c2\u00bb\u00c5\u00bc") == 0
					|| text.indexOf(0xEFBBBF) == 0) {
				text = text.substring(3, text.length());
			}
			// readChars turns the three UTF-8 bytes EF BB BF into the single character U+FEFF,
			// which is removed here.
			if (text.indexOf(0xFEFF) == 0) {
				text = text.substring(1, text.length());
			}
			resourceStream.close();
			return text;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Decodes UTF-8 by hand and returns the number of characters stored, which is fewer than len
	 * only at end of stream; that shorter count ends readText's loop. For example, the bytes C3 A9
	 * give (0x03 << 6) | 0x29 = 0xE9.
	 */
	private int readChars(char[] cbuf, int off, int len) throws IOException {
		int bytesRead = 0;
		while (len > 0) { // Read every byte and
			int b = resourceStream.read(); // construct each char
			if (b < 0)
				break;

			// Lead bytes below 0x80 are single characters, below 0xE0 they start two-byte
			// sequences, and anything higher starts a three-byte sequence.
			if (b < 0x80) { // read one-byte char
				cbuf[off] = (char) b;
			} else if (b < 0xE0) { // read two-byte char
				cbuf[off] = (char) (((b & 0x1F) << 6) | (resourceStream
						.read() & 0x3F));
			} else { // read three-byte char
				cbuf[off] = (char) (((b & 0x0F) << 12)
						| ((resourceStream.read() & 0x3F) << 6) | (resourceStream
						.read() & 0x3F));
			}
			bytesRead++;
			len--;
			off++;
		}
		return bytesRead;
	}

	// rethrows any throwable without declaring checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates unchanged; the declared
		// return type lets callers write throw sneakyThrow(...), which is never actually returned.
		throw (T) thrown;
	}

}
