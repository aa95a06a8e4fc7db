package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows copies of the owning grid's media items inside one cell, with one set for each focus
 * state. Only one set is painted at a time.
 */
final class ChildGroup extends ItemView {

	private MediaGrid owner;          // The grid that owns and manages this group
	private ScriptActor[] trueItems;  // Active items when not focused (duplicates of mediaIDs items)
	private ScriptActor[] falseItems; // Active items when focused, focusState 0 (duplicates of FmediaIDs items)
	private ScriptActor[] activeItems;// Currently active items based on focus state

	private int[] clipRect = new int[4];  // Reusable clipping rectangle for rendering
	private boolean attached = false;        // Set once the items have been attached to a panel

	protected ChildGroup(TextBuffer page, CellLayout style) {
		super(page, style);
	}

	protected final void setStyle(CellLayout style) {
		super.setStyle(style);
		// Throws ClassCastException unless the style is a MediaGrid. All copying and positioning
		// reads through owner.
		owner = (MediaGrid) style; // Get reference to parent grid
	}

	protected final void load(String columns) {
		// Create duplicate sets of items for focused and unfocused states
		trueItems = copyItems(owner.mediaItems);
		// focusState 0 selects the focused copies. This must run after setStyle, since copyItems
		// reads owner.
		falseItems = copyItems(owner.focusedMediaItems);

		// Set active items based on current focus state
		if (focusState == 0)
			activeItems = falseItems;
		else
			activeItems = trueItems;
	}

	// Creates duplicate ScriptActors for display
	private ScriptActor[] copyItems(ScriptActor[] sources) {
		ScriptActor[] copies = null;

		if (sources != null) {
			int count = sources.length;
			copies = new ScriptActor[count];

			// Create a duplicate for each source item
			for (int index = 0; index < count; index++) {
				ScriptActor source = sources[index];
				copies[index] = new ScriptActor(owner.node.controller);
				copies[index].activate(true);
				XmlElement nodeSrc = source.getCanvasStyle();
				String nodeType = nodeSrc.name.toLowerCase();
				// valProp stays null for shapes, var and any other type, so those nodes are copied
				// without resolving a value.
				String valProp = null;

				// Determine which property needs special handling
				if (nodeType.startsWith("text")) {
					valProp = "TextValue";
				}
				else if (nodeType.startsWith("bitmaptext")) {
					valProp = "TextValue";
				}
				else if (nodeType.startsWith("image")) {
					valProp="FileName";
				}
				else if ("rectangle|roundrectangle|ellipse".indexOf(nodeType) != -1) {
					// Shapes don't need special handling
				}
				else if (nodeType.startsWith("var")) {
					// No value needed
				}

				// Create copy and resolve dynamic values
				XmlElement copy = nodeSrc.copy();
				// The value is resolved once here and stored on the copied node, so the copy holds
				// the resolved text rather than the expression.
				copies[index].setNode(copy);
				if (valProp != null) {
					// Copy resolved value to the duplicted node
					copy.setAttribute(valProp, nodeSrc.resolveText(nodeSrc.getAttribute(valProp), owner, page));
				}

				// Copy screen position
				HotArea dimensions = source.getLayout().copy();
				copies[index].setScreen(dimensions);
				copies[index].preparePlayer();
				copies[index].getPlayer().dispose();
			}
		}
		return copies;
	}

	protected final void setPosition(int xPixels, int yPixels) {
		super.setPosition(xPixels, yPixels);
		syncPositions(trueItems, owner.mediaItems);
		syncPositions(falseItems, owner.focusedMediaItems);
	}

	// Updates positions of display items when the grid cell moves
	private void syncPositions(ScriptActor[] copies, ScriptActor[] sources) {
		if (copies != null) {
			int count = copies.length;
			for (int i = 0; i < count; i++) {
				ScriptActor dest = copies[i];
				int[] destPos = dest.getLayout().getCoords();
				int[] sourcePos = sources[i].getLayout().getCoords();
				// A copy's position is the cell origin plus the source's offset: a cell at (40,
				// 100) and a source at (5, 3) give (45, 103). copies and sources must have the
				// same length and order.
				destPos[0] = x + sourcePos[0];
				destPos[1] = y + sourcePos[1];
			}
		}
	}

