/*
 * Throwable subclass outside Exception, so catch (Exception) misses it; message optional.
 */
package com.priretec.util.exception;

public class ExceptionNoDocExeption extends Throwable {
    public ExceptionNoDocExeption( String message ) {
        super( message );
    }

    public ExceptionNoDocExeption() {
        super();
    }

}
