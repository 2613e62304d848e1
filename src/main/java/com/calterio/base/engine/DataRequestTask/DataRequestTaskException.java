/*
 * Carries the text of a failure; the shown tasks store it in mTaskException before reporting
 * onRequestException.
 */
package com.calterio.base.engine.DataRequestTask;

public class DataRequestTaskException extends Exception {

    public DataRequestTaskException(String message) {
        super(message);
    }
}
