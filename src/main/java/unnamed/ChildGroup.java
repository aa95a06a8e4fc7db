package unnamed;

import javax.microedition.lcdui.Graphics;

final class ChildGroup extends ItemView {

	private MediaGrid owner;          // The grid that owns and manages this group
	private ScriptActor[] trueItems;  // Active items when not focused (duplicates of mediaIDs items)
	private ScriptActor[] falseItems; // Active items when focused, focusState 0 (duplicates of FmediaIDs items)
	private ScriptActor[] activeItems;// Currently active items based on focus state

	private int[] clipRect = new int[4];  // Reusable clipping rectangle for rendering
	private boolean dirty = false;        // Set once the items have been attached to a panel

	protected ChildGroup(TextBuffer v_page, CellLayout v_style) {
		super(v_page, v_style);
	}

	protected final void setStyle(CellLayout v_style) {
		super.setStyle(v_style);
		owner = (MediaGrid) v_style; // Get reference to parent grid
	}

	protected final void load(String v_columns) {
		// Create duplicate sets of items for focused and unfocused states
		trueItems = copyItems(owner.mediaItems);
		falseItems = copyItems(owner.focusedMediaItems);

		// Set active items based on current focus state
		if (focusState == 0)
			activeItems = falseItems;
		else
			activeItems = trueItems;
	}

	// Creates duplicate ScriptActors for display
	private ScriptActor[] copyItems(ScriptActor[] v_items) {
		ScriptActor[] m_items = null;

		if (v_items != null) {
			int m_count = v_items.length;
			m_items = new ScriptActor[m_count];

			// Create a duplicate for each source item
			for (int m_index = 0; m_index < m_count; m_index++) {
				ScriptActor m_source = v_items[m_index];
				m_items[m_index] = new ScriptActor(owner.renderer.controller);
				m_items[m_index].activate(true);
				XmlElement m_nodeSrc = m_source.getCanvasStyle();
				String m_nodeType = m_nodeSrc.name.toLowerCase();
				String m_valProp = null;

				// Determine which property needs special handling
				if (m_nodeType.startsWith("text")) {
					m_valProp = "TextValue";
				}
				else if (m_nodeType.startsWith("bitmaptext")) {
					m_valProp = "TextValue";
				}
				else if (m_nodeType.startsWith("image")) {
					m_valProp="FileName";
				}
				else if ("rectangle|roundrectangle|ellipse".indexOf(m_nodeType) != -1) {
					// Shapes don't need special handling
				}
				else if (m_nodeType.startsWith("var")) {
					// No value needed
				}

				// Create copy and resolve dynamic values
				XmlElement m_node = m_nodeSrc.copy();
				m_items[m_index].setNode(m_node);
				if (m_valProp != null) {
					// Copy resolved value to the duplicted node
					m_node.setAttribute(m_valProp, m_nodeSrc.resolveText(m_nodeSrc.getAttribute(m_valProp), owner, page));
				}

				// Copy screen position
				HotArea m_dimensions = m_source.getLayout().copy();
				m_items[m_index].setScreen(m_dimensions);
				m_items[m_index].preparePlayer();
				m_items[m_index].getPlayer().dispose();
			}
		}
		return m_items;
	}

	protected final void setPosition(int v_xPixels, int v_yPixels) {
		super.setPosition(v_xPixels, v_yPixels);
		syncPositions(trueItems, owner.mediaItems);
		syncPositions(falseItems, owner.focusedMediaItems);
	}

	// Updates positions of display items when the grid cell moves
	private void syncPositions(ScriptActor[] v_dest, ScriptActor[] v_source) {
		if (v_dest != null) {
			int m_count = v_dest.length;
			for (int i = 0; i < m_count; i++) {
				ScriptActor m_dest = v_dest[i];
				int[] m_destPos = m_dest.getLayout().getCoords();
				int[] m_sourcePos = v_source[i].getLayout().getCoords();
				m_destPos[0] = x + m_sourcePos[0];
				m_destPos[1] = y + m_sourcePos[1];
			}
		}
	}

