package unnamed;

public abstract class Resource {

    public String   name;

    public String getPrefix() {
        return "";
    }

    public abstract void dispose();
}
