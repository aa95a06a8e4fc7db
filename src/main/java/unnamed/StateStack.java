/*
 * Keeps nested index and label pairs: push files the current pair and makes the new one current,
 * while pop makes the last filed pair current again.
 */
package unnamed;

import java.util.Vector;

/**
 * A stack of index and label pairs. The current pair is kept apart from
 * the stored ones.
 */
public final class StateStack {
	private Vector stack = new Vector();
	private IntStringPair top;

	protected final void push(final int index, final String label) {
		if (top != null) stack.addElement(top);
		top = new IntStringPair(index, label);
	}

	final void clear() {
		if (stack != null) {
			stack.removeAllElements();
			stack = null;
		}
		top = null;
	}

	/**
	 * Gives the last filed pair, not the current one, or null if no pair is filed.
	 */
	protected final IntStringPair peek() {
		IntStringPair curr = null;
		int len = 0;
		if ((len = stack.size()) > 0) {
			curr = (IntStringPair) stack.elementAt(len - 1);
		}
		return curr;
	}

	protected final int getTopId() {
		return top.index;
	}

	protected final String getTopName() {
		return top.label;
	}

	protected final int size() {
		return stack.size();
	}

	/**
	 * With nothing filed, the current pair stays as it is; the result is true once nothing remains
	 * filed.
	 */
	final boolean pop() {
		int len = 0;
		if ((len = stack.size()) > 0) {
			top = (IntStringPair) stack.elementAt(len - 1);
			stack.removeElementAt(len - 1);
		}
		return stack.isEmpty();
	}
}
