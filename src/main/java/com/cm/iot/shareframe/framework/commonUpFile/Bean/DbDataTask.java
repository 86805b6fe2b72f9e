/*
 * Task variant that adds accessors for a database query by database, table and column names, a
 * formatter class name, a time section and a broadcast action, each returning null by default.
 */
package com.cm.iot.shareframe.framework.commonUpFile.Bean;

public class DbDataTask extends BaseWantUpDataTask{
    public String getDbData(String dbname,String dbtableName,String[] colName){
        return null;
    }

    public String getformatUpDataClassName() {
        return null;
    }

    public String getUpFileTimeSection() {
        return null;
    }

    public String getBroadcastAction() {
        return null;
    }
}
