package com.quarador.LEAP.Base.Objects;

/** What {@link EntityBean#toResultSet()} gives: the bean's keys as column metadata. */
public class ResultSet {

    private final ResultSetMetaData[] metaData;

    ResultSet(ResultSetMetaData[] metaData) {
        this.metaData = metaData;
    }

    public ResultSetMetaData[] getMetaData() {
        return metaData;
    }
}
