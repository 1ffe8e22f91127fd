/*
 * Accepts an entered value only if its text parses as a non-negative int, otherwise throwing
 * BadValueException with a message for the "Значение" field.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.proc.fill.BadValueException;
import com.priretec.courier.proc.fill.FillProcValueController;

/**
 * Класс контрллирует тип введенного значения данной процеруры
 */
public class NextNumberValueController implements FillProcValueController {

  /**
   * {@inheritDoc}
   */
  public void checkValue(Object fieldValue) throws BadValueException {
      
    int number = 0;    
    try {
      // Text such as "12.5" or " 7" fails parsing, and a null value throws an uncaught
      // NullPointerException.
      number = Integer.parseInt(fieldValue.toString());
    }
    catch (NumberFormatException e) {
      String message = "Неправильно заполнено поле \"Значение\".\n" +
          "Введенным значением должно быть целое число.";
      throw new BadValueException(message);
    }
      
    // Zero passes, while "-3" parses and is rejected.
    if (number < 0) {
      String message = "Неправильно заполнено поле \"Значение\".\n" +
          "Введенным значением не должно быть отрицательным.";
      throw new BadValueException(message);
    }
  }
  
}
