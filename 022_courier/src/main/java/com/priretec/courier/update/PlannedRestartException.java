package com.priretec.courier.update;

/**
 * Исключение, при выбрасывании которого будет выполнен планируемый рестарт приложения.
 * Планируемый рестарт выполняется в случае, если установку обновлений приложения необходимо
 * выполнять в несколько запусков.
 */
public class PlannedRestartException extends Exception {
    
    private static final long serialVersionUID = 4389418836683252425L;

    /**
     * Main.main catches this and exits with code 51.
     */
    public PlannedRestartException(String message) {
        super(message);
    }
    
}
