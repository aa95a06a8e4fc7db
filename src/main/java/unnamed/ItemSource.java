/*
 * Exposes an item's integer value, text and kind to its readers.
 */
package unnamed;

public interface ItemSource {
    int getIntValue();

    String getText();

    int getKind();
}
