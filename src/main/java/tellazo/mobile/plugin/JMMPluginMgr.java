package tellazo.mobile.plugin;

public interface JMMPluginMgr
{
    public int STR_PROPERTY_CONCAT_OPT = 0; // str1 = str1 + str2
    public int STR_PROPERTY_REPLACE_OPT = 1; // str1 = str2

    public int INT_PROPERTY_SUB_OPT = 10; // int1 = int1 - int2
    public int INT_PROPERTY_PLUS_OPT = 11; // int1 = int1 + int2
    public int INT_PROPERTY_SET_OPT = 12; // int1 = int2


    //==========================================================
    // Returns a str value pointed by the key.
    // returns null if not found.
    //==========================================================
    public String getStrPropertyValue(String key);

    //==========================================================
    // sets the value to the str value pointed by the key.
    //==========================================================
    public void setStrPropertyValue(String key, String value, int operation_opt);

    //==========================================================
    // Returns a int value pointed by the key.
    // returns 0 if not found.
    //==========================================================
    public int getIntPropertyValue(String key);

    //==========================================================
    // sets the value to the int value pointed by the key.
    //==========================================================
    public void setIntPropertyValue(String key, int value, int operation_opt);
}
