package com.quarador.LEAP.Base.Objects;

/** One key of an {@link EntityBean}. */
public class ResultSetMetaData {

    private final String name;

    public ResultSetMetaData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
