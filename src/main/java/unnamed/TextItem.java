package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// *************************************************************************
// This file contains the following public classes:
// 1. TextItem
// *************************************************************************

/**
 * A text container element.
 */
public class TextItem extends LayoutItem {
	protected int alignment;
	private int spaceWidth = 0;
	private Font font;
	private int baseline;
	private int color;
	private Vector lines;
	private Image listImage;

	public TextItem(final ScriptActor target) {
		super(target);
	}

	/** Releases some resources */
	public final void detach() {
		super.detach();
		if (lines != null) {
			lines.removeAllElements();
		}
		lines = null;
		font = null;
		listImage = null;
	}

	/** Converts a text string to one of the <CODE>Font</CODE> face values */
	protected static int parseFace(final String family) {
		if (family.equals("FACE_SYSTEM")) {
			return Font.FACE_SYSTEM;
		} else if (family.equals("FACE_PROPORTIONAL")) {
			return Font.FACE_PROPORTIONAL;
		} else {
			// "FACE_MONOSPACE"
			return Font.FACE_MONOSPACE;
		}
	}

	/** Converts a text string to one of the <CODE>Font</CODE> size values */
	protected static int parseSize(final String size) {
		if (size.equals("MEDIUM")) {
			return Font.SIZE_MEDIUM;
		} else if (size.equals("LARGE")) {
			return Font.SIZE_LARGE;
		} else {
			// "SMALL"
			return Font.SIZE_SMALL;
		}
	}

	/**
	 * Converts a text string to one of the <CODE>Font</CODE> style values
	 * which can be combined through binary OR.
	 */
	protected static int parseStyle(final String style) {
		final String lower = style.toLowerCase();
		if (lower.equals("bold")) {
			return Font.STYLE_BOLD;
		} else if (lower.equals("italic")) {
			return Font.STYLE_ITALIC;
		} else if (lower.equals("bold italic")) {
			return Font.STYLE_BOLD | Font.STYLE_ITALIC;
		} else {
			// "plain"
			return Font.STYLE_PLAIN;
		}
	}

	public final boolean dataChanged() {
		pendingUpdate = false;
		// Before the first layout this only clears pendingUpdate.
		if (lines != null) {
			lines.removeAllElements();
			lines = null;
			applyAttribute(null);
			invalidateRegion();
		}
		return true;
	}

	protected void applyAttribute(final String value) {
		super.applyAttribute(value);
		// if attribute is null, wrap the text and store the lines
		if ((value != null) || (lines != null)) {
			return;
		}

		String text = getText();

		// set icon image
		String src;
		if (((src = node.getTextAttribute("ListImage").trim()) != null) && !src.equals("")) {
			listImage = loadImage(src);
		}

		// setup font
		final String stFontFamily = node.getTextAttribute("FontFamily");
		final String stFontStyle = node.getTextAttribute("FontStyle");
		final String stFontSize = node.getTextAttribute("FontSize");
		font = Font.getFont(parseFace(stFontFamily), parseStyle(stFontStyle), parseSize(stFontSize));

		// set line height
		int n;
		baseline = 0;
		// When the baseline lies above 70% of the font height the text is shifted by 80% of the
		// height minus the baseline. With height 10 and baseline 6, n is 6 and the shift is 8 - 6
		// = 2; with baseline 8 no shift is made.
		if ((n = (font.getBaselinePosition() * 10) / font.getHeight()) < 7) {
			baseline = (((font.getHeight() << 3) / 10) - font.getBaselinePosition());
		}
		lineHeight = font.getHeight();
		spaceWidth = font.charWidth(' ');

		// ////////////////////////////////////////////////////////////////////
		// 1. Parse & divide the text to lines, by first dividing it to
		// the different paragraphs
		// 2. Then, fill each line by the maximum number of words that could
		// fit to the layout width.
		// 3. Store all the lines into a vector
		// ////////////////////////////////////////////////////////////////////
		// Now, split the string to paragraphs (resulted by the
		// locations of the '\n' characters)
		final Vector paragraphs = new Vector(3);
		// A trailing newline yields an empty last paragraph, which still takes a line.
		while ((n = text.indexOf("\n")) != -1) {
			paragraphs.addElement(text.substring(0, n));
			text = text.substring(n + 1);
		}
		paragraphs.addElement(text);

		final int layoutWidth = app.getLayout().getCoords()[2];
		final int len = paragraphs.size();
		lines = new Vector(3);
		int iconImageWidth = 0;
		int iconImageHeight = 0;
		int y = 0;
		// if list image is set, reserve space and adjust for proper wrapping
		if (listImage != null) {
			iconImageWidth = listImage.getWidth() + spaceWidth;
			iconImageHeight = listImage.getHeight();
		}
		final StringBuffer linebuff = new StringBuffer();

		for (int paragph = 0; paragph < len; paragph++) {
			// reset listIcon width if beyond icon height or out of paragraph
			// width
			if ((y > iconImageHeight) || (layoutWidth - iconImageWidth < 0)) {
				iconImageWidth = 0;
			}

			final String st = (String) paragraphs.elementAt(paragph);
			// wrap the text and store y value where we left off to be used
			// as the starting position of the next wrap position
			y = wrapText(linebuff, lines, st, layoutWidth, iconImageWidth, iconImageHeight, y);
			//clear string buffer for later use
			linebuff.delete(0, linebuff.length());
		}

		// line paint
		color = node.getHexValue("LinePaint");
		// A value of -1 falls back to black.
		if (color == -1) {
			color = 0;
		}

		// set the text alignment
		final String stAlignment = node.getTextAttribute("Alignment");
		final String stAlignLower = stAlignment.toLowerCase();
		if (stAlignLower.equals("right")) {
			alignment = Graphics.RIGHT;
		} else if (stAlignLower.equals("left")) {
			alignment = Graphics.LEFT;
		} else if (stAlignLower.equals("center")) {
			alignment = Graphics.HCENTER;
		} else if (stAlignLower.equals("left-center")) {
			alignment = Graphics.HCENTER | Graphics.LEFT;
		} else if (stAlignLower.equals("right-center")) {
			alignment = Graphics.HCENTER | Graphics.RIGHT;
		} else if (stAlignLower.equals("top-center")) {
			alignment = Graphics.TOP | Graphics.HCENTER;
		} else {
			// Any unknown or empty value gives left alignment.
			alignment = Graphics.LEFT;
		}

		// clean up
		paragraphs.removeAllElements();
	}

