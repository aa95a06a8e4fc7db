/*
 * Time-based container whose behaviour depends on its name. "par" runs every child that overlaps
 * the current position, "seq" runs one child at a time and starts the next when one ends, and
 * "excl" keeps one chosen child active. activeChildren lists the running children and is created
 * on the first suspend, which must happen before run, setActiveChild or clearAll use it. When
 * properties are set, the subtree is built through controller.loadSceneTree on suspend or abort
 * and released on clearAll.
 */
package unnamed;

public class SceneGroup extends NavigableExecutionElem {

	private String[][] properties = null;
	private java.util.Vector activeChildren;

	private SceneGroup(MainController controller, String name, int delay,
			int duration) {
		super(controller, name);
		this.duration = duration;
		this.delay = delay;
	}

	/**
	 * timings holds {delay, duration, repeat limit}, e.g. {0, 5000, 1}; id becomes the ID
	 * attribute that keys saved excl choices.
	 */
	public SceneGroup(MainController controller, String name, int[] timings,
			String id) {
		this(controller, name, timings[0], timings[1]);
		setRepeatLimit(timings[2]);
		setAttribute("ID", id);
	}

	protected final boolean isContainer() {
		return true;
	}

	protected final void deactivate() {
		if (isExclusive()) {
			setActiveChild(hasChildren() ? ((NavigableExecutionElem) children.getAt(0))
					: null);
		}
	}

	/**
	 * The search starts at index 1 and takes the first container child it finds.
	 */
	protected void activate() {
		if (isExclusive()) {
			NavigableExecutionElem child = (NavigableExecutionElem) children
					.getAt(1);
			while ((child != null) && !child.isContainer()) {
				child = (NavigableExecutionElem) child.getNextSibling();
			}
			setActiveChild(child);
		}
	}

	private boolean isExclusive() {
		return name.equals("excl");
	}

	protected final void selectChild(NavigableExecutionElem child) {
		setActiveChild(child);
	}

	/**
	 * seq starts the next sibling from 0; par and excl only drop the finished child. The end event
	 * fires after the follow-up starts.
	 */
	protected final void detachChild(NavigableExecutionElem child) {
		if (state == 2) {
			activeChildren.removeElement(child);
			child.finishAction();
			if (name.equals("par")) {
				// Nothing
			} else {
				if (name.equals("seq")) {
					NavigableExecutionElem next = (NavigableExecutionElem) child
							.getNextSibling();
					if (next != null) {
						activeChildren.addElement(next);
						next.startAt(0);
					}
				} else {
					if (isExclusive()) {
						// Nothing
					}
				}
			}
			child.fireEndEvent();
		}
	}

	protected void clearActors() {
		if (children != null) {
			for (int i = 0, n = children.size(); i < n; ++i) {
				((NavigableExecutionElem) (children.getAt(i))).dispose();
			}
		}
		super.clearActors();
	}

	protected void suspend() {
		applyProperties();
		super.suspend();
		// par reserves room for every child, since all of them may run together.
		if (activeChildren == null) {
			if (name.equals("par") && children != null) {
				activeChildren = new java.util.Vector(children.size());
			} else {
				activeChildren = new java.util.Vector(1);
			}
		}
	}

	protected boolean isRepeatable() {
		return false;
	}

	protected final void onReset() {
		suspend();
		if (hasChildren()) {
			for (int i = 0, n = children.size(); i < n; ++i) {
				((NavigableExecutionElem) children.getAt(i)).onReset();
			}
		}
	}

	protected final void setProperties(String[][] properties) {
		this.properties = properties;
	}

	private void applyProperties() {
		if (properties != null) {
			controller.loadSceneTree(this.properties, this);
			if (hasChildren()) {
				for (int i = 0, n = children.size(); i < n; ++i) {
					((NavigableExecutionElem) children.getAt(i))
					.onReset();
				}
			}
		}
	}

	protected boolean isBlocking() {
		if (this.properties != null) {
			return true;
		}

		return false;
	}

	private void releaseAll() {
		// Only groups built from properties drop their children, and the list is left null
		// afterward.
		if (this.properties != null) {
			
			this.controller.freeMemory();

			for (int i=0; i<this.children.size(); i++) {
				((NavigableExecutionElem)children.getAt(i)).dispose();
			}
			
			this.children.removeAllElements();
			this.children = null;
    		System.gc();
		}
	}

	protected final void abort() {
		applyProperties();
		super.abort();
	}

