/*
 * Keeps Resource entries in a Vector and looks them up by their name field. addOrReplace keeps a
 * replaced name's position, moveToEnd shifts an entry to the tail, and clearAll disposes every
 * entry before emptying the list.
 */
package unnamed;

import java.util.Vector;

public final class ResourceList extends Vector {

    public ResourceList() {
        super(4);
    }

    // find by name, replace if found else add
    protected final Resource addOrReplace(final Resource newEntry) {
        Resource existingEntry = findByName(newEntry.name);
        if (existingEntry != null) {
            // Replacing in place keeps the old entry's index; the displaced entry is not disposed.
            int index = indexOf(existingEntry);
            setElementAt(newEntry, index);
        } else {
            addElement(newEntry);
        }
        return newEntry;
    }

    // remove entry and re-add at tail
    protected final void moveToEnd(final Resource entry) {
        int idx = indexOf(entry);
        if (idx != -1) {
            removeElementAt(idx);
        }
        // An entry not already present is simply appended.
        addElement(entry);
    }

    // linear scan by name string
    protected final Resource findByName(String name) {
        int size = size();
        int i = 0;
        while (i < size) {
            String entryName = ((Resource) elementAt(i)).name;
            // A null lookup name throws NullPointerException here.
            if (name.equals(entryName)) break;
            i++;
        }
        if (i == size) return null;
        return (Resource) elementAt(i);
    }

    // safe index access
    public final Resource getAt(int idx) {
        // Any out-of-range index, negative included, yields null.
        try {
            return (Resource) elementAt(idx);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    // dispose then remove all elements
    public final void clearAll() {
        int size = size();
        int i = 0;
        while (i < size) {
            final Resource resource = (Resource) elementAt(i);
            // If a dispose call throws, the list keeps all its entries.
            resource.dispose();
            i++;
        }
        removeAllElements();
    }
}
