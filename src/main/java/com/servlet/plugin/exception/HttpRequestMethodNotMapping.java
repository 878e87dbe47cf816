/*
 * Unchecked exception whose message is passed straight to RuntimeException.
 */
package com.servlet.plugin.exception;

public class HttpRequestMethodNotMapping extends RuntimeException {
    public HttpRequestMethodNotMapping(String msg){
        super(msg);
    }
}
