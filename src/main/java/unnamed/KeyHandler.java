package unnamed;

/**
 * Callback taking one key code per call and returning a boolean result.
 */
public interface KeyHandler {
    public boolean onKey(int key);
}
