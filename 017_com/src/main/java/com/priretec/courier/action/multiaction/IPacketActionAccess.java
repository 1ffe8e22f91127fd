package com.priretec.courier.action.multiaction;

/**
 * Действие с несколькими документами.
 * Нужно иметь возможность объединять множество вызошвов в одну транзакцию.
 * Это нужно делать в начале всех действий и перед концом
 */
public interface IPacketActionAccess{

  public void beginPackedAction(); // начать групповое действие

  /**
   * Pair with beginPackedAction: begin at the start of the actions, end before they finish.
   */
  public void endPackedAction();   // закончить групповое действие
}
