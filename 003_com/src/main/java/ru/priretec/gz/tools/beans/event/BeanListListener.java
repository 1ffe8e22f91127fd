/*
 * Callback interface: each registered listener gets every BeanListEvent through listChanged.
 */
package ru.priretec.gz.tools.beans.event;

import java.util.EventListener;

public interface BeanListListener extends EventListener {

  void listChanged(BeanListEvent evt);
  
}
