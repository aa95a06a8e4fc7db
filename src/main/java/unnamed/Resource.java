/*
 * Named entry base type; subclasses implement dispose and may override getValue.
 */
package unnamed;

public abstract class Resource {

    public String   name;

    public String getValue() {
        return "";
    }

    public abstract void dispose();
}
