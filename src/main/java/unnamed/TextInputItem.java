/*
 * Edits a text item's value through one static `TextBox` shared by all instances. FIRE opens it,
 * set up for the input mode and prefilled with the stored value. Ok writes the entry back to the
 * node and re-wraps the text. Cancel restores the old value. Either way the display returns to the
 * painter's panel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** A container for user-editable values.*/
public final class TextInputItem extends TextItem implements CommandListener {
	/** The local rendering text input box */
	private static final TextBox textBox = new TextBox("Text Input Box", "", 120,
			TextField.ANY);

	static {
		// `commandAction` matches these labels by string, so they must stay "Ok" and "Cancel".
		textBox.addCommand(new Command("Ok", Command.OK, 1));
		textBox.addCommand(new Command("Cancel", Command.CANCEL, 1));
	}

	/**
	 * Read from the "type" attribute: 1 is numeric, 2 is password, and anything else is free text.
	 */
	private int inputMode;

	public TextInputItem(final ScriptActor target) {
		super(target);
	}

	/**
	 * The text to end up being displayed to the user (password fields are
	 * shown as asterisks)
	 */
	protected final String getText() {
		final String value = node.getAttribute("value").trim();
		final String text = node.resolveText(" " + value, this, null);
		// Masking uses the resolved text's length, so the asterisk count follows whatever
		// `resolveText` returns for the space-prefixed value.
		if (inputMode == 2) {
			final int length = text.length();
			final StringBuffer buffer = new StringBuffer(length);
			for (int i = 0; i < length; i++) {
				buffer.append('*');
			}
			return buffer.toString();
		}
		return text;
	}

	public final boolean trapsKey(final int type) {
		if (type == Canvas.FIRE) {
			return true;
		}
		return false;
	}

	public final void onEvent(final int type) {
		try {
			if (type == Canvas.FIRE) {

				try {
					if (inputMode == 1) {
						textBox.setConstraints(TextField.NUMERIC);
					} else if (inputMode == 2) {
						textBox.setConstraints(TextField.PASSWORD);
					} else {
						textBox.setConstraints(TextField.ANY);
					}

				} catch (final Exception e) {
					e.printStackTrace();
				}
				try {
					textBox.setString(node.getAttribute("value").trim());
				} catch (final Exception e) {
					e.printStackTrace();
					textBox.setString("");
				}
				Display.getDisplay(node.controller.midlet).setCurrent(textBox);
				// The shared box carries one listener at a time, so the item that opened it owns
				// it until `commandAction` clears it.
				textBox.setCommandListener(this);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/** The <CODE>CommandListener</CODE>'s implementation */
	public final void commandAction(final Command command, final Displayable screen) {
		// Commands from other screens are ignored, but `pendingUpdate` is still cleared below.
		if (screen == textBox) {
			final String l = command.getLabel();
			//when cancel we must not perform the operation of user input.
			if (l.equals("Ok")) {
				((PersistentVar) node).applyOperation(((inputMode == 1) ? 12 : 1),
						textBox.getString(), 0);
				// Drops the wrapped lines and re-wraps via `applyAttribute(null)` so the new value
				// is shown.
				dataChanged();
			} else if (l.equals("Cancel")) {
				textBox.setString(node.getAttribute("value"));
			}
			textBox.setCommandListener(null);
			Display.getDisplay(node.controller.midlet).setCurrent(painter.getPanel());
		}
		pendingUpdate = false;
	}

	protected final void applyAttribute(final String value) {
		// Set before the superclass re-wraps, so `getText` masks with the current mode.
		inputMode = node.getIntValue("type");
		super.applyAttribute(value);
		// Replaces the alignment chosen by `TextItem`; in its painting, HCENTER|LEFT draws
		// left-aligned and vertically centred.
		alignment = Graphics.HCENTER | Graphics.LEFT;
	}

	protected final void paintOverlay(final Graphics g, final int[] rect) {
		g.setColor(0x888800);
		g.drawRect(rect[0], rect[1], rect[2], rect[3]);
	}
}
