package unnamed;

public interface ItemSource {
    int getCount();

    String getLabel();

    int getIndex();
}
