/*
 * Callback that takes a caught throwable and may rethrow it as DBException.
 */
package com.renritor.rest.client;

import org.jkiss.dbeaver.DBException;

public interface RestExceptionHandler {
    void handle(Throwable e) throws DBException;
}
