package com.platform.main.sdk.haina;

/**
 * The tracking-line table; the columns are read by position:
 * id, timestamp, Url, AppID, Content, Sign.
 */
public class HainaDBTabels {
    /**
     * Reads go by position, so new columns must go last.
     */
    public static final String HainaTable = "create table if not exists HainaDB ("
            + "id integer primary key autoincrement, timestamp text, Url text, AppID text, "
            + "Content text, Sign text)";
}
