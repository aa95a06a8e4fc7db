/*
 * Lets callers ask whether data has changed and request a refresh.
 */
package unnamed;

public interface Focusable {

        boolean dataChanged();

        void refresh();

}
