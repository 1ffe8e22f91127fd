package com.priretec.courier.view.docview;

import com.priretec.courier.view.docview.treetable.DocHolder;

/**
 * Интерфейс доступа к действиям с пакетом.
 * 
 */
public interface DocPacketActionAccess {

  /**
   * Получить узел-документ.
   * 
   * @return узел-документ
   */
  DocHolder getDocHolder();
  
  /**
   * Passed on to selection listeners through DocPacketSelectionEvent.isMultiSelectedPackets.
   */
  boolean isMultiSelectedPackets();
}
