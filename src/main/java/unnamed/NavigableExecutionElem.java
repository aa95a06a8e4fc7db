package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public class NavigableExecutionElem extends BaseElement {
	protected int delay;

	protected int duration;

	private Timer timer;

	private Vector actors;

	protected int position;

	protected int state;

	private int repeatLimit;

	private int repeatCount = 1;

	private Vector eventNames;

	private Vector eventActions;

	private Vector eventArgs;

	private boolean startTriggered = false;

	private boolean endTriggered = false;

	protected boolean isReference = false;

	private boolean running = false;

	private String condition;

	private byte[][] actionCodes = new byte[4][];

	private String[][] actionArgs = new String[4][];

	private String[] targetIds;

	private NavigableExecutionElem owner;

	private NavigableExecutionElem(MainController paramMainController) {
		super(paramMainController, "ExecInterval");
		this.state = 5;
	}

	protected NavigableExecutionElem(MainController paramMainController,
			String paramString) {
		super(paramMainController, paramString);
		this.state = 5;
	}

	private NavigableExecutionElem(MainController paramMainController,
			int paramInt1, int paramInt2) {
		this(paramMainController);
		this.duration = paramInt2;

		this.delay = paramInt1;
	}

	public NavigableExecutionElem(MainController paramMainController,
			int[] paramArrayOfInt, String paramString) {
		this(paramMainController, paramArrayOfInt[0], paramArrayOfInt[1]);
		this.setRepeatLimit(paramArrayOfInt[2]);
		this.setAttribute("ID", (String) paramString);
	}

	protected void deactivate() {
		LayoutItem layoutItem;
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

	protected final void urlEncode(String paramString) {
		this.condition = paramString;
	}

	protected final void notifyProgress(float paramFloat) {
		if (this.actors != null) {
			for (int i = 0; i < this.actors.size(); i++) {
				ScriptActor iExecActor;
				if (((iExecActor = (ScriptActor) this.actors.elementAt(i)).player != null)
						&& (iExecActor.player.isTransient())) {
					((AnimationTarget) iExecActor.player)
							.setProgress(paramFloat);
				}
			}
		}
	}

	private void runChild(NavigableExecutionElem paramNavigableExecutionElem) {
		int i = paramNavigableExecutionElem.getAbsoluteTime(0);
		this.controller.collectExcludes(paramNavigableExecutionElem);
		this.controller.resetScene();
		this.controller.setScrollPosition(i);
		this.controller.excludedNodes.removeAllElements();
	}

	private boolean checkCondition() {
		boolean bool = false;
		ExpressionEvaluator expression;
		String str = this.resolveText(this.resolveIndexes(
				this.resolveVariables(this.condition, null), null), null, null);

		try {
			expression = new ExpressionEvaluator(str, true);
			bool = expression.evaluate() > 0;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return bool;
	}

	private Scene getPrimaryActor() {
		for (int i = 0; i < this.actors.size(); i++) {
			if (((ScriptActor) this.actors.elementAt(i)).active) {
				return ((ScriptActor) this.actors.elementAt(i)).player;
			}
		}

		return null;
	}

	protected final NavigableExecutionElem getTarget(int paramInt) {
		return (NavigableExecutionElem) this.parent
				.findById(this.targetIds[paramInt]);
	}

	protected final void parseAction(String paramString1, String paramString2) {
		int i = 0;

		if ((this.parent.isExpandable()) && (paramString1.startsWith("@"))) {
			paramString1 = paramString1.substring(1);
			((SelectGroup) this.parent).runChild(this);
			this.isReference = true;

			// optional "[id,id,...]" list of target ids
			int j;
			if ((!paramString2.startsWith("document("))
					&& ((j = paramString2.indexOf("[")) != -1)) {
				String str = paramString2.substring(j + 1,
						paramString2.indexOf("]"));
				paramString2 = paramString2.substring(0, j);

				this.targetIds = new String[4];

				int k = 0;
				while ((j = str.indexOf(",")) != -1) {
					this.targetIds[(k++)] = str.substring(0, j);
					str = str.substring(j + 1);
				}

				this.targetIds[k] = str;
			}
		} else {
			// '$' separates an event code from the action arguments
			int j;
			if ((j = paramString2.indexOf(36)) != -1) {
				String str = paramString2.substring(0, j);
				i = 1;

				try {
					int m;
					if ((m = Integer.parseInt(str)) == 200) {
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

						this.eventNames.addElement(str);
					}
				} catch (Exception localException) {
					localException.printStackTrace();
				}

				paramString2 = paramString2.substring(j + 1);
			} else {
				try {
					((ScriptActor) this.actors.elementAt(this.actors.size() - 1)).active = true;
				} catch (Exception localException2) {
					System.out.println("    -> iExecActors==null"
							+ (this.actors == null) + " ");
				}
			}
		}

		Vector vector = new Vector(3);
		int j;
		while ((j = paramString1.indexOf('&')) != -1) {
			vector.addElement(paramString1.substring(0, j));
			paramString1 = paramString1.substring(j + 1);
		}

		vector.addElement(paramString1);

		int n;
		this.actionCodes[i] = new byte[n = vector.size()];
		for (int k = 0; k < n; k++) {
			this.actionCodes[i][k] = Byte
					.parseByte(((String) vector.elementAt(k)));
		}

		this.actionArgs[i] = new String[n];
		int k = 0;
		for (int m = paramString2.indexOf("&av"); m != -1; m = paramString2
				.indexOf("&av")) {
			this.actionArgs[i][k++] = paramString2.substring(0, m);
			paramString2 = paramString2.substring(m + 3);
		}

		this.actionArgs[i][k] = paramString2;
		if (i == 1) {
			this.eventActions.addElement(this.actionCodes[i]);
			this.eventArgs.addElement(this.actionArgs[i]);
		}
	}

	protected final void triggerEvent(String paramString) {
		if (this.eventNames != null) {
			int i = this.eventNames.size();
			for (int j = 0; j < i; j++) {
				if (this.eventNames.elementAt(j).equals(paramString)) {
					this.actionCodes[1] = ((byte[]) (byte[]) this.eventActions
							.elementAt(j));

					this.actionArgs[1] = ((String[]) (String[]) this.eventArgs
							.elementAt(j));
					this.performAction2(1);
					return;
				}

			}
		}
	}

	protected boolean isBlocking() {
		return false;
	}

	protected final synchronized void performAction2(int paramInt) {
		if ((this.actionCodes != null) && (this.actionCodes[paramInt] != null)) {

			try {
				int i = this.actionCodes[paramInt].length;
				for (int j = 0; j < i; j++) {
					switch (this.actionCodes[paramInt][j]) {
					case 0: {
						String localObject = this.actionArgs[paramInt][j];
						NavigableExecutionElem local0 = this;
						String k = this.resolveText(localObject, null, null);

						NavigableExecutionElem localNavigableExecutionElem3 = (NavigableExecutionElem) local0.controller.rootScene
								.findById(k);

						if (localNavigableExecutionElem3 != null) {
							if (localNavigableExecutionElem3.isBlocking()) {
								local0.controller.setActive(true);
								SceneGroup localSceneGroup;
								if ((localSceneGroup = local0.findRoot()) != null) {
									local0.controller.pushNode(localSceneGroup);
								}
								local0.runChild(localNavigableExecutionElem3);
								local0.controller.setActive(false);
								break;
							}
							local0.runChild(localNavigableExecutionElem3);
						}

						break;
					}
					case 1: {
						String localObject = this.actionArgs[paramInt][j];
						Object localObject2 = this;

						try {
							String k = ((NavigableExecutionElem) localObject2)
									.resolveText(((String) localObject), null,
											null);

							((MIDlet) ((NavigableExecutionElem) localObject2).controller.midlet)
									.platformRequest("tel:" + k);
						} catch (ConnectionNotFoundException localConnectionNotFoundException) {

							localConnectionNotFoundException.printStackTrace();
						}

						break;
					}
					case 2: {
						Object localObject = this.actionArgs[paramInt][j];
						NavigableExecutionElem local1 = this;
						try {
							String k;
							int m = ((String) localObject).indexOf(">>");
							k = ((String) (localObject)).substring(0, m);
							String url = "sms://" + local1.resolveText(k, null,
									null);
							localObject = local1.resolveText(
									((String) localObject).substring(m + 2),
									null, null);

							// a sender of its own: the thread reads its fields later
							SmsSender smsSender = new SmsSender();
							smsSender.url = url;
							smsSender.payload = (String) localObject;
							new Thread(smsSender).start();
						} catch (Exception localException3) {
							localException3.printStackTrace();
						}

						break;
					}

					case 3: {
						Object localObject = this.actionArgs[paramInt][j];
						NavigableExecutionElem local2 = this;
						NavigableExecutionElem localNavigableExecutionElem3 = (NavigableExecutionElem) local2.controller.rootScene
								.findById(this.resolveText(((String) localObject),
										null, null));

						if (localNavigableExecutionElem3 != null) {
							((SceneGroup) localNavigableExecutionElem3.parent)
									.detachChild(localNavigableExecutionElem3);
						}

						break;
					}
					case 4: {
						String localObject = this.actionArgs[paramInt][j];
						Object localObject2 = this;
						try {
							String k = ((NavigableExecutionElem) localObject2).resolveText(((String) localObject),
									null, null);

							NavigableExecutionElem localNavigableExecutionElem3 = (NavigableExecutionElem) ((NavigableExecutionElem) localObject2).controller.rootScene
									.findById(k);

							if (localNavigableExecutionElem3 != null) {
								SceneGroup iSceneGroup2 = (SceneGroup) localNavigableExecutionElem3.parent;
								if (localNavigableExecutionElem3.isBlocking()) {
									((NavigableExecutionElem) localObject2).controller
											.setActive(true);
									SceneGroup localNavigableExecutionElem;
									if ((localNavigableExecutionElem = ((NavigableExecutionElem) localObject2)
											.findRoot()) != null) {
										((NavigableExecutionElem) localObject2).controller
												.pushNode(localNavigableExecutionElem);
									}
									iSceneGroup2
											.setActiveChild(localNavigableExecutionElem3);
									((NavigableExecutionElem) localObject2).controller
											.setActive(false);
								} else {
									iSceneGroup2
											.setActiveChild(localNavigableExecutionElem3);
								}
								((NavigableExecutionElem) localObject2).controller.excludedNodes
										.removeAllElements();
								break;
							}

						} catch (Exception localException4) {
							localException4.printStackTrace();
						}

						break;
					}
					case 6:
					case 11: {
						String localObject = this.actionArgs[paramInt][j];
						NavigableExecutionElem local3 = this;

						int k = ((String) localObject).indexOf(">>");
						String str1 = ((String) localObject).substring(0, k);

						String str2;

						int m = (str2 = ((String) (localObject)).substring(k + 2))
								.indexOf("%");

						String str3 = str2.substring(0, m);
						String str4 = str2.substring(m + 1);

						local3.controller.setValueFromText(str1, str4, str3);

						break;
					}
					case 7: {
						this.controller.exitApp();

						break;
					}
					case 8: {
						String url = this.resolveText(this.actionArgs[paramInt][j],
								null, null);

						this.controller.openUrl(url, false);

						break;
					}
					case 9:
					case 10: {
						String localObject = this.resolveText(this.actionArgs[paramInt][j], null, null);

						NavigableExecutionElem localExecutionTGElem;
						if (((localExecutionTGElem = (NavigableExecutionElem) this.controller.rootScene.findById(localObject)) != null)
								&& (localExecutionTGElem.isEnabled())) {
							this.controller.canvas.selectItem((SelectGroup) localExecutionTGElem, this.actionCodes[paramInt][j] == 9);
						}

						break;
					}
					case 5: {
						this.controller.openBluetooth(this.resolveText(this.actionArgs[paramInt][j], null, null));
						break;
					}
					case 12: {
						String localObject = this.resolveText(this.actionArgs[paramInt][j], null, null);

						this.controller.setTitle((String) localObject);
						break;
					}
					default:
						break;

					}
				}

			} catch (Exception localException2) {
				localException2.printStackTrace();
			}
		} else {
			System.out.println("ATTENTION !!! [NavigableExecutionTGroupElem] performAction() p_EvtCode=" + paramInt);

		}
	}

	protected final int getAbsoluteTime(int paramInt) {
		int j = 0;

		if ((this.parent instanceof NavigableExecutionElem)) {
			NavigableExecutionElem localNavigableExecutionElem2 = (NavigableExecutionElem) this.parent;

			NavigableExecutionElem localObject = this;
			NavigableExecutionElem localNavigableExecutionElem3 = (NavigableExecutionElem) this.parent;

			if ((localObject).delay != 2147483647) {
				j += localObject.delay;
			}

			// in a sequence, the begins and durations of all preceding siblings add up
			if ("seq".equals(localNavigableExecutionElem3.name)) {
				NavigableExecutionElem localObject2 = localObject;
				while ((localObject2 = (NavigableExecutionElem) localObject2
						.getPreviousSibling()) != null) {
					j += localObject2.duration;
					if (localObject2.delay != 2147483647) {
						j += localObject2.delay;
					}
				}

			}

			return localNavigableExecutionElem2.getAbsoluteTime(paramInt + j);
		}
		return paramInt;
	}

	protected final void setRepeatLimit(int paramInt) {
		this.repeatLimit = paramInt;
	}

	protected final SceneGroup findRoot() {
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
		if (this.state == 4) {
			this.setState(2);
		}
	}

	protected void onReset() {
		this.suspend();
	}

	protected final void start2(int paramInt) {
		if (((this.state == 5) || (this.state == 6) || (this.state == 0))
				&& ((this.condition == null) || (this.checkCondition()))) {
			NavigableExecutionElem localObject = this;
			if (((((NavigableExecutionElem) localObject).duration > 0)
					&& (((NavigableExecutionElem) localObject).duration != 2147483647))
					|| ((((NavigableExecutionElem) localObject).delay > 0) && (((NavigableExecutionElem) localObject).delay != 2147483647))) {
				if (((NavigableExecutionElem) localObject).timer != null) {
					((NavigableExecutionElem) localObject).timer.cancel();
				}

				((NavigableExecutionElem) localObject).timer = new Timer();

			}

			// a negative position means a delayed start
			if (paramInt < 0) {
				this.timer.schedule(new AnimationTimerTask(this, (byte) 0),
						(paramInt *= -1));

				return;
			}
			this.position = paramInt;
			this.setState(2);
			if ((this.startTriggered) && (!this.running)) {
				(localObject).performAction2(2);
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
		if (this.parent != null) {
			((SceneGroup) this.parent).selectChild(this);
			return;
		}

		this.start2(0);
	}

	public final void resumeIfRunning() {
		if ((this.startTriggered) && (this.running)) {
			this.performAction2(2);
		}
	}

	public final void advance() {
		this.step();
	}

	protected final void step() {
		SceneGroup localObject;
		if (!this.isActiveRoot()) {
			if (this.isContainer()) {
				localObject = ((NavigableExecutionElem) this.parent).findRoot();
			} else {
				localObject = this.findRoot();
			}

			((SceneGroup) (localObject)).detachChild(this);

			if (this.repeatCount >= this.repeatLimit) {
				this.repeatCount = 1;
				return;
			}

			this.repeatCount += 1;
			((SceneGroup) (localObject)).setActiveChild(this);
		} else {
			this.finishAction();

			this.controller.setScrollPosition(0);
		}
	}

	protected boolean isContainer() {
		return false;
	}

	protected final void addActor(String paramString) {
		if (this.actors == null) {
			this.actors = new Vector();
		}

		ScriptActor s;
		if ((s = this.controller.getScriptActor(paramString)) != null) {
			this.actors.addElement(s);
		}
	}

	protected void finishAction() {
		this.setState(0);

		if (this.actionArgs[1] != null) {
			if (this.eventNames != null) {
				this.controller.canvas.unregisterKeys(this.eventNames, (Object) this);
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
	private void setState(int paramInt) {
		for (int k = this.lookupTransition(paramInt); k != 516; k = this
				.lookupTransition(paramInt)) {
			switch (k) {
			case 54: {
				this.run();
				break;
			}
			case 56: {
				if (this.actors != null) {
					for (int i = 0; i < this.actors.size(); i++) {
						ScriptActor localObject2;
						if ((localObject2 = (ScriptActor) this.actors
								.elementAt(i)).player != null) {
							localObject2.player.show();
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
						ScriptActor localObject2;
						if ((localObject2 = (ScriptActor) this.actors
								.elementAt(i)).player != null) {
							localObject2.player.hide();
						}

					}

				}

				this.state = 3;
				break;
			}
			case 511: {
				if (this.actors != null) {
					for (int i = 0; i < this.actors.size(); i++) {
						ScriptActor localObject2;
						if ((localObject2 = (ScriptActor) this.actors
								.elementAt(i)).player != null) {
							localObject2.player.pause();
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
			for (int i = this.actors.size() - 1; i >= 0; i--) {
				ScriptActor localObject;
				if ((localObject = (ScriptActor) this.actors.elementAt(i)) != null) {
					((ScriptActor) localObject).releasePlayer();
					this.actors.removeElement(localObject);
				}
			}

			this.actors = null;
		}

		NavigableExecutionElem localNavigableExecutionElem1 = this;
		localNavigableExecutionElem1.state = 5;
	}

	protected void suspend() {
		if (this.actors != null) {
			for (int i = 0; i < this.actors.size(); i++) {
				ScriptActor localObject;
				Scene localScene;
				if (((localObject = (ScriptActor) this.actors.elementAt(i)) != null)
						&& ((localScene = ((ScriptActor) localObject)
								.createPlayer()) != null)) {
					if (localScene.isTransient()) {
						if (this.owner != null) {
							AnimationTarget localAnimationTarget;
							(localAnimationTarget = (AnimationTarget) localScene)
									.setTargets(this.owner.actors);

							if (!localAnimationTarget.isAdditive()) {
								this.owner = null;
							}

						}

					}

					localScene.dispose();
				}

			}

		}

		NavigableExecutionElem localObject = this;
		localObject.state = 6;
	}

	protected void abort() {
		if (this.actors != null) {
			for (int i = 0; i < this.actors.size(); i++) {
				ScriptActor localObject;
				if ((localObject = (ScriptActor) this.actors.elementAt(i)).player != null) {
					localObject.player.destroy();
				}

			}

		}

		NavigableExecutionElem localNavigableExecutionElem1 = this;

		localNavigableExecutionElem1.state = 6;
	}

	public final void addChild(BaseElement paramBaseElement) {
		if (this.name.equals("ExecInterval")) {
			((NavigableExecutionElem) paramBaseElement).owner = this;

			this.parent.insertChildBefore(paramBaseElement, this);
		} else {
			super.addChild(paramBaseElement);
		}
	}

	protected final Painter findEventTarget(boolean paramBoolean, int paramInt) {
		SceneGroup iSceneGroup;

		if (((iSceneGroup = this.findRoot()).isBlocking())
				|| (iSceneGroup.isActiveRoot()) || (paramInt > 1)) {
			return this.controller.canvas;
		}

		if (iSceneGroup.isRepeatable()) {
			return ((SplitContainer) iSceneGroup).spec.layout;
		}

		if ((paramBoolean) && (iSceneGroup.isExpandable())) {
			return ((SelectGroup) iSceneGroup).getSequence(paramBoolean);
		}

		return ((NavigableExecutionElem) iSceneGroup.parent).findEventTarget(
				paramBoolean, ++paramInt);
	}

	protected void begin() {
		if (this.actors != null) {
			for (int i = 0; i < this.actors.size(); i++) {
				ScriptActor localObject;
				if ((localObject = (ScriptActor) this.actors.elementAt(i)).player != null) {
					Scene localScene;
					if ((localScene = ((ScriptActor) localObject).player)
							.isFinished()) {
						if (((ScriptActor) localObject).screen != null) {
							this.findEventTarget(false, 0).attach(
									(LayoutItem) ((ScriptActor) localObject).player,
									this.position);
						}
					} else {
						localScene.activate();
					}
				}
			}

		}

		if (this.actionArgs[1] != null) {
			if (this.eventNames != null) {
				this.controller.canvas.registerKeys(this.eventNames, this);
			} else if ((!this.startTriggered) && (!this.endTriggered)
					&& (!this.parent.isExpandable())) {
				this.controller.canvas.addFocusable(this);
			}

		}

		NavigableExecutionElem localNavigableExecutionElem1 = this;
		localNavigableExecutionElem1.state = 1;
	}

	protected void run() {

		this.running = false;

		if (this.actors != null) {
			for (int i = 0; i < this.actors.size(); i++) {
				ScriptActor localObject;
				if ((localObject = (ScriptActor) this.actors.elementAt(i)).player != null) {
					boolean bool = ((ScriptActor) localObject).player
							.isBlocking();

					if (bool) {
						this.running = true;

						((SoundPlayer) ((ScriptActor) localObject).player)
								.setListener(this);

					}

					((ScriptActor) localObject).player
							.tick((this.duration - this.position),
								this.position);
				}

			}

		}

		NavigableExecutionElem localNavigableExecutionElem1 = this;
		localNavigableExecutionElem1.state = 2;
		int m;
		if ((this.duration != 2147483647) && (!this.running)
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
				try {
					ScriptActor s = (ScriptActor) this.actors.elementAt(i);
					s.player.reset();
				} catch (Exception localException) {
					localException.printStackTrace();
				}
			}
		}

		NavigableExecutionElem localObject = this;
		localObject.state = 0;
	}

	private int lookupTransition(int paramInt) {
		return ParseTable.transitions[this.state][paramInt];
	}

	protected final void fireEndEvent() {
		if (this.endTriggered) {
			this.performAction2(3);
		}
	}

	protected boolean isEnabled() {
		return false;
	}
}
