/*
 * Renders text into an off-screen image cleared to black and reads the layout back from its
 * pixels. bounds finds the box around every non-black pixel, and comparing boxes checks centring,
 * bold width, line spacing and wrapping. The font images used here are white in the upper half and
 * red in the lower, so a single pixel shows which half was drawn. Static style flags are set
 * inside try/finally so a failing test cannot leave them on for the others.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Draws with the fonts that the game's start loaded, on an image read back pixel by pixel. */
public class TextRendererTest {
	/**
	 * The anchor X, Y is the centre of the image, so centred text has room on both sides.
	 */
	private static final int W = 100, H = 80, X = 50, Y = 40;
	// the placeholder font images: the upper half white, the lower half red
	private static final int UPPER = 0xFFFFFF, LOWER = 0xFF0000;

	@BeforeClass
	public static void startGame() {
		GameMidletTest.startGame();
	}

	private static Image image() {
		Image image = Image.createImage(W, H);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, W, H);
		return image;
	}

	private static int[] rgb(Image image) {
		int[] pixels = new int[W * H];
		image.getRGB(pixels, 0, W, 0, 0, W, H);
		// Masking off alpha lets pixels be compared with plain RGB constants and makes black equal
		// 0.
		for (int i = 0; i < pixels.length; i++)
			pixels[i] &= 0xFFFFFF;
		return pixels;
	}

	/** Left, right, top and bottom of the pixels drawn. */
	private static int[] bounds(Image image) {
		int[] pixels = rgb(image);
		// The box starts inverted so the first drawn pixel replaces it; for index 205 with W 100
		// the pixel is at column 5, row 2. An empty image keeps {W, -1, H, -1}.
		int[] b = { W, -1, H, -1 };
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] != 0) {
				b[0] = Math.min(b[0], i % W);
				b[1] = Math.max(b[1], i % W);
				b[2] = Math.min(b[2], i / W);
				b[3] = Math.max(b[3], i / W);
			}
		return b;
	}

	private static Image text(String s, boolean bold, boolean centred) {
		Image image = image();
		TextRenderer.drawText(image.getGraphics(), s, TextRenderer.mFontMetrics,
				TextRenderer.mFontImage, X, Y, 1, bold, centred);
		return image;
	}

	private static Image lines(String[] s) {
		Image image = image();
		TextRenderer.drawLines(image.getGraphics(), s, s.length, TextRenderer.mFontMetrics,
				TextRenderer.mFontHeight, TextRenderer.mFontImage, X, Y, 1, false, true);
		return image;
	}

	@Test
	public void drawTextCentresOnXAndBoldIsWider() {
		int[] plain = bounds(text("ab", false, true));
		int[] bold = bounds(text("ab", true, true));
		// Centred means the leftmost and rightmost pixels are the same distance from X.
		assertEquals(X - plain[0], plain[1] - X);
		assertEquals(X - bold[0], bold[1] - X);
		assertTrue(bold[1] - bold[0] > plain[1] - plain[0]);
	}

	@Test
	public void spaceTakesTheWidthOfR() {
		// The rightmost pixel of "r r" matches that of "rrr" only if the space advances exactly as
		// far as an r.
		assertEquals(bounds(text("rrr", false, false))[1], bounds(text("r r", false, false))[1]);
	}

	@Test
	public void drawLinesCentresVerticallyOneFontHeightApartAndStarLinesBold() {
		int[] first = bounds(lines(new String[] { "ab", "" }));
		int[] second = bounds(lines(new String[] { "", "*ab" }));
		// Each image holds only one visible line, so its box shows where that line lies: of two
		// lines centred on Y, the first starts above Y and the second at or below it.
		assertTrue(first[2] < Y && second[2] >= Y);
		assertEquals(first[2] + TextRenderer.mFontHeight, second[2]);
		// The star marks the line as bold, so the same letters come out wider.
		assertTrue(second[1] - second[0] > first[1] - first[0]);
	}

	@Test
	public void drawLinesOutlinedAndLowerHalfStyles() {
		Image outlined, lowerHalf;
		TextRenderer.outlined = true;
		try {
			outlined = lines(new String[] { "a" });
		} finally {
			TextRenderer.outlined = false;
		}
		TextRenderer.useLowerHalf = true;
		try {
			lowerHalf = lines(new String[] { "a" });
		} finally {
			TextRenderer.useLowerHalf = false;
		}
		int[] b = bounds(outlined);
		// This is the index offset of the glyph's middle row in the pixel array.
		int row = (b[2] + b[3]) / 2 * W;
		int[] pixels = rgb(outlined);
		// The test expects white at the outer edge pixel and red just inside it, on both sides.
		assertEquals(UPPER, pixels[row + b[0]]);
		assertEquals(LOWER, pixels[row + b[0] + 1]);
		assertEquals(LOWER, pixels[row + b[1] - 1]);
		assertEquals(UPPER, pixels[row + b[1]]);
		b = bounds(lowerHalf);
		// The lower-half style draws red even at the glyph's left edge.
		assertEquals(LOWER, rgb(lowerHalf)[(b[2] + b[3]) / 2 * W + b[0]]);
	}

	@Test
	public void wrapTextFitsTheWidthAndBreaksAtALoneBar() {
		// Width 40 fits "aa bb" but not "aa bb cc"; the lone bar forces a break before dd and does
		// not appear in the output.
		assertArrayEquals(new String[] { "aa bb", "cc", "dd" },
				TextRenderer.wrapText(TextRenderer.mFontMetrics, "aa bb cc | dd", 40, 1));
	}

	@Test
	public void wrapTextPassesOverEmptyWords() {
		// A leading space or a doubled space yields no empty word and no extra space in the
		// result.
		assertArrayEquals(new String[] { "Hello world" },
				TextRenderer.wrapText(TextRenderer.mFontMetrics, " Hello world", W, 1));
		assertArrayEquals(new String[] { "Hello world" },
				TextRenderer.wrapText(TextRenderer.mFontMetrics, "Hello  world", W, 1));
	}

	@Test
	public void drawParagraphDrawsTheFirstWordAndWrapsAtTheWidth() {
		Image paragraph = image();
		TextRenderer.drawParagraph(paragraph.getGraphics(), TextRenderer.mFontMetrics,
				TextRenderer.mFontHeight, TextRenderer.mFontImage, "aa bb cc", X, Y, 1, 40, false,
				false);
		// The expected image draws each wrapped line with drawText, centred, each word keeping its
		// trailing space, with the second line one mFontHeight lower. Both images must match pixel
		// for pixel.
		Image expected = image();
		Graphics g = expected.getGraphics();
		TextRenderer.drawText(g, "aa bb ", TextRenderer.mFontMetrics, TextRenderer.mFontImage,
				X, Y, 1, false, true);
		TextRenderer.drawText(g, "cc ", TextRenderer.mFontMetrics, TextRenderer.mFontImage, X,
				Y + TextRenderer.mFontHeight, 1, false, true);
		assertArrayEquals(rgb(expected), rgb(paragraph));
	}

}
