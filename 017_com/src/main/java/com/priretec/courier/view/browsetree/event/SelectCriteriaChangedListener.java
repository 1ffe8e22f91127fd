/*
 * Callback for a change of folder select criteria; the listener receives the criteria that were in
 * force before the change.
 */
package com.priretec.courier.view.browsetree.event;

import com.priretec.courier.grouping.FolderSelectCriteria;

import java.util.EventListener;

public interface SelectCriteriaChangedListener extends EventListener
{
   void selectCriteriaChanged(FolderSelectCriteria oldSelectCriteria);
}
