package com.priretec.courier.action.handlers;

import com.priretec.ui.action.IActionAccess;

/**
 * Интерфейс для обработчика смены свойства организации 
 * */

public interface IOrgPropertyHandler {
    /**
     * Runs the organisation property change for the given action access.
     */
    void execute(IActionAccess access);
  
}
