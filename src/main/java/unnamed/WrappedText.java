package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WrappedText extends LayoutItem {

	private BitmapFont font;              // Font used for text rendering
	private Vector lines;                 // Collection of text lines after wrapping
	private int[][] glyphs;               // Glyph indices for each line
	private int alignment;                // Text alignment (left, center, right, etc.)
	private Image icon;                   // Optional icon/image to display with text
	private int spacing = 0;              // Width of a space character

	public WrappedText(ScriptActor actor) {
		super(actor);
	}

	/**
	 * lines must be non-null here, so this requires a prior wrap and must not run twice.
	 */
	public final void detach() {
		super.detach();
		lines.removeAllElements();
		lines = null;
		glyphs = null;
		font = null;
		icon = null;
	}

	/**
	 * Always returns true, so XmlData keeps this view as a listener. Text is re-wrapped only if it
	 * had been wrapped before.
	 */
	public final boolean dataChanged() {
		pendingUpdate = false;
		if (lines != null) {
			lines.removeAllElements();
			lines = null;
			applyAttribute(null); // Re-wrap the text
			invalidateRegion();
		}
		return true;
	}

	protected final void applyAttribute(String attribute) {
		// Wrapping runs only for a null attribute and when no lines are cached. dataChanged clears
		// lines to force a fresh wrap.
		if (attribute == null && lines == null) {
			// Get reference to the text content
			String text = readText();

			// Load optional icon image if specified
			String iconName;
			if ((iconName = node.getTextAttribute("ListImage").trim()) != null && !iconName.equals("")) {
				icon = loadImage(iconName);
			}

			// Get font and calculate basic text metrics
			String fontFamily = node.getTextAttribute("FontFamily");
			int fontHeight = (font = DocumentManager.getInstance().getFont(fontFamily)).getFontHeight();
			lineHeight = fontHeight;

			// Calculate space width for padding between word
			spacing = font.getTextWidth(" ");

			int lineRow = 0;
			Vector rawLines = new Vector(3);  // Lines before wrapping
			int delimIndex;

			// Split text into initial lines by explicit newlines
			while ((delimIndex = text.indexOf("\n")) != -1) {
				// Text is split on newlines first, so each explicit line starts a new wrapped
				// line. A trailing newline adds an empty final line.
				rawLines.addElement(text.substring(0, delimIndex));
				text = text.substring(delimIndex + 1);
			}

			// Add any remaining text
			rawLines.addElement(text);

			// The wrapping width is the app layout's width, not this item's own area.
			int screenWidth = app.getLayout().getCoords()[2];
			int rawLineCount = rawLines.size();
			lines = new Vector(3);              // Will hold wrapped lines
			int currentIconWidth = 0;         // Width reserved for icon at current height
			int currentIconHeight = 0;        // Height of icon
			int renderedTextHeight = 0;       // Current rendered height

			// Prepare icon dimensions
			if (icon != null) {
				// The icon reserves its own width plus one space width beside the lines next to
				// it.
				currentIconWidth = icon.getWidth() + spacing; // Icon width plus space
				currentIconHeight = icon.getHeight();         // Icon height
			}

			StringBuffer workBuffer = new StringBuffer();

			// Process each pre-split line
			for (int line = 0; line < rawLineCount; line++) {
				// Adjust icon area when past icon height or no space for icon
				if (renderedTextHeight > currentIconHeight || (screenWidth - currentIconWidth) < 0) {
					currentIconWidth = 0;         // Reset icon width to full width
				}
				String rawLine = (String) rawLines.elementAt(line);

				// Wrap this line of text into words
				renderedTextHeight = wrapWords(
					workBuffer,        // Work buffer for word building
					lines,               // Collection of wrapped lines
					rawLine,              // Source line of text
					screenWidth,       // Available width
					currentIconWidth,  // Current icon width
					currentIconHeight, // Current icon height
					renderedTextHeight // Current rendered text height
				);
				// Reset work buffer for next line
				workBuffer.delete(0, workBuffer.length());
			}

			// Prepare for rendering by converting text to glyphs
			glyphs = new int[lines.size()][];

			// Convert each line to glyph indices for efficient rendering
			for (int line = 0; line < lines.size(); line++) {
				// glyphs is indexed in parallel with lines.
				glyphs[line] = font.toGlyphIndices((String)lines.elementAt(line));
			}

			// Determine text alignment
			String align;
			int alignNum;

			align = node.getTextAttribute("Alignment");
			align = align.toLowerCase();

			// Map alignment text to internal alignment code
			if (align.equals("right")) {
				alignNum = Graphics.RIGHT;
			}            else if (!align.equals("left")){
				if (align.equals("center")) {
					alignNum = Graphics.HCENTER;
				} else if (align.equals("left-center")) {
					// The combined LEFT or RIGHT with HCENTER codes are markers read by
					// paintBackground, not drawing anchors. Any unrecognized value falls back to
					// left.
					alignNum = Graphics.LEFT | Graphics.HCENTER;
				} else if (align.equals("right-center")) {
					alignNum = Graphics.RIGHT | Graphics.HCENTER;
				} else if (align.equals("top-center")) {
					alignNum = Graphics.TOP | Graphics.HCENTER;
				} else {
					alignNum = Graphics.LEFT;
				}
			} else {
				alignNum = Graphics.LEFT;
			}

			// Store alignment and clean up temporary data
			alignment = alignNum;
			rawLines.removeAllElements();   // Free memory
		}
		super.applyAttribute(attribute);       // apply it in the super-class too
	}

	/**
	 * Finds the first space in a string that is not part of a leading run of spaces
	 *
	 * @param line String to search in
	 * @return Index of found space, or -1 if no space found
	 */
	private static int findSpace(String line) {
		// Leading spaces stay with the first word: for "  a b" the result is 3, so the split gives
		// "  a" and "b".
		int textLen = line.length();
		int spaceIndex = line.indexOf(" ");

		// Skip leading spaces
		for (int index = 0; spaceIndex == index && index < textLen - 1; index++, spaceIndex = line.indexOf(" ", index)) {
		}
		return spaceIndex;
	}

	/**
	 * Wrap the words into lines based on the available width and iconWidth,
	 */
	private int wrapWords(StringBuffer buffer, Vector wrapped, String rawLine, int maxWidth, int iconWidth,
			int iconHeight, int currY) {
		/** word count of a line */
		int wordCount = 0;
		Vector splitWords = new Vector();

		// Split the line into words
		int delimIndex;
		while ((delimIndex = findSpace(rawLine)) != -1) {
			splitWords.addElement(rawLine.substring(0, delimIndex));
			rawLine = rawLine.substring(delimIndex + 1, rawLine.length());
		}
		splitWords.addElement(rawLine);
		wordCount = splitWords.size();

		/** the width of the current line being built */
		int lineWidth = 0;

		// Process each word and build lines
		for (short word = 0; word < wordCount; word++) {
			// Adjust icon area when past icon height or no space for icon
			if (currY > iconHeight || (maxWidth - iconWidth) < 0) {
				iconWidth = 0; // Reset icon width to full width
			}

			/** gets the word */
			String nextWord = (String) splitWords.elementAt(word);

			// Calculate visible width of the word
			int wordWidth = font.getTextWidth(nextWord);

			// First word of the line
			if (lineWidth == 0) {
				// A first word wider than the available width is still placed alone on its line.
				// Words are never broken.
				buffer.append(nextWord);
				lineWidth = wordWidth;
			}
			// Accommodate word if there's enough room on the current line
			else if (lineWidth + spacing + wordWidth <= maxWidth - iconWidth) {
				// Example: maxWidth 100, no icon, spacing 4, word widths 40, 40, 30. The second
				// word fits at 84; the third would reach 118, so it starts a new line.
				buffer.append(" ").append(nextWord);
				lineWidth += spacing + wordWidth;
			}
			// Otherwise create a new line
			else {
				wrapped.addElement(buffer.toString());
				currY += lineHeight;
				buffer.delete(0, buffer.length());
				buffer.append(nextWord);
				lineWidth = wordWidth;
			}
		}

		// Add the final line
		wrapped.addElement(buffer.toString());

		// Returns the height after the final line, so the next raw line's icon check counts the
		// rows already used.
		return currY += lineHeight;
	}

	protected final void paintBackground(Graphics scribe, int[] textArea) {
		// If no lines available, just draw the simple label and return
		if (pendingUpdate || lines == null) {
			drawLabel(scribe, textArea[0] + 2, textArea[1] + 2, loadingText);
		}
		// Otherwise use the full text rendering with alignment and scrolling
		else {
			int lineCount = lines.size();           // Total number of lines
			int totalHeight = lineHeight * lineCount;  // Total text height

			// A zero height is written back into the caller's array, so that area keeps the
			// content height afterwards.
			if (textArea[3] == 0) {                 // If no height specified
				textArea[3] = totalHeight;        // Use calculated content height
			}
			int drawY = textArea[1];                   // Current Y position for drawing
			int areaWidth = textArea[2];               // Width of text area
			int areaHeight = textArea[3];              // Height of text area
			int rowHeightExtra = 0;                   // Extra height for padding

			// Horizontal alignment used for each line
			int textAlign = alignment;
			int xOriginate;

			// Get x-origin position based on horizontal alignment
			switch (alignment) {
				// Cases fall through on purpose. Each combined code sets the line alignment, then
				// shares the x origin of its plain counterpart. top-center lines are centered
				// horizontally but get no vertical padding.
				case Graphics.TOP | Graphics.HCENTER:
					textAlign = Graphics.HCENTER;
				case Graphics.HCENTER:
					xOriginate = textArea[0] + areaWidth / 2;
					break;
				case Graphics.LEFT | Graphics.HCENTER:
					textAlign = Graphics.LEFT;
				default:
					xOriginate = textArea[0];
					break;
				case Graphics.RIGHT | Graphics.HCENTER:
					textAlign = Graphics.RIGHT;
				case Graphics.RIGHT:
					xOriginate = textArea[0] + areaWidth;
					break;
			}

			// Calculate vertical padding for centered text that's smaller than area
			if ((alignment == Graphics.HCENTER || alignment == (Graphics.LEFT | Graphics.HCENTER) || alignment == (Graphics.RIGHT | Graphics.HCENTER)) && totalHeight < areaHeight) {
				// Example: an area height of 100 and three lines of 20 give a total of 60, so 20
				// pixels of padding go above the first line.
				rowHeightExtra = (areaHeight - totalHeight) / 2;
			}

			// drawY advances for every line, including those scrolled out. lineY advances only for
			// drawn lines, so the first visible line lands at the top of the area.
			int lineY = textArea[1];    // Y position of the next visible line
			int iconWidth = 0;            // Width reserved for icon
			int iconHeight = 0;           // Height of icon

			// Draw icon if present
			if (icon != null) {
				iconWidth = icon.getWidth() + spacing;
				iconHeight = icon.getHeight();

				// Only draw icon if it's visible (scrolled into view)
				if (scrollY <= iconHeight) {
					scribe.drawImage(icon, xOriginate, drawY - scrollY, Graphics.TOP | Graphics.LEFT);
				}
			}

			// Process each line for drawing
			for (int line = 0; line < lineCount; line++) {
				// Adjust icon area when past icon height or no space for icon
				if (drawY - textArea[1] > iconHeight) {
					iconWidth = 0;                 // Reset icon width to full width
				} else if (areaWidth - iconWidth < 0) {
					iconWidth = 0;                 // No room for icon
					// Skip lines until we reach icon height
					while (drawY - textArea[1] < iconHeight) {
						drawY += lineHeight;
					}
					lineY = drawY;
				}

				// Only draw lines that are visible (scrolled into view)
				if (drawY - textArea[1] >= scrollY && lineY - textArea[1] < areaHeight) {
					// Calculate line width for alignment
					int lineX;
					int textWidth = font.getTextWidth((String) lines.elementAt(line));

					// Calculate x-position based on alignment
					switch (textAlign) {
						case Graphics.HCENTER:
							lineX = textArea[0] + iconWidth + (areaWidth - iconWidth - textWidth) / 2;  // Centered
							break;
						case Graphics.RIGHT:
							lineX = textArea[0] + (areaWidth - iconWidth) - textWidth;  // Right-aligned
							break;
						default:
							lineX = textArea[0] + iconWidth;  // Left-aligned
							break;
					}

					// Draw the line using optimized glyph rendering
					font.drawGlyphs(scribe, glyphs[line], lineX, lineY + rowHeightExtra);

					// Move to next line position
					lineY += lineHeight;
				}

				// Always increment Y position for next line
				drawY += lineHeight;
			}

			// Draw scrollbar if needed and content is scrollable
			if (scrollBar != null && drawY - textArea[1] > areaHeight) {
				// The content height here counts every line plus any rows skipped for the icon.
				scrollBar.paintScrollBar(drawY - textArea[1], textArea, scribe, true);

				// Adjust bounds based on scrolling
				if (!painter.isVisible()) {
					bounds[0] = textArea[0];
					bounds[1] = textArea[1];
					bounds[2] = textArea[2];
					bounds[3] = textArea[3];
				}
			}
		}
	}

	/**
	 * Any failure to read or resolve the text gives an empty string, which wraps to a single empty
	 * line.
	 */
	private String readText() {
		String text;
		try {
			String rawText = node.getAttribute("TextValue").trim();
			text = node.resolveText(rawText, this, null);
		}
		catch (Exception err) {
			err.printStackTrace();
			text = "";
		}
		return text;
	}
}