	protected void run() {
		super.run();

		if (hasChildren()) {
			int savedIndex;
			// The loop condition is only the name test, so this loop runs for par alone. Children
			// with delay MAX_VALUE or already past their end are skipped; e.g. delay 1000 at
			// position 1500 starts at 500.
			for (int i = 0, n = children.size(); (name.equals("par")); ++i) {
				if (i >= n) {
					return;
				}
				NavigableExecutionElem child = (NavigableExecutionElem) children
						.getAt(i);
				if (child.delay == Integer.MAX_VALUE) {
					continue;
				}
				if (child.duration != Integer.MAX_VALUE) {
					if ((child.delay + child.duration) <= position) {
						continue;
					}
				}
				child.startAt(position - child.delay);
				activeChildren.addElement(child);
			}
			if (name.equals("seq")) {
				// end sums each child's delay and duration. E.g. children (0, 2000) and (500,
				// 3000) at position 3000: end reaches 5500, so the second child starts at 3000 -
				// 5500 + 3000 = 500.
				for (int i = 0, n = children.size(), end = 0; i < n; ++i) {
					NavigableExecutionElem child = (NavigableExecutionElem) children
							.getAt(i);
					end += child.delay + child.duration;
					if (end > position) {
						activeChildren.addElement(children.getAt(i));
						child.startAt((position - end) + child.duration);
						return;
					}
				}
				return;
			}
			if (!name.equals("excl")) {
				return;
			}
			// Choice order: a child listed in excludedNodes, then the index saved under this ID by
			// clearAll, then a scan by timing.
			NavigableExecutionElem chosen = null;
			int count = this.children.size();
			for (int i = 0; i < count; ++i) {
				if (this.controller.excludedNodes
						.contains(this.children.getAt(i))) {
					chosen = (NavigableExecutionElem) this.children
							.getAt(i);
					break;
				}
			}
			if (chosen == null) {
				Object saved = this.controller.pendingCommands
						.get(this.getAttribute("ID"));
				if (saved != null) {
					savedIndex = ((Integer) saved).intValue();
					if (savedIndex < count) {
						chosen = (NavigableExecutionElem) this.children
								.getAt(savedIndex);
					}
				}
				if (chosen == null) {
					// The last startable child already past its delay wins; children not yet due
					// are started with a negative offset.
					for (int i = 0; i < count; ++i) {
						NavigableExecutionElem child = (NavigableExecutionElem) this.children
								.getAt(i);
						if (child.canStart()
								&& (child.delay != Integer.MAX_VALUE)
								&& ((child.duration == Integer.MAX_VALUE) || ((child.delay + child.duration) > this.position))) {
							if (this.position - child.delay >= 0) {
								chosen = child;
							} else {
								child.startAt(this.position
										- child.delay);
							}
						}
					}
				}
			}
			if (chosen != null) {
				this.setActiveChild(chosen);
			}
		}
	}

	/**
	 * Ignored unless state is 2. excl finishes every active child and seq finishes the first one,
	 * while par keeps the others running. The chosen child always restarts from 0.
	 */
	protected final void setActiveChild(NavigableExecutionElem child) {
		if (state != 2) {
			return;
		}
		if (isExclusive()) {
			int size = activeChildren.size();
			for (int i = 0; i < size; ++i) {
				((NavigableExecutionElem) activeChildren.elementAt(i)).finishAction();
			}
			activeChildren.removeAllElements();
		} else if (name.equals("seq")) {
			((NavigableExecutionElem) activeChildren.elementAt(0)).finishAction();
			activeChildren.removeAllElements();
		}
		if (child == null) {
			return;
		}
		if (!activeChildren.contains(child)) {
			activeChildren.addElement(child);
		}
		child.startAt(0);
	}

	protected void clearAll() {
		super.clearAll();
		int size = activeChildren.size();
		if (isExclusive() && size > 0) {
			// Saves the active child's index under this ID so that the next run restores the same
			// choice.
			this.controller.pendingCommands
			.put(getAttribute("ID"),
					new Integer(children.indexOf(activeChildren
							.elementAt(0))));
		}
		for (int i = 0; i < size; ++i) {
			((NavigableExecutionElem) activeChildren.elementAt(i)).finishAction();
		}
		activeChildren.removeAllElements();
		releaseAll();
	}

	public void dispose() {
		super.dispose();

		if (this.children != null) {
			this.children.removeAllElements();
			this.children = null;
		}
	}
}
