/*
 * Unchecked exception that can be built with or without a message.
 */
package com.servlet.plugin.exception;

public class NotFoundURLMapping extends RuntimeException {

    public NotFoundURLMapping(String msg){
        super(msg);
    }

    public NotFoundURLMapping(){
        super();
    }
}
