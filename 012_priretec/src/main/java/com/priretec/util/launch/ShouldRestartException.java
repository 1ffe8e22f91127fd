package com.priretec.util.launch;

/**
 * Просьба программы к запускающему её окружению перезапустить её.
 */
public class ShouldRestartException extends RuntimeException {

    public ShouldRestartException(String message) {
        super(message);
    }
}
