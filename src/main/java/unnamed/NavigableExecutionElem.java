/*
 * A timed, navigable element of a scene tree. It keeps a delay, a duration and a repeat limit, a
 * list of script actors whose players it shows, ticks, pauses and disposes, and four slots of
 * parsed actions. State changes go through setState: it looks up a code in ParseTable.transitions
 * for the current state and the target state, and runs the matching step until the table yields
 * 516. parseAction fills the slots: slot 2 runs on start, slot 3 on end, and slot 1 is reloaded
 * per key event by triggerEvent. performAction carries out the codes of a slot. Timers post
 * AnimationTimerTask callbacks for delayed starts and interval ends.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

public class NavigableExecutionElem extends BaseElement {
	/**
	 * Integer.MAX_VALUE marks an unset delay; it is then left out of time sums and does not create
	 * a timer.
	 */
	protected int delay;

	/**
	 * Integer.MAX_VALUE means open-ended, in which case run schedules no end timer.
	 */
	protected int duration;

	private Timer timer;

	private Vector actors;

	/**
	 * Offset into the interval where playback starts; run ticks players with duration minus
	 * position remaining.
	 */
	protected int position;

	/**
	 * Row index into ParseTable.transitions. The constructors start at 5, and the steps in
	 * setState move it among 0 to 6.
	 */
	protected int state;

	/**
	 * step replays the element until repeatCount reaches this limit, then puts repeatCount back to
	 * 1.
	 */
	private int repeatLimit;

	private int repeatCount = 1;

	private Vector eventNames;

	private Vector eventActions;

	private Vector eventArgs;

	/**
	 * Set by event code 200 in parseAction. Elements triggered at start or end are never added as
	 * focusable.
	 */
	private boolean startTriggered = false;

	private boolean endTriggered = false;

	/**
	 * True once the element has registered itself as a choice of an expandable parent.
	 */
	protected boolean isReference = false;

	/**
	 * True while some actor's player is blocking. run then schedules no end timer, and
	 * resumeIfRunning can fire the start action again.
	 */
	private boolean running = false;

	private String condition;

	/**
	 * Slots: 0 for an action without an event code, 1 for key events, 2 for start (200), 3 for end
	 * (201). actionArgs uses the same layout.
	 */
	private byte[][] actionCodes = new byte[4][];

	private String[][] actionArgs = new String[4][];

	/**
	 * Four neighbour ids, indexed by direction in getTarget.
	 */
	private String[] targetIds;

	/**
	 * The "ExecInterval" element that added this one via addChild; suspend and run read it.
	 */
	private NavigableExecutionElem owner;

	private NavigableExecutionElem(MainController controller) {
		super(controller, "ExecInterval");
		this.state = 5;
	}

	protected NavigableExecutionElem(MainController controller,
			String name) {
		super(controller, name);
		this.state = 5;
	}

	private NavigableExecutionElem(MainController controller,
			int delay, int duration) {
		this(controller);
		this.duration = duration;

		this.delay = delay;
	}

	public NavigableExecutionElem(MainController controller,
			int[] timings, String id) {
		// timings holds the delay, the duration and the repeat limit, in that order.
		this(controller, timings[0], timings[1]);
		this.setRepeatLimit(timings[2]);
		this.setAttribute("ID", id);
	}

	protected void deactivate() {
		LayoutItem layoutItem;
		// The primary actor is the player of the first actor flagged active; it becomes the canvas
		// root. The actors list must be non-null here.
		if ((layoutItem = (LayoutItem) this.getPrimaryActor()) != null) {
			layoutItem.deselect();

			this.controller.canvas.root = null;

		}
	}

	protected void activate() {
		LayoutItem layoutItem;
		if ((layoutItem = (LayoutItem) this.getPrimaryActor()) != null) {
			layoutItem.select();

			this.controller.canvas.root = layoutItem;

		}
	}

	protected final void setCondition(String condition) {
		this.condition = condition;
	}

	protected final void notifyProgress(float progress) {
		if (this.actors != null) {
			for (int i = 0; i < this.actors.size(); i++) {
				ScriptActor actor;
				// Only transient players are treated as animation targets and receive the
				// progress.
				if (((actor = (ScriptActor) this.actors.elementAt(i)).player != null)
						&& (actor.player.isTransient())) {
					((AnimationTarget) actor.player)
							.setProgress(progress);
				}
			}
		}
	}

	private void playFrom(NavigableExecutionElem element) {
		// Excludes are collected before the scene reset and cleared after the scroll, so they
		// apply to that one reset only.
		int time = element.getAbsoluteTime(0);
		this.controller.collectExcludes(element);
		this.controller.resetScene();
		this.controller.setScrollPosition(time);
		this.controller.excludedNodes.removeAllElements();
	}

	private boolean checkCondition() {
		boolean holds = false;
		ExpressionEvaluator expression;
		// The condition is resolved in three passes, variables then indexes then text, and holds
		// only when it evaluates above zero; any parse or evaluation error counts as false.
		String text = this.resolveText(this.resolveIndexes(
				this.resolveVariables(this.condition, null), null), null, null);

		try {
			expression = new ExpressionEvaluator(text, true);
			holds = expression.evaluate() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holds;
	}

	private Scene getPrimaryActor() {
		for (int i = 0; i < this.actors.size(); i++) {
			if (((ScriptActor) this.actors.elementAt(i)).active) {
				return ((ScriptActor) this.actors.elementAt(i)).player;
			}
		}

		return null;
	}

	protected final NavigableExecutionElem getTarget(int direction) {
		return (NavigableExecutionElem) this.parent
				.findById(this.targetIds[direction]);
	}

	protected final void parseAction(String codes, String arguments) {
		int i = 0;

		// Reference form, used under an expandable parent. A leading "@" registers this element as
		// a choice, and "foo[up,down,left,right]" leaves the arguments "foo" and fills targetIds
		// in that order. At most four ids fit.
		if ((this.parent.isExpandable()) && (codes.startsWith("@"))) {
			codes = codes.substring(1);
			((SelectGroup) this.parent).addChoice(this);
			this.isReference = true;

			// optional "[id,id,...]" list of target ids
			int j;
			if ((!arguments.startsWith("document("))
					&& ((j = arguments.indexOf("[")) != -1)) {
				String neighbours = arguments.substring(j + 1,
						arguments.indexOf("]"));
				arguments = arguments.substring(0, j);

				this.targetIds = new String[4];

				int k = 0;
				while ((j = neighbours.indexOf(",")) != -1) {
					this.targetIds[(k++)] = neighbours.substring(0, j);
					neighbours = neighbours.substring(j + 1);
				}

				this.targetIds[k] = neighbours;
			}
		} else {
			// '$' separates an event code from the action arguments
			int j;
			// "200$x" selects slot 2 and "201$x" slot 3. Any other number, as in "35$x", selects
			// slot 1 and records "35" as an event name.
			if ((j = arguments.indexOf('$')) != -1) {
				String eventCode = arguments.substring(0, j);
				i = 1;

				try {
					int m;
					if ((m = Integer.parseInt(eventCode)) == 200) {
						this.startTriggered = true;
						i = 2;
					} else if (m == 201) {
						this.endTriggered = true;
						i = 3;
					} else {
						if (this.eventNames == null) {
							this.eventNames = new Vector();
							this.eventActions = new Vector();
							this.eventArgs = new Vector();
						}

						this.eventNames.addElement(eventCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				arguments = arguments.substring(j + 1);
			} else {
				try {
					((ScriptActor) this.actors.elementAt(this.actors.size() - 1)).active = true;
				} catch (Exception e) {
					System.out.println("    -> iExecActors==null"
							+ (this.actors == null) + " ");
				}
			}
		}

		Vector vector = new Vector(3);
		int j;
		// Codes are split on '&': "0&8" gives {0, 8}. Each part must parse as a byte.
		while ((j = codes.indexOf('&')) != -1) {
			vector.addElement(codes.substring(0, j));
			codes = codes.substring(j + 1);
		}

		vector.addElement(codes);

		int n;
		this.actionCodes[i] = new byte[n = vector.size()];
		for (int k = 0; k < n; k++) {
			this.actionCodes[i][k] = Byte
					.parseByte(((String) vector.elementAt(k)));
		}

		this.actionArgs[i] = new String[n];
		int k = 0;
		// Arguments are split on "&av", and argument k belongs to code k: "a&avb" gives {"a",
		// "b"}. There must not be more arguments than codes.
		for (int m = arguments.indexOf("&av"); m != -1; m = arguments
				.indexOf("&av")) {
			this.actionArgs[i][k++] = arguments.substring(0, m);
			arguments = arguments.substring(m + 3);
		}

		this.actionArgs[i][k] = arguments;
		// Slot 1 is overwritten on every parse, so event actions are also kept per event name for
		// triggerEvent to restore.
		if (i == 1) {
			this.eventActions.addElement(this.actionCodes[i]);
			this.eventArgs.addElement(this.actionArgs[i]);
		}
	}

	protected final void triggerEvent(String eventName) {
		if (this.eventNames != null) {
			int i = this.eventNames.size();
			for (int j = 0; j < i; j++) {
				// The first matching event name wins; its codes and arguments are copied into slot
				// 1 and run at once.
				if (this.eventNames.elementAt(j).equals(eventName)) {
					this.actionCodes[1] = (byte[]) this.eventActions
							.elementAt(j);

					this.actionArgs[1] = (String[]) this.eventArgs
							.elementAt(j);
					this.performAction(1);
					return;
				}

			}
		}
	}

	protected boolean isBlocking() {
		return false;
	}

	/**
	 * Runs every code in the slot in order, each with its matching argument. An exception not
	 * caught inside a case stops the remaining codes.
	 */
	protected final synchronized void performAction(int index) {
		if ((this.actionCodes != null) && (this.actionCodes[index] != null)) {

			try {
				int i = this.actionCodes[index].length;
				for (int j = 0; j < i; j++) {
					switch (this.actionCodes[index][j]) {
					case 0: {
						// Code 0: start playback at another element. For a blocking target, its
						// root is pushed between setActive(true) and setActive(false).
						String id = this.resolveText(this.actionArgs[index][j], null, null);

						NavigableExecutionElem target = (NavigableExecutionElem) this.controller.rootScene
								.findById(id);

						if (target != null) {
							if (target.isBlocking()) {
								this.controller.setActive(true);
								SceneGroup root;
								if ((root = this.findRoot()) != null) {
									this.controller.pushNode(root);
								}
								this.playFrom(target);
								this.controller.setActive(false);
								// This break leaves the switch only, so the remaining codes of the
								// slot still run.
								break;
							}
							this.playFrom(target);
						}

						break;
					}
					case 1: {
						try {
							// Code 1: place a call through MIDlet.platformRequest with a tel: URI.
							String number = this.resolveText(this.actionArgs[index][j], null,
											null);

							this.controller.midlet
									.platformRequest("tel:" + number);
						} catch (ConnectionNotFoundException e) {

							e.printStackTrace();
						}

						break;
					}
					case 2: {
						String argument = this.actionArgs[index][j];
						try {
							// Code 2: the argument is "number>>text". Sending runs on a separate
							// thread so this dispatch does not wait on the network.
							int m = argument.indexOf(">>");
							String number = argument.substring(0, m);
							String url = "sms://" + this.resolveText(number, null,
									null);
							String text = this.resolveText(
									argument.substring(m + 2),
									null, null);

							// a sender of its own: the thread reads its fields later
							SmsSender smsSender = new SmsSender();
							smsSender.url = url;
							smsSender.payload = text;
							new Thread(smsSender).start();
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					}

					case 3: {
						NavigableExecutionElem target = (NavigableExecutionElem) this.controller.rootScene
								.findById(this.resolveText(this.actionArgs[index][j],
										null, null));

						if (target != null) {
							((SceneGroup) target.parent)
									.detachChild(target);
						}

						break;
					}
					case 4: {
						try {
							String id = this.resolveText(this.actionArgs[index][j],
									null, null);

							NavigableExecutionElem target = (NavigableExecutionElem) this.controller.rootScene
									.findById(id);

							if (target != null) {
								// Code 4: makes the target the active child of its own parent
								// group, wrapped like code 0 when the target is blocking.
								SceneGroup group = (SceneGroup) target.parent;
								if (target.isBlocking()) {
									this.controller
											.setActive(true);
									SceneGroup root;
									if ((root = this
											.findRoot()) != null) {
										this.controller
												.pushNode(root);
									}
									group
											.setActiveChild(target);
									this.controller
											.setActive(false);
								} else {
									group
											.setActiveChild(target);
								}
								this.controller.excludedNodes
										.removeAllElements();
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					}
					case 6:
					case 11: {
						String argument = this.actionArgs[index][j];

						// Codes 6 and 11 pass the raw argument, unresolved. "score>>+%5" gives the
						// target "score", the operation "+" and the value "5".
						int k = argument.indexOf(">>");
						String target = argument.substring(0, k);

						String rest;

						int m = (rest = argument.substring(k + 2))
								.indexOf("%");

						String operation = rest.substring(0, m);
						String value = rest.substring(m + 1);

						this.controller.setValueFromText(target, value, operation);

						break;
					}
					case 7: {
						this.controller.exitApp();

						break;
					}
					case 8: {
						String url = this.resolveText(this.actionArgs[index][j],
								null, null);

						this.controller.openUrl(url, false);

						break;
					}
					case 9:
					case 10: {
						String id = this.resolveText(this.actionArgs[index][j], null, null);

						NavigableExecutionElem group;
						// Codes 9 and 10 select a group, passing true only for 9. isEnabled is
						// false in this class, so only subclasses that return true are acted on.
						if (((group = (NavigableExecutionElem) this.controller.rootScene.findById(id)) != null)
								&& (group.isEnabled())) {
							this.controller.canvas.selectItem((SelectGroup) group, this.actionCodes[index][j] == 9);
						}

						break;
					}
					case 5: {
						this.controller.openBluetooth(this.resolveText(this.actionArgs[index][j], null, null));
						break;
					}
					case 12: {
						String title = this.resolveText(this.actionArgs[index][j], null, null);

						this.controller.setTitle(title);
						break;
					}
					// Unknown codes are ignored.
					default:
						break;

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("ATTENTION !!! [NavigableExecutionTGroupElem] performAction() p_EvtCode=" + index);

		}
	}

	protected final int getAbsoluteTime(int time) {
		// Adds this element's own delay and, inside a "seq" parent, the duration and delay of
		// every earlier sibling, then recurses upward. Own delay 100, with earlier siblings of 500
		// + 200 and 1000 + 0, gives 1800 plus the parent's offset.
		int j = 0;

		if ((this.parent instanceof NavigableExecutionElem)) {
			NavigableExecutionElem parent = (NavigableExecutionElem) this.parent;

			if (this.delay != Integer.MAX_VALUE) {
				j += this.delay;
			}

			// in a sequence, the begins and durations of all preceding siblings add up
			if ("seq".equals(parent.name)) {
				NavigableExecutionElem sibling = this;
				while ((sibling = (NavigableExecutionElem) sibling
						.getPreviousSibling()) != null) {
					j += sibling.duration;
					if (sibling.delay != Integer.MAX_VALUE) {
						j += sibling.delay;
					}
				}

			}

			return parent.getAbsoluteTime(time + j);
		}
		return time;
	}

	protected final void setRepeatLimit(int limit) {
		this.repeatLimit = limit;
	}

	protected final SceneGroup findRoot() {
		// The nearest container, starting with this element itself. Every ancestor must be a
		// NavigableExecutionElem.
		if (this.isContainer())
			return (SceneGroup) this;
		if (this.parent != null) {
			return ((NavigableExecutionElem) this.parent).findRoot();
		}
		return null;
	}

	protected final boolean isActiveRoot() {
		if (this.controller.rootScene == this) {
			return true;
		}
		return false;
	}

	public void dispose() {
		// Leaves the element unusable, since attributes, parent and the action slots become null.
		this.setState(5);

		this.attributes.clear();
		this.attributes = null;
		this.parent = null;

		if (this.timer != null) {
			this.timer.cancel();

			this.timer = null;
		}

		if (this.eventNames != null) {
			this.eventNames.removeAllElements();
			this.eventNames = null;
			this.eventActions.removeAllElements();
			this.eventActions = null;
			this.eventArgs.removeAllElements();
			this.eventArgs = null;
		}

		this.actionCodes = null;
		this.actionArgs = null;
	}

	public final void finish() {
		this.setState(4);
	}

	public final void resume() {
		// Only an element paused by finish (state 4) resumes.
		if (this.state == 4) {
			this.setState(2);
		}
	}

	protected void onReset() {
		this.suspend();
	}

	protected final void startAt(int position) {
		// A start is accepted only from states 5, 6 or 0, and only while any condition holds.
		if (((this.state == 5) || (this.state == 6) || (this.state == 0))
				&& ((this.condition == null) || (this.checkCondition()))) {
			// A new timer is made only when the duration or the delay is positive and finite;
			// otherwise any previous timer is reused.
			if (((this.duration > 0)
					&& (this.duration != Integer.MAX_VALUE))
					|| ((this.delay > 0) && (this.delay != Integer.MAX_VALUE))) {
				if (this.timer != null) {
					this.timer.cancel();
				}

				this.timer = new Timer();

			}

			// a negative position means a delayed start
			if (position < 0) {
				// Position -300 schedules a type 0 task after 300 ms and returns without a state
				// change.
				this.timer.schedule(new AnimationTimerTask(this, (byte) 0),
						(position *= -1));

				return;
			}
			this.position = position;
			this.setState(2);
			if ((this.startTriggered) && (!this.running)) {
				this.performAction(2);
			}
		}
	}

	protected final boolean canStart() {
		if ((this.condition != null) && (!this.checkCondition())) {
			return false;
		}

		return true;
	}

	protected final void trigger() {
		// A child lets its parent group choose whether to select it; only a parentless element
		// starts directly.
		if (this.parent != null) {
			((SceneGroup) this.parent).selectChild(this);
			return;
		}

		this.startAt(0);
	}

	public final void resumeIfRunning() {
		if ((this.startTriggered) && (this.running)) {
			this.performAction(2);
		}
	}

	public final void advance() {
		this.step();
	}

	protected final void step() {
		SceneGroup root;
		// Not the active root: the element is detached and then re-added until the limit is
		// reached. With repeatLimit 3, repeatCount goes 1, 2, 3 and the third end stops it. A
		// container searches from its parent because findRoot would return itself.
		if (!this.isActiveRoot()) {
			if (this.isContainer()) {
				root = ((NavigableExecutionElem) this.parent).findRoot();
			} else {
				root = this.findRoot();
			}

			root.detachChild(this);

			if (this.repeatCount >= this.repeatLimit) {
				this.repeatCount = 1;
				return;
			}

			this.repeatCount += 1;
			root.setActiveChild(this);
		} else {
			this.finishAction();

			this.controller.setScrollPosition(0);
		}
	}

	protected boolean isContainer() {
		return false;
	}

	protected final void addActor(String id) {
		if (this.actors == null) {
			this.actors = new Vector();
		}

		ScriptActor actor;
		// An unknown id is skipped, but the actors list is still created.
		if ((actor = this.controller.getScriptActor(id)) != null) {
			this.actors.addElement(actor);
		}
	}

	protected void finishAction() {
		this.setState(0);

		// Undoes the key or focus registration made in begin, using the same conditions.
		if (this.actionArgs[1] != null) {
			if (this.eventNames != null) {
				this.controller.canvas.unregisterKeys(this.eventNames, this);
			} else if ((!this.startTriggered) && (!this.endTriggered)
					&& (!this.parent.isExpandable())) {
				this.controller.canvas.removeFocusable(this);
			}

		}

		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	// runs state machine steps until the requested state is reached (516)
	private void setState(int target) {
		// The steps below set this.state, so each lookup reads a new row. The codes 54, 56, 513,
		// 59, 511, 517, 60, 515 and 61 map to run, show, begin, hide, pause, suspend, clearActors,
		// clearAll and abort.
		for (int k = this.lookupTransition(target); k != 516; k = this
				.lookupTransition(target)) {
			switch (k) {
			case 54: {
				this.run();
				break;
			}
			case 56: {
				if (this.actors != null) {
					for (int i = 0; i < this.actors.size(); i++) {
						ScriptActor actor;
						if ((actor = (ScriptActor) this.actors
								.elementAt(i)).player != null) {
							actor.player.show();
						}

					}

				}

				this.state = 2;
				break;
			}
			case 513: {
				this.begin();

				break;
			}
			case 59: {
				if (this.actors != null) {
					for (int i = 0; i < this.actors.size(); i++) {
						ScriptActor actor;
						if ((actor = (ScriptActor) this.actors
								.elementAt(i)).player != null) {
							actor.player.hide();
						}

					}

				}

				this.state = 3;
				break;
			}
			case 511: {
				if (this.actors != null) {
					for (int i = 0; i < this.actors.size(); i++) {
						ScriptActor actor;
						if ((actor = (ScriptActor) this.actors
								.elementAt(i)).player != null) {
							actor.player.pause();
						}

					}

				}

				this.state = 4;
				break;
			}
			case 517: {
				this.suspend();

				break;
			}
			case 60: {
				this.clearActors();

				break;
			}
			case 515: {
				this.clearAll();

				break;
			}
			case 61: {
				this.abort();
				break;
			}
			default: {
				break;
			}
			}
		}
	}

	protected void clearActors() {
		if (this.actors != null) {
			// The loop runs backwards because elements are removed during the loop.
			for (int i = this.actors.size() - 1; i >= 0; i--) {
				ScriptActor actor;
				if ((actor = (ScriptActor) this.actors.elementAt(i)) != null) {
					actor.releasePlayer();
					this.actors.removeElement(actor);
				}
			}

			this.actors = null;
		}

		this.state = 5;
	}

	protected void suspend() {
		if (this.actors != null) {
			for (int i = 0; i < this.actors.size(); i++) {
				ScriptActor actor;
				Scene scene;
				if (((actor = (ScriptActor) this.actors.elementAt(i)) != null)
						&& ((scene = actor
								.createPlayer()) != null)) {
					// A transient player gets the owner's actors as its targets. A non-additive
					// one drops the owner link, so later actors are not bound.
					if (scene.isTransient()) {
						if (this.owner != null) {
							AnimationTarget target;
							(target = (AnimationTarget) scene)
									.setTargets(this.owner.actors);

							if (!target.isAdditive()) {
								this.owner = null;
							}

						}

					}

					scene.dispose();
				}

			}

		}

		this.state = 6;
	}

	protected void abort() {
		if (this.actors != null) {
			for (int i = 0; i < this.actors.size(); i++) {
				ScriptActor actor;
				if ((actor = (ScriptActor) this.actors.elementAt(i)).player != null) {
					actor.player.destroy();
				}

			}

		}

		this.state = 6;
	}

	public final void addChild(BaseElement child) {
		if (this.name.equals("ExecInterval")) {
			((NavigableExecutionElem) child).owner = this;

			this.parent.insertChildBefore(child, this);
		} else {
			super.addChild(child);
		}
	}

	protected final Painter findEventTarget(boolean reference, int level) {
		SceneGroup root;

		// Returns the canvas for a blocking or active root, or above two levels. A repeatable root
		// yields its layout, and an expandable root with a reference yields its sequence;
		// otherwise the search continues one root higher.
		if (((root = this.findRoot()).isBlocking())
				|| (root.isActiveRoot()) || (level > 1)) {
			return this.controller.canvas;
		}

		if (root.isRepeatable()) {
			return ((SplitContainer) root).spec.layout;
		}

		if ((reference) && (root.isExpandable())) {
			return ((SelectGroup) root).getSequence(reference);
		}

		return ((NavigableExecutionElem) root.parent).findEventTarget(
				reference, ++level);
	}

	protected void begin() {
		if (this.actors != null) {
			for (int i = 0; i < this.actors.size(); i++) {
				ScriptActor actor;
				if ((actor = (ScriptActor) this.actors.elementAt(i)).player != null) {
					Scene scene;
					// Finished players that have a screen are attached to the event target at the
					// current position; any other player is activated.
					if ((scene = actor.player)
							.isFinished()) {
						if (actor.screen != null) {
							this.findEventTarget(false, 0).attach(
									(LayoutItem) actor.player,
									this.position);
						}
					} else {
						scene.activate();
					}
				}
			}

		}

		if (this.actionArgs[1] != null) {
			if (this.eventNames != null) {
				// Event-keyed actions listen for their keys. A plain interactive action becomes
				// focusable unless it fires on start or end or sits under an expandable parent.
				this.controller.canvas.registerKeys(this.eventNames, this);
			} else if ((!this.startTriggered) && (!this.endTriggered)
					&& (!this.parent.isExpandable())) {
				this.controller.canvas.addFocusable(this);
			}

		}

		this.state = 1;
	}

	protected void run() {

		this.running = false;

		if (this.actors != null) {
			for (int i = 0; i < this.actors.size(); i++) {
				ScriptActor actor;
				if ((actor = (ScriptActor) this.actors.elementAt(i)).player != null) {
					boolean blocking = actor.player
							.isBlocking();

					// A blocking player, cast to SoundPlayer, reports back to this element, and no
					// end timer is set while it runs.
					if (blocking) {
						this.running = true;

						((SoundPlayer) actor.player)
								.setListener(this);

					}

					actor.player
							.tick((this.duration - this.position),
								this.position);
				}

			}

		}

		this.state = 2;
		int m;
		// Duration 3000 and position 1000 leave 2000 ms. Without an owner, one type 1 task fires
		// after that; with an owner, a type 2 task carrying the 2000 runs every 100 ms from now.
		if ((this.duration != Integer.MAX_VALUE) && (!this.running)
				&& ((m = this.duration - this.position) > 0))
			if (this.owner == null)
				this.timer.schedule(new AnimationTimerTask(this, (byte) 1), m);
			else {
				this.timer.schedule(
					new AnimationTimerTask(this, (byte) 2, m), 0L, 100L);
			}
	}

	protected void clearAll() {
		if (this.actors != null) {
			for (int i = 0; i < this.actors.size(); i++) {
				// A failing reset is logged, and the other players are still reset.
				try {
					ScriptActor s = (ScriptActor) this.actors.elementAt(i);
					s.player.reset();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		this.state = 0;
	}

	private int lookupTransition(int target) {
		// The table is indexed by current state and target state.
		return ParseTable.transitions[this.state][target];
	}

	protected final void fireEndEvent() {
		if (this.endTriggered) {
			this.performAction(3);
		}
	}

	protected boolean isEnabled() {
		return false;
	}
}
