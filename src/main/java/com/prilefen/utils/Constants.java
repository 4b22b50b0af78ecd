package com.prilefen.utils;

public class Constants {
    // Use this constant as statusCode, if IOException occurs. This indicates that
    // we got the IOException rather than some response with a bad status code.
    public static final int IO_EXCEPTION_STATUSCODE = 123;

}
