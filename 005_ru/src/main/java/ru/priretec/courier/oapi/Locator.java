/*
 * Creates one Courier implementation on the first getCourier call and keeps it in a static field.
 */
package ru.priretec.courier.oapi;

import ru.priretec.courier.oapi.impl.CourierImpl;

/**
 * Класс Локатора фасадов курьера
 *
 */
public class Locator {

   private static Courier courier;

   public Courier getCourier() {
      if(courier == null)
         courier = new CourierImpl();      
      return courier;
   }
}
