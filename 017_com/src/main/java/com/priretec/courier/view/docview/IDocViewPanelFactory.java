/*
 * Factory for one tab of the document view. It supplies the view panel and, for each call, an edit
 * panel built from an edit action access and a document type, together with the tab's title,
 * tooltip, icon, type string, visibility flag and position index.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocType;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface IDocViewPanelFactory
{

   /**
    * Возвращает панель просмотра документа.
    */
   JComponent getDocViewPanel();

   /**
    * Возвращает панель редактирования документа.
    */
   JComponent getDocEditPanel(IEditActionAccess editActionAccess, DocType docType);

   String getTitle();

   String getToolTip();

   Icon getIcon();

   String getType();

   boolean isVisible();

   void setVisible(boolean b);

   int getPanelIndex();

   void setPanelIndex(int panelIndex);

}
