package unnamed;

import java.util.Vector;

/**
 * Runs key handling on one worker thread, started by the first press. Later presses overwrite
 * keyCode and wake it, so presses arriving during a dispatch collapse into the latest one.
 */
final class KeyDispatcher implements Runnable {

  private final DisplayCanvas owner;

  private int keyCode;

  private boolean running;

  // set by each key press until the worker takes it
  private boolean pending;

  KeyDispatcher(DisplayCanvas owner) {
    this.owner = owner;
    running = false;
  }

  public final void run() {
    while (running) {
      // take the key and with it any wake-up that announced it
      int keyCode;
      // Taking the key and clearing pending under the same lock as dispatch means a press arriving
      // after this point sets pending again and is not lost.
      synchronized (this) {
        keyCode = this.keyCode;
        pending = false;
      }
      try {
        int keyAction = owner.getGameAction(keyCode);
        // Dispatch the key press unless it is consumed elsewhere.
        String actionPrefix = DisplayCanvas.keyCodeToString(owner, keyCode, keyAction);
        if (!owner.app.commands.handleKey(keyCode, keyAction)
            && (!owner.app.showing)) {
          String keyName;
          Vector slot;
          if (keyCode >= '0' && keyCode <= '9') {
            // The assignment inside valueOf also sets keyAction to -100, so the digit handling
            // below sees -100 rather than the game action.
            keyName = String.valueOf(keyAction = -100);
          }
          else {
            // Load the current action.
            keyName = String.valueOf(keyAction);
          }

          // If there is a key trap set then dispatch to it.
          if ((owner.root != null) && (owner.root.trapsKey(keyAction))) {
            owner.root.onEvent(keyAction);
          }
          else {
            // Expect that we will be processing a multi item event sequence.
            boolean processing = true;

            // Now process from the last item to the first.
            if (DisplayCanvas.getFocusables(owner).isEmpty())
              for (int i = DisplayCanvas.getItems(owner).size()-1; i >= 0; i--) {
                Object widget;
                // Items are tried last to first, and the loop stops as soon as one reports that
                // processing is finished.
                if ((widget = DisplayCanvas.getItems(owner).elementAt(i))
                    == DisplayCanvas.getActionMap(owner)) {
                  // Load the trigger slot.
                  if (((slot = (Vector)DisplayCanvas.getActionMap(owner).get(actionPrefix)) != null)
                      && (slot.size() != 0)) {
                    keyName = actionPrefix;
                  }
                  else {
                    slot = (Vector)DisplayCanvas.getActionMap(owner).get(keyName);
                  }
                  // Check that an action was found.
                  if ((slot != null) && (slot.size() > 0)) {
                    // Trigger the action and stop processing.
                    ((NavigableExecutionElem)slot.lastElement()).triggerEvent(keyName);
                    processing = false;
                  }
                }
                else if (widget == DisplayCanvas.getEventMap(owner)) {
                  int keyData;
                  // A handler found under the prefix receives the raw key code; one found under
                  // the action name receives the action.
                  if (((slot = (Vector)DisplayCanvas.getEventMap(owner).get(actionPrefix)) == null)
                      || (slot.size() == 0)) {
                    slot = (Vector)DisplayCanvas.getEventMap(owner).get(keyName);
                    keyData = keyAction;
                  }
                  else {
                    keyData = keyCode;
                  }
                  // Check that a handler was found.
                  KeyHandler handler;
                  if ((slot != null) && (slot.size() > 0)
                      && ((handler = (KeyHandler)slot.lastElement()) != null)) {
                    processing = handler.onKey(keyData);
                  }
                }
                else {
                  processing = ((SelectGroup)widget).handleKey(keyAction);
                }
                if (!processing) {
                  break;
                }
              }
            else
              DisplayCanvas.handleKey(owner, keyAction);
          }
        }
      }
      catch (Exception e) {
        // Exceptions are printed rather than thrown, so one failing handler does not end the
        // worker thread.
        e.printStackTrace();
      }
      // Wait for the next key press.
      if (running)
        synchronized (this) {
          try {
            // Looping on pending guards against spurious wake-ups and skips the wait when a press
            // arrived during dispatch.
            while (!pending && running) {
              wait();
            }
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
    }
  }

  static int getKeyCode(KeyDispatcher dispatcher) {
    return dispatcher.keyCode;
  }

  static int resetKeyCode(KeyDispatcher dispatcher, int value) {
    dispatcher.keyCode = 0;
    return 0;
  }

  static void dispatch(KeyDispatcher dispatcher, int keyCode) {
    if (dispatcher.running) {
      // Wake the waiting dispatcher thread.
      synchronized (dispatcher) {
        dispatcher.keyCode = keyCode;
        dispatcher.pending = true;
        dispatcher.notifyAll();
      }
    }
    else {
      // running is set before the thread starts, so its loop runs at least once for this first
      // key.
      dispatcher.keyCode = keyCode;
      dispatcher.running = true;
      new Thread(dispatcher).start();
    }
  }

  /**
   * After this, a waiting worker wakes and exits, and one mid-dispatch finishes its current key
   * and then exits.
   */
  static void stop(KeyDispatcher dispatcher) {
    dispatcher.running = false;
    synchronized (dispatcher) {
      dispatcher.notifyAll();
    }
  }

}