	/**
	 * Wraps the given text so that each line fits into the maximum width
	 *
	 * @param linebuff
	 *            buffer used to build the lines
	 * @param container
	 *            vector where the result is being added to
	 * @param st
	 *            text to wrap
	 * @param defWidth
	 *            max acceptable width
	 * @param iconImageWidth
	 *            the list image width
	 * @param maxHeight
	 *            the list image height
	 * @param y
	 *            initial y starting position
	 * @return the y position after the last wrapped line
	 */
	private int wrapText(final StringBuffer linebuff, final Vector container, String st, final int defWidth, int iconImageWidth, final int maxHeight,
			int y) {
		final Vector tokens = new Vector();
		int n;
		// Leading spaces stay attached to the next word: "a  b" gives the tokens "a" and " b".
		while ((n = indexOfSpace(st)) != -1) {
			tokens.addElement(st.substring(0, n));
			st = st.substring(n + 1, st.length());
		}
		tokens.addElement(st);
		final short len = (short) tokens.size();
		for (short i = 0; i < len; i++) {
			// reset listIcon width if beyond icon height or out of paragraph
			// width
			if ((y > maxHeight) || (defWidth - iconImageWidth < 0)) {
				iconImageWidth = 0;
			}

			final String token = (String) tokens.elementAt(i);
			// append the first token
			if (linebuff.length() == 0) {
				// The first word of a line is always placed, so a word wider than the layout is
				// never split and may overflow.
				linebuff.append(token);
			} else if ((font.stringWidth(token) + (spaceWidth) + font.stringWidth(linebuff.toString())) < (defWidth - iconImageWidth)) {
				linebuff.append(" ").append(token);
			} else {
				container.addElement(linebuff.toString());
				//clear the string buffer for later use
				linebuff.delete(0, linebuff.length());
				y += lineHeight;
				linebuff.append(token);
			}
		}
		// The last line is always added, so an empty paragraph still takes one line.
		container.addElement(linebuff.toString());
		y += lineHeight;
		return y;
	}

	protected final void setLinePaint(final int value) {
		color = value;
	}

