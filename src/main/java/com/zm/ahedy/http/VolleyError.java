/*
 * Checked exception that carries either a message or a wrapped cause.
 */
package com.zm.ahedy.http;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
