package com.platform.main.sdk.db;

/**
 * The single-player order table; the columns are read by position:
 * id, Count, Orderid, PayType, ProductId, ProductPrice.
 */
public class DBTabels {
    /**
     * Running it on an existing table changes nothing; new columns must go last for positional
     * reads.
     */
    public static final String OrderTable = "create table if not exists DJOrder ("
            + "id integer primary key autoincrement, Count integer, Orderid text, PayType text, "
            + "ProductId text, ProductPrice text)";
}