	/**
	 * Paints the text lines of this component, with the possible list image,
	 * skipping the lines scrolled above the viewport
	 */
	protected final void paintBackground(final Graphics g, final int[] bounds) {
		// the text item is hidden - display label instead of text
		if (pendingUpdate || (lines == null)) {
			drawLabel(g, bounds[0] + 2, bounds[1] + 2, loadingText);
			return;
		}

		final int lineCount = lines.size();

		int lineY = bounds[1];
		int y = bounds[1];
		int w = bounds[2];
		int h = bounds[3];
		// use the whole text height if no height is given
		if (bounds[3] == 0) {
			// Writing the computed height into bounds makes it visible to the caller.
			h = bounds[3] = (lineCount * lineHeight);
		}

		int xAlignment = bounds[0];
		int yOffset = 0;
		int finalAlignment = this.alignment;

		// get effective alignment & compute x position
		switch (this.alignment) {
		case Graphics.LEFT | Graphics.HCENTER:
			finalAlignment = Graphics.LEFT;
			// falls through
		default:
			xAlignment = bounds[0];
			break;

		case Graphics.RIGHT | Graphics.HCENTER:
			finalAlignment = Graphics.RIGHT;
			// falls through
		case Graphics.RIGHT:
			xAlignment = bounds[0] + w;
			break;

		case Graphics.TOP | Graphics.HCENTER:
			finalAlignment = Graphics.HCENTER;
			// falls through
		case Graphics.HCENTER:
			xAlignment = bounds[0] + (w / 2);
			break;
		}

		// compute y offset if valign to centre
		if (((this.alignment == Graphics.HCENTER)
				|| (this.alignment == (Graphics.HCENTER | Graphics.LEFT)) || (this.alignment == (Graphics.HCENTER | Graphics.RIGHT)))
				&& (lineCount * lineHeight) < h) {
			// With h 100 and three lines of 20, the text starts 20 pixels down.
			yOffset = (h - (lineCount * lineHeight)) / 2;
		}

		g.setFont(font);
		g.setColor(color);

		int iconImageWidth = 0;
		int iconImageHeight = 0;
		// draw list image
		if (listImage != null) {
			// reserve room for list image
			iconImageWidth = listImage.getWidth() + spaceWidth;
			iconImageHeight = listImage.getHeight();

			// The image is drawn only until the scroll passes its height.
			if (scrollY <= iconImageHeight) {
				g.drawImage(listImage, xAlignment, y - scrollY, Graphics.TOP | Graphics.LEFT);
			}

		}

		// draw final text
		for (int i = 0; i < lineCount; i++) {
			// reset iconImageWidth flag for next line
			// if image height is larger than text line height then
			// we should reset iconImageWidth, taking into acount
			// image display--> (correct layout implementation)
			if ((y - bounds[1]) > iconImageHeight) {
				iconImageWidth = 0;
			} else {
				// if image width is larger than interval text width
				// then reset listImage width to zero flag
				if ((w - iconImageWidth) < 0) {
					iconImageWidth = 0;
					// move the following lines below the image
					while ((y - bounds[1]) < iconImageHeight) {
						y += lineHeight;
					}
					lineY = y;
				}
			}

			try {
				// process scrolling
				if ((y - bounds[1]) >= scrollY) {
					// display following line, only if its position is less
					// than viewport
					if (((lineY - bounds[1]) < h)) {
						g.drawString((String) lines.elementAt(i), xAlignment + iconImageWidth, lineY + baseline + yOffset,
								Graphics.TOP | finalAlignment);
						lineY += lineHeight;
					}

				}
			} catch (final Exception e) {
				// a line that cannot be drawn is skipped
			}
			y += lineHeight;
		}

		// draw scrollbar if necessary
		if ((scrollBar != null) && (y - bounds[1]) > h) {
			scrollBar.paintScrollBar(y - bounds[1], bounds, g, true);
			// remember the bounds while the content is not empty
			if (!painter.isVisible()) {
				this.bounds[0] = bounds[0];
				this.bounds[1] = bounds[1];
				this.bounds[2] = bounds[2];
				this.bounds[3] = bounds[3];
			}
		}

	}

	/** Returns the index of the first space after any leading spaces, or -1 */
	private static int indexOfSpace(String st) {
		final int len = st.length();
		int n = st.indexOf(" ");
		int start = 0;
		while (n == start) {
			if (start < (len - 1)) {
				start++;
			} else {
				break;
			}
			n = st.indexOf(" ", start);
		}
		return n;
	}

	/**
	 * Resolves the final text value.
	 */
	protected String getText() {
		String text;
		try {
			final String rawText = node.getAttribute("TextValue").trim();
			text = node.resolveText(rawText, this, null);
		} catch (final Exception e) {
			e.printStackTrace();
			// Any failure while reading or resolving gives empty text.
			text = "";
		}
		return text;
	}
}
