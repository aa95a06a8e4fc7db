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

	public WrappedText(ScriptActor v_ap) {
		super(v_ap);
	}

	public final void detach() {
		super.detach();
		lines.removeAllElements();
		lines = null;
		glyphs = null;
		font = null;
		icon = null;
	}

	public final boolean dataChanged() {
		pendingUpdate = false;
		if (lines != null) {
			lines.removeAllElements();
			lines = null;
			setTitle(null); // Re-wrap the text
			invalidateRegion();
		}
		return true;
	}

	protected final void setTitle(String v_text) {
		if (v_text == null && lines == null) {
			// Get reference to the text content
			String m_text = readText();

			// Load optional icon image if specified
			String v_iconName;
			if ((v_iconName = renderer.getTextAttribute("ListImage").trim()) != null && !v_iconName.equals("")) {
				icon = loadImage(v_iconName);
			}

			// Get font and calculate basic text metrics
			String v_fontFamily = renderer.getTextAttribute("FontFamily");
			int v_fontHeight = (font = DocumentManager.getInstance().getFont(v_fontFamily)).getFontHeight();
			depth = v_fontHeight;

			// Calculate space width for padding between word
			spacing = font.getTextWidth(" ");

			int m_lineRow = 0;
			Vector m_rawLines = new Vector(3);  // Lines before wrapping
			int v_delimIndex;

			// Split text into initial lines by explicit newlines
			while ((v_delimIndex = m_text.indexOf("\n")) != -1) {
				m_rawLines.addElement(m_text.substring(0, v_delimIndex));
				m_text = m_text.substring(v_delimIndex + 1);
			}

			// Add any remaining text
			m_rawLines.addElement(m_text);

			int v_screenWidth = app.getLayout().getCoords()[2];
			int m_rawLineCount = m_rawLines.size();
			lines = new Vector(3);              // Will hold wrapped lines
			int m_currentIconWidth = 0;         // Width reserved for icon at current height
			int m_currentIconHeight = 0;        // Height of icon
			int m_renderedTextHeight = 0;       // Current rendered height

			// Prepare icon dimensions
			if (icon != null) {
				m_currentIconWidth = icon.getWidth() + spacing; // Icon width plus space
				m_currentIconHeight = icon.getHeight();         // Icon height
			}

			StringBuffer m_workBuffer = new StringBuffer();

			// Process each pre-split line
			for (int m_line = 0; m_line < m_rawLineCount; m_line++) {
				// Adjust icon area when past icon height or no space for icon
				if (m_renderedTextHeight > m_currentIconHeight || (v_screenWidth - m_currentIconWidth) < 0) {
					m_currentIconWidth = 0;         // Reset icon width to full width
				}
				String v_line = (String) m_rawLines.elementAt(m_line);

				// Wrap this line of text into words
				m_renderedTextHeight = wrapWords(
					m_workBuffer,        // Work buffer for word building
					lines,               // Collection of wrapped lines
					v_line,              // Source line of text
					v_screenWidth,       // Available width
					m_currentIconWidth,  // Current icon width
					m_currentIconHeight, // Current icon height
					m_renderedTextHeight // Current rendered text height
				);
				// Reset work buffer for next line
				m_workBuffer.delete(0, m_workBuffer.length());
			}

			// Prepare for rendering by converting text to glyphs
			glyphs = new int[lines.size()][];

			// Convert each line to glyph indices for efficient rendering
			for (int m_line = 0; m_line < lines.size(); m_line++) {
				glyphs[m_line] = font.toGlyphIndices((String)lines.elementAt(m_line));
			}

			// Determine text alignment
			String v_align;
			int m_alignNum;

			v_align = renderer.getTextAttribute("Alignment");
			v_align = v_align.toLowerCase();

			// Map alignment text to internal alignment code
			if (v_align.equals("right")) {
				m_alignNum = 8;
			}            else if (!v_align.equals("left")){
				if (v_align.equals("center")) {
					m_alignNum = 1;
				} else if (v_align.equals("left-center")) {
					m_alignNum = 5;
				} else if (v_align.equals("right-center")) {
					m_alignNum = 9;
				} else if (v_align.equals("top-center")) {
					m_alignNum = 17;
				} else {
					m_alignNum = 4;
				}
			} else {
				m_alignNum = 4;
			}

			// Store alignment and clean up temporary data
			alignment = m_alignNum;
			m_rawLines.removeAllElements();   // Free memory
		}
		super.setTitle(v_text);       // Update super-class title
	}

	/**
	 * Finds the first space in a string that is not part of a leading run of spaces
	 *
	 * @param v_text String to search in
	 * @return Index of found space, or -1 if no space found
	 */
	private static int findSpace(String v_text) {
		int m_textLen = v_text.length();
		int m_spaceIndex = v_text.indexOf(" ");

		// Skip leading spaces
		for (int m_index = 0; m_spaceIndex == m_index && m_index < m_textLen - 1; m_index++, m_spaceIndex = v_text.indexOf(" ", m_index)) {
		}
		return m_spaceIndex;
	}

	/**
	 * Wrap the words into lines based on the available width and iconWidth,
	 */
	private int wrapWords(StringBuffer v_buffer, Vector v_lines, String v_rawLine, int v_maxWidth, int v_iconWidth,
			int v_iconHeight, int v_currY) {
		/** word count of a line */
		int m_words = 0;
		Vector m_splitWords = new Vector();

		// Split the line into words
		int v_delimIndex;
		while ((v_delimIndex = findSpace(v_rawLine)) != -1) {
			m_splitWords.addElement(v_rawLine.substring(0, v_delimIndex));
			v_rawLine = v_rawLine.substring(v_delimIndex + 1, v_rawLine.length());
		}
		m_splitWords.addElement(v_rawLine);
		m_words = (short) m_splitWords.size();

		/** the width of the current line being built */
		int m_lineWidth = 0;

		// Process each word and build lines
		for (short m_word = 0; m_word < m_words; m_word++) {
			// Adjust icon area when past icon height or no space for icon
			if (v_currY > v_iconHeight || (v_maxWidth - v_iconWidth) < 0) {
				v_iconWidth = 0; // Reset icon width to full width
			}

			/** gets the word */
			String v_nextWord = (String) m_splitWords.elementAt(m_word);

			// Calculate visible width of the word
			int m_wordWidth = font.getTextWidth(v_nextWord);

			// First word of the line
			if (m_lineWidth == 0) {
				v_buffer.append(v_nextWord);
				m_lineWidth = m_wordWidth;
			}
			// Accommodate word if there's enough room on the current line
			else if (m_lineWidth + spacing + m_wordWidth <= v_maxWidth - v_iconWidth) {
				v_buffer.append(" ").append(v_nextWord);
				m_lineWidth += spacing + m_wordWidth;
			}
			// Otherwise create a new line
			else {
				v_lines.addElement(v_buffer.toString());
				v_currY += depth;
				v_buffer.delete(0, v_buffer.length());
				v_buffer.append(v_nextWord);
				m_lineWidth = m_wordWidth;
			}
		}

		// Add the final line
		v_lines.addElement(v_buffer.toString());

		return v_currY += depth;
	}

	protected final void paintBackground(Graphics v_scribe, int[] v_textArea) {
		// If no lines available, just draw the simple label and return
		if (pendingUpdate || lines == null) {
			drawLabel(v_scribe, v_textArea[0] + 2, v_textArea[1] + 2, loadingText);
		}
		// Otherwise use the full text rendering with alignment and scrolling
		else {
			int m_lineCount = lines.size();           // Total number of lines
			int m_totalHeight = depth * m_lineCount;  // Total text height

			if (v_textArea[3] == 0) {                 // If no height specified
				v_textArea[3] = m_totalHeight;        // Use calculated content height
			}
			int m_drawY = v_textArea[1];                   // Current Y position for drawing
			int m_areaWidth = v_textArea[2];               // Width of text area
			int m_areaHeight = v_textArea[3];              // Height of text area
			int m_rowHeightExtra = 0;                   // Extra height for padding

			// Horizontal alignment used for each line
			int m_textAlign = alignment;
			int m_xOriginate;

			// Get x-origin position based on horizontal alignment
			switch (alignment) {
				case 17:
					m_textAlign = 1;
				case 1:
					m_xOriginate = v_textArea[0] + m_areaWidth / 2;
					break;
				case 5:
					m_textAlign = 4;
				default:
					m_xOriginate = v_textArea[0];
					break;
				case 9:
					m_textAlign = 8;
				case 8:
					m_xOriginate = v_textArea[0] + m_areaWidth;
					break;
			}

			// Calculate vertical padding for centered text that's smaller than area
			if ((alignment == 1 || alignment == 5 || alignment == 9) && m_totalHeight < m_areaHeight) {
				m_rowHeightExtra = (m_areaHeight - m_totalHeight) / 2;
			}

			int m_lineY = v_textArea[1];    // Y position of the next visible line
			int m_iconWidth = 0;            // Width reserved for icon
			int m_iconHeight = 0;           // Height of icon

			// Draw icon if present
			if (icon != null) {
				m_iconWidth = icon.getWidth() + spacing;
				m_iconHeight = icon.getHeight();

				// Only draw icon if it's visible (scrolled into view)
				if (originX <= m_iconHeight) {
					v_scribe.drawImage(icon, m_xOriginate, m_drawY - originX, Graphics.TOP | Graphics.LEFT);
				}
			}

			// Process each line for drawing
			for (int m_line = 0; m_line < m_lineCount; m_line++) {
				// Adjust icon area when past icon height or no space for icon
				if (m_drawY - v_textArea[1] > m_iconHeight) {
					m_iconWidth = 0;                 // Reset icon width to full width
				} else if (m_areaWidth - m_iconWidth < 0) {
					m_iconWidth = 0;                 // No room for icon
					// Skip lines until we reach icon height
					while (m_drawY - v_textArea[1] < m_iconHeight) {
						m_drawY += depth;
					}
					m_lineY = m_drawY;
				}

				// Only draw lines that are visible (scrolled into view)
				if (m_drawY - v_textArea[1] >= originX && m_lineY - v_textArea[1] < m_areaHeight) {
					// Calculate line width for alignment
					int m_lineX;
					int m_textWidth = font.getTextWidth((String) lines.elementAt(m_line));

					// Calculate x-position based on alignment
					switch (m_textAlign) {
						case 1:
							m_lineX = v_textArea[0] + m_iconWidth + (m_areaWidth - m_iconWidth - m_textWidth) / 2;  // Centered
							break;
						case 8:
							m_lineX = v_textArea[0] + (m_areaWidth - m_iconWidth) - m_textWidth;  // Right-aligned
							break;
						default:
							m_lineX = v_textArea[0] + m_iconWidth;  // Left-aligned
							break;
					}

					// Draw the line using optimized glyph rendering
					font.drawGlyphs(v_scribe, glyphs[m_line], m_lineX, m_lineY + m_rowHeightExtra);

					// Move to next line position
					m_lineY += depth;
				}

				// Always increment Y position for next line
				m_drawY += depth;
			}

			// Draw scrollbar if needed and content is scrollable
			if (scrollBar != null && m_drawY - v_textArea[1] > m_areaHeight) {
				scrollBar.paintScrollBar(m_drawY - v_textArea[1], v_textArea, v_scribe, true);

				// Adjust bounds based on scrolling
				if (!painter.isVisible()) {
					bounds[0] = v_textArea[0];
					bounds[1] = v_textArea[1];
					bounds[2] = v_textArea[2];
					bounds[3] = v_textArea[3];
				}
			}
		}
	}

	private String readText() {
		String m_text;
		try {
			String m_rawText = renderer.getAttribute("TextValue").trim();
			m_text = renderer.resolveText(m_rawText, this, null);
		}
		catch (Exception v_err) {
			v_err.printStackTrace();
			m_text = "";
		}
		return m_text;
	}
}