	protected final void setState(int v_status) {
		super.setState(v_status);
		ScriptActor[] m_currentItems = activeItems;
		ScriptActor[] m_newItems;
		if (focusState == 0)
			m_newItems = falseItems;
		else
			m_newItems = trueItems;

		// If already attached and the active set changed, redraw the cell area
		if (dirty && !m_newItems.equals(m_currentItems)) {
			activeItems = null;  // Clear current items first
			owner.painter.setBounds(owner.offsetX + x, owner.offsetY + y, owner.cellWidth + 1, owner.cellHeight + 1);
			activeItems = m_newItems;
			attach(owner.painter, 0);  // Reattach the items to the grid content
			return;
		}
		activeItems = m_newItems;
	}

	protected final void paint(Graphics v_scribe) {
		if (activeItems != null) {
			// Save current clipping region
			int m_clipX = v_scribe.getClipX();
			int m_clipY = v_scribe.getClipY();
			int m_clipWidth = v_scribe.getClipWidth();
			int m_clipHeight = v_scribe.getClipHeight();

			// Set clipping to grid cell area
			int[] m_parentBounds = owner.app.getLayout().getCoords();

			int m_count = activeItems.length;
			for (int m_item = 0; m_item < m_count; m_item++) {
				ScriptActor m_activeItem = activeItems[m_item];

				if (m_activeItem.getPlayer().isFinished()) {
					LayoutItem m_playActor = (LayoutItem) m_activeItem.getPlayer();

					if (m_playActor.isRunning()) {
						// Get item's drawing bounds
						int[] m_bounds = m_activeItem.getLayout().getCoords();
						clipRect[0] = m_bounds[0];
						clipRect[1] = m_bounds[1];
						clipRect[2] = m_bounds[2];
						clipRect[3] = m_bounds[3];

						// Clip to grid cell bounds
						clipTo(x, y, owner.cellWidth, owner.cellHeight);

						clipTo(m_parentBounds[0], m_parentBounds[1], m_parentBounds[2], (m_parentBounds[3] - 2));

						// Draw the item
						owner.painter.getPanel().paint2(v_scribe, clipRect);
						m_playActor.paintBackground(v_scribe, m_bounds);
					}
				}
			}
			// Restore original clip
			v_scribe.setClip(m_clipX, m_clipY, m_clipWidth, m_clipHeight);
		}
	}

	// Clips the clip-rectangle to fit within the specified bounds
	private void clipTo(int v_clipX, int v_clipY, int v_clipWidth, int v_clipHeight) {
		if (clipRect[0] < v_clipX) {
			clipRect[2] -= (v_clipX - clipRect[0]);
			clipRect[0] = v_clipX;
		}
		if (clipRect[1] < v_clipY) {
			clipRect[3] -= (v_clipY - clipRect[1]);
			clipRect[1] = v_clipY;
		}
		if (v_clipX + v_clipWidth < clipRect[0] + clipRect[2]) {
			clipRect[2] -= (clipRect[0] + clipRect[2]) - (v_clipX + v_clipWidth);
		}
		if (v_clipY + v_clipHeight < clipRect[1] + clipRect[3]) {
			clipRect[3] -= (clipRect[1] + clipRect[3]) - (v_clipY + v_clipHeight);
		}
	}

	protected final void attach(Painter v_panel, long v_now) {
		dirty = true;
		updateAll(trueItems, v_panel, v_now);
		updateAll(falseItems, v_panel, v_now);
	}

	// Updates all finished players in the given set
	private static void updateAll(ScriptActor[] v_cleanup, Painter v_panel, long v_now) {
		if (v_cleanup != null) {
			int m_count = v_cleanup.length;
			for (int i = 0; i < m_count; i++) {
				if (v_cleanup[i].getPlayer().isFinished()) {
					((LayoutItem) v_cleanup[i].getPlayer()).attach(v_panel, v_now);
				}
			}
		}
	}

	// Helper method to dispose all items in a set
	private static void disposeAll(ScriptActor[] v_items) {
		if (v_items != null) {
			for (ScriptActor item : v_items) {
				item.dispose();
			}
		}
	}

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
