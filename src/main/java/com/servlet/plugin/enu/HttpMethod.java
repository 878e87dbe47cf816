/*
 * Lists the HTTP method constants GET, POST, DELETE, plus ALL.
 */
package com.servlet.plugin.enu;

public enum HttpMethod {
    GET,
    POST,
    DELETE,
    ALL
}
