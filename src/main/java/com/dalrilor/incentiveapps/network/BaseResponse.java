/*
 * Status pair that several replies extend and some calls return directly.
 */
package com.dalrilor.incentiveapps.network;

public class BaseResponse {
    public int statusCode;
    public String statusMessage;
}
