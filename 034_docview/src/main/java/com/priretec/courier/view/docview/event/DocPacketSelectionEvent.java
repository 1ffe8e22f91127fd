/*
 * Carries a packet selection notification whose source is the DocPacketActionAccess that raised
 * it; both getters cast the source back to that interface and delegate, so they report the
 * source's state at the moment they are called.
 */
package com.priretec.courier.view.docview.event;

import com.priretec.courier.view.docview.DocPacketActionAccess;
import com.priretec.courier.view.docview.treetable.DocHolder;

import java.util.EventObject;

/**
 * Событие - выбора пакета
 * 
 */
public class DocPacketSelectionEvent extends EventObject {

  private static final long serialVersionUID = -3147639772573096806L;

  public DocPacketSelectionEvent(DocPacketActionAccess acc) {
    super(acc);
  }

  public DocHolder getDocHolder() {
    return ((DocPacketActionAccess)getSource()).getDocHolder();
  }
  
  public boolean isMultiSelectedPackets() {
	return ((DocPacketActionAccess)getSource()).isMultiSelectedPackets();
  }
}
