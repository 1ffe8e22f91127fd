package com.priretec.courier.doc;

/**
 * Предназначен для обозначения возможности "потрогать" объект, не меняя его.
 */
public interface Pingable
{
  /**
   * Implementations must leave the object's observable state unchanged.
   */
  public void ping();
}
