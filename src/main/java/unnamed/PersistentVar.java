package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A script variable. Variables marked persistent are kept in a static id-to-value map stored in a
 * record store.
 */
public final class PersistentVar extends XmlElement {

  private static Hashtable persistentVars = null;

  static {
    // Load all previously set persistent variables.
    RecordStore rs = null;
    RecordEnumeration re = null;
    try {
      // Opened without create, so a missing store throws and leaves the map null. Each record is
      // "id::=value" split at the first marker, so a value may contain "::=" but an id may not.
      rs = RecordStore.openRecordStore("Persistent_vars_rs_name", false);
      re = rs.enumerateRecords(null, null, false);
      persistentVars = new Hashtable(rs.getNumRecords());
      byte[] data;
      String variable;
      int marker;
      while (re.hasNextElement()) {
        data = re.nextRecord();
        // Records without the marker are skipped.
        if ((marker = (variable = new String(data))
                             .indexOf("::=")) != -1) {
          String id = variable.substring(0, marker);
          variable = variable.substring(marker + "::=".length());
          persistentVars.put(id, variable);
        }
      }
    }
    catch (Exception e) {
      // Just ignore it as it will happen the first time that the app is run.
    }
    finally {
      if (re != null)
        re.destroy();
      if (rs != null)
        try {
          rs.closeRecordStore();
        }
        catch (Exception ignore) {}
    }
  }

  /**
   * Replaces all currently saved global vars with the contents
   * of the static map.
   */
  protected static final void saveVars() {
    // Nothing to save if no persistent variable was ever loaded or registered.
    if (persistentVars == null) return;

    RecordStore rs = null;
    RecordEnumeration re = null;
    try {
      // CLear all previous persistent variables and save all.
      rs = RecordStore.openRecordStore("Persistent_vars_rs_name", true);
      // Every old record is deleted before the map is rewritten, so the store ends up mirroring
      // the map exactly.
      if ((re = rs.enumerateRecords(null, null, false)) != null)
        while (re.hasNextElement())
          rs.deleteRecord(re.nextRecordId());
      String key;
      String value;
      Enumeration e = persistentVars.keys();
      while (e.hasMoreElements()) {
        key = (String)e.nextElement();
        if ((value = (String)persistentVars.get(key)) != null) {
          // Uses the platform default encoding, matching the new String(data) used when loading.
          byte[] data = (key + "::=" + value).getBytes();
          rs.addRecord(data, 0, data.length);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      if (re != null)
        re.destroy();
      if (rs != null)
        try {
          rs.closeRecordStore();
        }
        catch (Exception ignore) {}
    }
  }

  private boolean persistent = false;

  private Vector dependents;

  /**
   * Constructor.
   */
  protected PersistentVar(MainController app) {
    super(app, "Var");
    dependents = new Vector(2);
  }

  public final void onEvent(Object user) {
    // Add only unique dependents.
    if (!dependents.contains(user))
      dependents.addElement(user);
  }

  /**
   * Modifies the var's value according to the action.
   * For text vars 0 = append, 1 = replace, 2 = remove the last character;
   * for numeric vars 10 = subtract, 11 = add, 12 = assign.
   * @param action the operation to apply
   * @param value the operand
   * @param mode non-zero if a numeric operand must be evaluated as an expression
   */
  public final void applyOperation(int action, String value, int mode) {
    // Types 0 and 2 are text, and type 1 is numeric; any other type changes nothing but still
    // notifies dependents.
    switch (getIntAttribute("type")) {
      case 2 :
      case 0 : {
        value = resolveText(value, null, null);
        switch (action) {
          case 0 :
            setAttribute("value", getAttribute("value") + value);
            break;
          case 1 :
            setAttribute("value", value);
            break;
          case 2 : {
            String current;
            int end;
            // Removing a character from an empty value does nothing.
            if ((end = (current = getAttribute("value"))
                  .length()) > 0)
              setAttribute("value", current.substring(0, end - 1));
            break;
          }
          default : {
          }
        }
        break;
      }
      case 1: {
        // Check if numerical expressions must be evaluated.
        if (mode != 0) {
          String text = resolveText(value, null, null);
          text = resolveVariables(text, null);
          text = resolveIndexes(text, null);
          // Braces become parentheses before evaluation, so "{a+1}*2" becomes "(a+1)*2".
          String valueString = text.replace('{', '(');
          valueString = valueString.replace('}', ')');
          int current = 0;
          int increment = 0;
          ExpressionEvaluator expOperator;
          try {
            // A non-numeric current value counts as 0. A failed evaluation leaves increment at 0,
            // so add and subtract keep the value and assign sets it to 0. For example, value "5"
            // with action 10 and "2" gives "3".
            current = Integer.parseInt(getAttribute("value"));
          }
          catch (NumberFormatException ignore) {}
          try {
            expOperator = new ExpressionEvaluator(valueString, false);
            increment = expOperator.evaluate();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          switch(action) {
              case 10 :
                  // Set the var value to the difference between it and the result.
                  setAttribute("value", String.valueOf(current - increment));
                  break;
              case 11 :
                  // Set the var value to the sum.
                  setAttribute("value", String.valueOf(current + increment));
                  break;
              case 12:
                  // Assign the result to the var.
                  setAttribute("value", String.valueOf(increment));
                  break;
              default:
                  break;

          }
        }
        else {
          setAttribute("value", value);
        }
        break;
      }
    }
    updateDependents();
  }

  protected final void handleAttribute(String name) {
    if (name.equals("persistent")) {
      // It is a persistent variable so add it to the application.
      String ID = getAttribute("ID");
      persistent = true;
      // If there isn't a var set then create one.
      if (persistentVars == null)
        persistentVars = new Hashtable();
      // Check if there is a saved value for the variable.
      String value;
      // A saved value overrides the value from the document. Otherwise the document value seeds
      // the map.
      if ((value = (String)persistentVars.get(ID)) == null) {
        // Create a new entry in the hashtable for vars.
        persistentVars.put(ID, getAttribute("value"));
      }
      else
        setAttribute("value", value);
    }
  }

  private void updateDependents() {
    // Trigger any dependent onEvents.
    Focusable dependent;
    // Walks backwards so removeElementAt does not skip entries. A dependent whose dataChanged
    // returns false is dropped.
    for (int i = dependents.size() - 1; i >= 0; i--)
      try {
        if (!(dependent = ((Focusable)dependents.elementAt(i))).dataChanged())
          dependents.removeElementAt(i);
      }
      catch (NullPointerException t) {
        // One of the elements in the vector has been disposed of.
        t.printStackTrace();
        dependents.removeElementAt(i);
        // Continue processing other entries.
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    controller.canvas.repaint();
  }

  /**
   * The current value reaches the map only here, and only when there is a parent. saveVars must
   * run afterwards for it to reach the store.
   */
  public final void dispose() {
    if (parent != null) {
      // Save the currentValue to the map.
      if (persistent) {
        String ID = getAttribute("ID");
        String value = getAttribute("value");
        persistentVars.put(ID, value);
      }
      super.dispose();
    }
  }

}
