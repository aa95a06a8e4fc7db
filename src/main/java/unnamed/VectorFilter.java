package unnamed;

import java.util.Vector;

//filter out based on condition
public final class VectorFilter {

  protected final Vector filter(Vector v, String filter) {
    // Extract the index value or a condition: !=, =, <, >, contains(

    if (filter != null && filter.length() > 0) {

      Vector result = new Vector();

      // look for index value 1,2,3
      int idx;
      try {
        idx = Integer.parseInt(filter.trim()) - 1;
      } catch (NumberFormatException e) {
        idx = -1;
      }

      if (idx != -1) {
        if (idx < v.size()) {        //extract out only the data at index idx
          result.addElement(v.elementAt(idx));
        }
      } else {
        //look for a condition

        String type = null;
        String leftStr = null;
        String rightStr = null;
        Operand leftOp = null;                      //left filter expression.
        Operand rightOp = null;
        filter = filter.trim();

        if (filter.startsWith("contains(")) {
          type = "contains(";
          int i;
          if ((i = filter.indexOf(',')) != -1) {
            leftStr =
                    filter.substring("contains(".length(), i).
                    trim();
            rightStr =
                    filter.substring(i + 1, filter.length() -
                    1).trim();
          }
        } else {
          int opLength = 1;
          int i;
          if ((i = filter.indexOf("!=")) != -1) {
            type = "!=";
            opLength = 2;
          } else if ((i = filter.indexOf("=")) != -1) {
            type = "=";
          } else if ((i = filter.indexOf("<")) != -1) {
            type = "<";
          } else if ((i = filter.indexOf(">")) != -1) {
            type = ">";
          }
          if (i != -1) {
            leftStr = filter.substring(0, i).trim();
            rightStr = filter.substring(i + opLength).trim();
          }
        }

        if (leftStr != null && rightStr != null) {
          leftOp = new Operand(this, leftStr);
          rightOp = new Operand(this, rightStr);
        }

        if (leftOp != null && rightOp != null) {
          for (int i = 0, n = v.size(); i < n; i++) {
            boolean includeFlag = false;
            Object obj = v.elementAt(i);

            if (type.equals("!=")) {
              String str1 = leftOp.resolve(obj);
              String str2 = rightOp.resolve(obj);
              includeFlag = !(str1.equals(str2));
            } else if (type.equals("=")) {
              String str1 = leftOp.resolve(obj);
              String str2 = rightOp.resolve(obj);
              includeFlag = str1.equals(str2);
            } else if (type.equals(">")) {
              String strNum1 = leftOp.resolve(obj);
              String strNum2 = rightOp.resolve(obj);

              includeFlag = (strNum1.compareTo(strNum2) >= 0);
            } else if (type.equals("<")) {
              String strNum1 = leftOp.resolve(obj);
              String strNum2 = rightOp.resolve(obj);

              boolean r = (strNum1.compareTo(strNum2) <= 0);
              includeFlag = r;
            } else if (type.equals("contains(")) {
              String s = rightOp.resolve(obj);
              if (s.equals("")) {
                includeFlag = true;        // if empty parameter, always true
              } else {
                String str2 = leftOp.resolve(obj);
                includeFlag = str2.indexOf(s) !=
                        -1;
              }
            }
            if (includeFlag) {        //test true, it is suitable condition.
              result.addElement(obj);
            }
          }
        }

      }
      v.removeAllElements();
      v = result;                    //release vector to let gc
    }

    return v;
  }
}
