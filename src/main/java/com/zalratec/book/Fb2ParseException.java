/*
 * Unchecked exception that only carries a message, so callers need not declare it.
 */
package com.zalratec.book;

public class Fb2ParseException extends RuntimeException {
    public Fb2ParseException(String message) {
        super(message);
    }
}
