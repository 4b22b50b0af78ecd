package com.prilefen.utils;

/**
 * The status code and body (or error message) of a request made by Utils, handed to the game.
 */
public class HttpResponse {
    public final int statusCode;
    public final String response;

    public HttpResponse(int statusCode, String response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    @Override
    public String toString() {
        // For example, a status of 200 with the body "ok" gives "200 ok".
        return statusCode + " " + response;
    }
}
