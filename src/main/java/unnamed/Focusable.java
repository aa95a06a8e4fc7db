package unnamed;

public interface Focusable {

        boolean isFocusable();

        void refresh();

}
