package unnamed;

public class SceneGroup extends NavigableExecutionElem {

	private String[][] properties = null;
	private java.util.Vector children2;

	private SceneGroup(MainController app, String name, int delay,
			int duration) {
		super(app, name);
		this.duration = duration;
		this.delay = delay;
	}

	public SceneGroup(MainController app, String name, int[] nodeType,
			String id) {
		this(app, name, nodeType[0], nodeType[1]);
		setRepeatLimit(nodeType[2]);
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

	protected final void detachChild(NavigableExecutionElem child) {
		if (state == 2) {
			children2.removeElement(child);
			child.finishAction();
			if (name.equals("par")) {
				// Nothing
			} else {
				if (name.equals("seq")) {
					NavigableExecutionElem next = (NavigableExecutionElem) child
							.getNextSibling();
					if (next != null) {
						children2.addElement(next);
						next.start2(0);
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
		if (children2 == null) {
			if (name.equals("par") && children != null) {
				children2 = new java.util.Vector(children.size());
			} else {
				children2 = new java.util.Vector(1);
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
			int sum;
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
				child.start2(position - child.delay);
				children2.addElement(child);
			}
			if (name.equals("seq")) {
				for (int i = 0, n = children.size(), sum2 = 0; i < n; ++i) {
					NavigableExecutionElem child = (NavigableExecutionElem) children
							.getAt(i);
					sum2 += child.delay + child.duration;
					if (sum2 > position) {
						children2.addElement(children.getAt(i));
						child.start2((position - sum2) + child.duration);
						return;
					}
				}
				return;
			}
			if (!name.equals("excl")) {
				return;
			}
			SceneGroup sceneGroup2 = this;
			NavigableExecutionElem child2 = null;
			int n2 = sceneGroup2.children.size();
			for (int i2 = 0; i2 < n2; ++i2) {
				if (sceneGroup2.controller.excludedNodes
						.contains(sceneGroup2.children.getAt(i2))) {
					child2 = (NavigableExecutionElem) sceneGroup2.children
							.getAt(i2);
					break;
				}
			}
			if (child2 == null) {
				Object index = sceneGroup2.controller.pendingCommands
						.get(sceneGroup2.getAttribute("ID"));
				if (index != null) {
					sum = ((Integer) index).intValue();
					if (sum < n2) {
						child2 = (NavigableExecutionElem) sceneGroup2.children
								.getAt(sum);
					}
				}
				if (child2 == null) {
					for (int i2 = 0; i2 < n2; ++i2) {
						NavigableExecutionElem child3 = (NavigableExecutionElem) sceneGroup2.children
								.getAt(i2);
						if (child3.canStart()
								&& (child3.delay != Integer.MAX_VALUE)
								&& ((child3.duration == Integer.MAX_VALUE) || ((child3.delay + child3.duration) > sceneGroup2.position))) {
							if (sceneGroup2.position - child3.delay >= 0) {
								child2 = child3;
							} else {
								child3.start2(sceneGroup2.position
										- child3.delay);
							}
						}
					}
				}
			}
			if (child2 != null) {
				sceneGroup2.setActiveChild(child2);
			}
		}
	}

	protected final void setActiveChild(NavigableExecutionElem child) {
		if (state != 2) {
			return;
		}
		if (isExclusive()) {
			int size = children2.size();
			for (int i = 0; i < size; ++i) {
				((NavigableExecutionElem) children2.elementAt(i)).finishAction();
			}
			children2.removeAllElements();
		} else if (name.equals("seq")) {
			((NavigableExecutionElem) children2.elementAt(0)).finishAction();
			children2.removeAllElements();
		}
		if (child == null) {
			return;
		}
		if (!children2.contains(child)) {
			children2.addElement(child);
		}
		child.start2(0);
	}

	protected void clearAll() {
		super.clearAll();
		int size = children2.size();
		if (isExclusive() && size > 0) {
			this.controller.pendingCommands
			.put(getAttribute("ID"),
					new Integer(children.indexOf(children2
							.elementAt(0))));
		}
		for (int i = 0; i < size; ++i) {
			((NavigableExecutionElem) children2.elementAt(i)).finishAction();
		}
		children2.removeAllElements();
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
