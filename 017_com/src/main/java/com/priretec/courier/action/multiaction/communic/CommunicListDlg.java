/*
 * Shows a list of exchange stints in an editable table inside an OK/Cancel dialog. The
 * constructors store the list and build the model and table over it in init, then pack and center
 * the dialog on the parent. Edits made in the table go straight into the ExchangeStint objects of
 * that list through the model, so the caller reads the results from its own list after the dialog
 * closes.
 */
package com.priretec.courier.action.multiaction.communic;

import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.JScrollPane;

public class CommunicListDlg extends OKCancelDlg
{
   static final String TITLE = "Параметры связи";
   
   private List commList;
   private ExchangeStintTableModel listData;
   private ExchangeStintTable listView;

   public CommunicListDlg(Dialog parent, List list) throws Exception
   {
      super(parent, TITLE);
      commList = list;
      init();
      pack();
      setLocationRelativeTo(parent);
   }

   public CommunicListDlg(Frame parent, List list) throws Exception
   {
      super(parent, TITLE);
      commList = list;
      init();
      pack();
      setLocationRelativeTo(parent);
   }
   
   private void init() throws Exception
   {
      Container cnt = getContentPane();
      listData = new ExchangeStintTableModel(commList);
      listView = new ExchangeStintTable(listData);
      cnt.add(new JScrollPane(listView), BorderLayout.CENTER);
      cnt.add(createButtonPanel(), BorderLayout.SOUTH);
   }
   
   /**
    * On RET_OK, pending table edits are committed first; if that throws, an error is shown and the
    * method returns before super.close, so the dialog stays open for correction. Cancel skips the
    * commit.
    */
   protected void close(int retStatus)
   {
      if(retStatus == RET_OK) {
         try {
            listView.completeEditing();
         } catch(Exception ex) {
            MsgBox.showErrorMessage(this, "Ошибка при установке параметров связи", ex);
            return;
         }
      }
      super.close(retStatus);
   }
   
   public void closeWindow()
   {
      close(RET_CANCEL);
   }
   
   public void windowOpened(WindowEvent e)
   {
      listView.editFirstPassword();
   }

   /**
    * With part "X", model state goes under "X.ListData" and table state under "X.ListView", so
    * restoreState must be given the same part to find them.
    */
   public void saveState(Properties prop, String part)
   {
      listData.saveState(prop, part + ".ListData");
      listView.saveState(prop, part + ".ListView");
      super.saveState(prop, part);
   }

   public void restoreState(Properties prop, String part)
   {
      listData.restoreState(prop, part + ".ListData");
      listView.restoreState(prop, part + ".ListView");
      super.restoreState(prop, part);
   }
}