	protected final void setState(int status) {
		super.setState(status);
		ScriptActor[] currentItems = activeItems;
		ScriptActor[] newItems;
		if (focusState == 0)
			newItems = falseItems;
		else
			newItems = trueItems;

		// If already attached and the active set changed, redraw the cell area
		if (attached && !newItems.equals(currentItems)) {
			// Arrays compare by identity here, so a redraw happens only when a focus change swaps
			// to the other set. activeItems stays null while the bounds are set, so paint() draws
			// nothing for this cell until the new set is in place.
			activeItems = null;  // Clear current items first
			owner.painter.setBounds(owner.offsetX + x, owner.offsetY + y, owner.cellWidth + 1, owner.cellHeight + 1);
			activeItems = newItems;
			attach(owner.painter, 0);  // Reattach the items to the grid content
			return;
		}
		activeItems = newItems;
	}

	/**
	 * Only items whose player is finished and running are drawn. Each is clipped to the cell, then
	 * to the parent layout, and the caller's clip is restored at the end.
	 */
	protected final void paint(Graphics scribe) {
		if (activeItems != null) {
			// Save current clipping region
			int clipX = scribe.getClipX();
			int clipY = scribe.getClipY();
			int clipWidth = scribe.getClipWidth();
			int clipHeight = scribe.getClipHeight();

			// Set clipping to grid cell area
			int[] parentBounds = owner.app.getLayout().getCoords();

			int count = activeItems.length;
			for (int index = 0; index < count; index++) {
				ScriptActor activeItem = activeItems[index];

				if (activeItem.getPlayer().isFinished()) {
					LayoutItem playActor = (LayoutItem) activeItem.getPlayer();

					if (playActor.isRunning()) {
						// Get item's drawing bounds
						int[] itemBounds = activeItem.getLayout().getCoords();
						clipRect[0] = itemBounds[0];
						clipRect[1] = itemBounds[1];
						clipRect[2] = itemBounds[2];
						clipRect[3] = itemBounds[3];

						// Clip to grid cell bounds
						clipTo(x, y, owner.cellWidth, owner.cellHeight);

						// The parent's height is cut by 2 pixels, so items never draw into the
						// bottom two rows of the parent layout.
						clipTo(parentBounds[0], parentBounds[1], parentBounds[2], (parentBounds[3] - 2));

						// Draw the item
						owner.painter.getPanel().clip(scribe, clipRect);
						playActor.paintBackground(scribe, itemBounds);
					}
				}
			}
			// Restore original clip
			scribe.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	// Clips the clip-rectangle to fit within the specified bounds
	private void clipTo(int clipX, int clipY, int clipWidth, int clipHeight) {
		// Shrinks clipRect in place to its overlap with the given box. Example: (10, 10, 50, 20)
		// clipped to (20, 0, 30, 100) becomes (20, 10, 30, 20). With no overlap the width or
		// height ends up zero or negative.
		if (clipRect[0] < clipX) {
			clipRect[2] -= (clipX - clipRect[0]);
			clipRect[0] = clipX;
		}
		if (clipRect[1] < clipY) {
			clipRect[3] -= (clipY - clipRect[1]);
			clipRect[1] = clipY;
		}
		if (clipX + clipWidth < clipRect[0] + clipRect[2]) {
			clipRect[2] -= (clipRect[0] + clipRect[2]) - (clipX + clipWidth);
		}
		if (clipY + clipHeight < clipRect[1] + clipRect[3]) {
			clipRect[3] -= (clipRect[1] + clipRect[3]) - (clipY + clipHeight);
		}
	}

	/**
	 * Attaches both sets, not only the active one, and marks the group so that later focus changes
	 * trigger a redraw.
	 */
	protected final void attach(Painter panel, long now) {
		attached = true;
		updateAll(trueItems, panel, now);
		updateAll(falseItems, panel, now);
	}

	// Updates all finished players in the given set
	private static void updateAll(ScriptActor[] items, Painter panel, long now) {
		if (items != null) {
			int count = items.length;
			for (int i = 0; i < count; i++) {
				if (items[i].getPlayer().isFinished()) {
					((LayoutItem) items[i].getPlayer()).attach(panel, now);
				}
			}
		}
	}

	// Helper method to dispose all items in a set
	private static void disposeAll(ScriptActor[] items) {
		if (items != null) {
			for (ScriptActor item : items) {
				item.dispose();
			}
		}
	}

	/**
	 * Copies are disposed before their references are dropped. The group is unusable afterwards,
	 * since owner and clipRect are null.
	 */
	protected final void release() {
		super.release();
		// Clean up all item copies
		disposeAll(falseItems);
		disposeAll(trueItems);
		falseItems = null;
		trueItems = null;
		activeItems = null;
		clipRect = null;
		owner = null;
	}
}
