package com.prilefen.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Accumulates URL-encoded name=value pairs joined by "&", in the order they are added.
 */
public class QueryString {

    private String _query;

    /**
     * Construct a QueryString object
     */
    public QueryString() {
        _query = "";
    }

    /**
     * add name/value pair to the query string
     * @param name
     * @param value
     */
    public void add(String name, String value) throws UnsupportedEncodingException {
        // Compares by reference, so this relies on _query still holding the literal set in the
        // constructor until the first pair is appended.
        if (_query != ""){
            _query += "&";
        }
        encode(name, value);
    }

    private void encode(String name, String value) throws UnsupportedEncodingException {
        _query += URLEncoder.encode(name, "UTF-8");
        _query += "=";
        _query += URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Getter for the query string
     * @return query string of name/value pairs
     */
    public String getQuery()
    {
        return _query;
    }
}
