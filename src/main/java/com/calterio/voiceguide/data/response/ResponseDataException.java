/*
 * A checked exception carrying the reason a service reply could not be parsed.
 */
package com.calterio.voiceguide.data.response;

public final class ResponseDataException extends Exception {
    public ResponseDataException(String msg) {
        super(msg);
    }
}
