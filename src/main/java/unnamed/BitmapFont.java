/*
 * Loads a bitmap font from a binary stream and draws or measures text with it. The stream holds a
 * glyph count, then a char code and a cell width for each glyph, then one encoded image with every
 * glyph laid side by side. readFontData cuts that strip into one RGB image per glyph. It then
 * sorts the three parallel arrays together by char code, so findGlyph can binary-search them for
 * toGlyphIndices, drawGlyphs and getTextWidth. One of the load methods must run first, because the
 * arrays stay null until then.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	/**
	 * The three arrays below are parallel: index i in each describes the same glyph, and every
	 * swap in the sort moves all three together.
	 */
	private Image[] glyphImages;      // one image per glyph
	private char[] charCodes;         // code (sorted)
	private byte[] charWidths;        // char cell width
	/**
	 * Height of the combined strip, shared by every glyph; zero until a load succeeds.
	 */
	private int fontHeight;

	public final void loadFromPack(int resId, MainController mainController) throws IOException {
		byte[] buf;
		ByteArrayInputStream in;
		// When loadResource returns null, nothing is read and no error is raised, so the font
		// stays unloaded.
		if ((buf = mainController.loadResource(resId, false)) != null) {
			in = new ByteArrayInputStream(buf);
			readFontData(new DataInputStream(in));
			in.close();
		}
	}

	private void readFontData(DataInputStream dis) {
		try {
			// load numberOfChars and prebuffer arrays
			int chars = dis.readInt();
			charCodes = new char[chars];
			glyphImages = new Image[chars];
			charWidths = new byte[chars];

			// read charCodes and -Widths
			for (int i = 0; i < chars; i++) {
				charCodes[i] = dis.readChar();
				charWidths[i] = dis.readByte();
			}

			// read font image (horizontally combined glyph cards)
			int len;
			// The image is stored as a length prefix followed by exactly that many bytes;
			// readFully throws EOFException if the stream is shorter.
			byte[] data = new byte[len = dis.readInt()];
			dis.readFully(data, 0, len);

			// fill sprites from image
			Image combinedImage;
			if ((combinedImage = Image.createImage(
					data, 0, len)) != null) {
				fontHeight = combinedImage.getHeight();
				// get individual images
				combinedImage.getWidth();
				int glyphWidth;
				int offset = 0;
				for (int i = 0; i < chars; i++) {
					// A glyph with a width of zero or below gets no image and takes up no pixels
					// of the strip, so its slot in glyphImages stays null.
					if ((glyphWidth = charWidths[i]) > 0) {
						int[] rgb = new int[glyphWidth * fontHeight];
						// Glyphs are cut left to right in file order, before sorting. With widths
						// 5, 0, 7 the first glyph starts at x 0 and the third at x 5, because the
						// empty one does not advance the offset.
						combinedImage.getRGB(rgb, 0, glyphWidth, offset, 0, glyphWidth, fontHeight);
						// If one glyph image fails, its slot stays null but the offset still
						// advances, so the following glyphs keep their correct columns.
						try {
							glyphImages[i] = Image.createRGBImage(rgb, glyphWidth, fontHeight, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						offset += glyphWidth;
					}
				}

				// sort chars (and glyphs) for binary search
				char tmpChar;
				byte tmpByte;
				Image tmpImage;
				// An exchange sort over all pairs; equal codes are never swapped. The ascending
				// order it leaves is what findGlyph relies on.
				for (int i = 0; i < chars; i++) {
					for (int j = i + 1; j < chars; j++) {
						if (charCodes[j] < charCodes[i]) {
							tmpChar = charCodes[i];
							charCodes[i] = charCodes[j];
							charCodes[j] = tmpChar;

							tmpByte = charWidths[i];
							charWidths[i] = charWidths[j];
							charWidths[j] = tmpByte;

							tmpImage = glyphImages[i];
							glyphImages[i] = glyphImages[j];
							glyphImages[j] = tmpImage;
						}
					}
				}
			}
		} catch (Throwable thrown) {
			// Rethrows the original exception, including a checked IOException from the stream,
			// without wrapping it. A failed read therefore leaves the arrays partly filled.
			throw sneakyRethrow(thrown);
		}
	}

	public final void loadFromResource(String relativeName) throws IOException {
		InputStream in;
		// Class.getResourceAsStream resolves a name without a leading slash against this class's
		// package.
		if ((in = this.getClass().getResourceAsStream(relativeName)) != null) {
			this.readFontData(new DataInputStream(in));
			in.close();
		} else {
			throw new IOException("Bitmap font file doesn't exist -> " + relativeName);
		}
	}

	/**
	 * Each char becomes a glyph index. Unknown chars get the last sorted glyph; in a font with no
	 * glyphs every char gets -1.
	 */
	public final int[] toGlyphIndices(String text) {
		int len = -1;
		int[] mapped = new int[(len = text.length())];
		for (int i = 0; i < len; ++i) {
			int test = text.charAt(i);
			mapped[i] = this.findGlyph((char) test);
		}

		return mapped;
	}

	public final void drawGlyphs(Graphics g, int[] glyphs, int x, int y) {
		int globX = x;
		for (int i = 0; i < glyphs.length; i++) {
			int charPairIdx;
			// -1 only appears for an empty font. Glyphs without an image are skipped here and add
			// nothing to x.
			if ((charPairIdx = glyphs[i]) != -1) {
				if (glyphImages[charPairIdx] != null) {
					g.drawImage(glyphImages[charPairIdx], globX, y, Graphics.TOP | Graphics.LEFT);
					globX += charWidths[charPairIdx];
				}
			}
		}

	}

	// binary search; unknown chars map to the last glyph
	private int findGlyph(char in) {
		int length = charCodes.length;
		int hMax = length;
		int lMin = -1;

		// Invariant: charCodes[lMin] < in <= charCodes[hMax], with -1 and length acting as
		// sentinels. Searching 'C' in [A,B,D] moves lMin to 1 and then hMax to 2; charCodes[2] is
		// D, so the fallback is returned.
		while (hMax - lMin > 1) {
			int middle = (hMax + lMin) / 2;
			if (charCodes[middle] < in) {
				lMin = middle;
			} else {
				hMax = middle;
			}
		}

		if (hMax != length) {
			if (charCodes[hMax] == in) {
				return hMax;
			}
		}

		// For a font with no glyphs this returns -1.
		return length - 1;
	}

	public final int getFontHeight() {
		return this.fontHeight;
	}

	/**
	 * Each char's cell width is summed, unknown chars counting as the last glyph. The font needs
	 * at least one glyph, since -1 would be used as an index.
	 */
	public final int getTextWidth(String text) {
		int len = text.length();
		int width = 0;

		for (int i = 0; i < len; ++i) {
			char cc = text.charAt(i);
			int idx = findGlyph(cc);
			width += charWidths[idx];
		}

		return width;
	}

	/**
	 * Because of erasure, the cast to T is never checked, so the throwable escapes as an unchecked
	 * exception. The RuntimeException return type only lets callers write `throw`.
	 */
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
