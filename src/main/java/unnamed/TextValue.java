package unnamed;

// a single string value exposed as one ItemSource entry
public final class TextValue implements ItemSource {
    // the wrapped string value
    private String text;

    // wrap an existing string as an item source value
    protected TextValue(String text) {
        this.text = text;
    }

    // a value with an empty string is not
    // considered a valid item (null or empty string => 0)
    public final int getIntValue() {
        // 1 for any non-empty text, including whitespace.
        return (text == null || text.equals("")) ? 0 : 1;
    }

    // the single string value
    public final String getText() {
        return text;
    }

    // always 2 for a plain string value
    public final int getKind() {
        // Callers that check this kind can treat getText as the only value.
        return 2;
    }
}
