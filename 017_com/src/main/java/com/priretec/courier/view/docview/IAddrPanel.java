/*
 * Contract for an addressee panel that exposes actions and reads or replaces the destination list
 * of its current document.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.ui.action.IActionAccess;

import java.util.List;

public interface IAddrPanel extends IActionAccess
{

   public List<DocDestination> getData();

   public Doc getCurrentDoc();

   public void setData(List<DocDestination> addresseeData);
}
