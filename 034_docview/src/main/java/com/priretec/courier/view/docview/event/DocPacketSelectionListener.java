/*
 * Callback contract for objects that are told when the packet selection changes; each call
 * receives a DocPacketSelectionEvent.
 */
package com.priretec.courier.view.docview.event;

import java.util.EventListener;

/**
 * Интерфейс обработки события - выбора пакета.
 * 
 */
public interface DocPacketSelectionListener extends EventListener {

  void docPacketSelectionChanged(DocPacketSelectionEvent event);
}
