/*
 * Base OK/Cancel dialog for describing an attachment. Subclasses build the type panel that holds
 * the attachment data. Closing with OK saves the panel's parameters, and any other result reverts
 * its changes. State is saved and restored both for the dialog and for the panel, which uses the
 * key prefix with ".TypePanel" added.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.ui.OKCancelDlg;

import java.awt.Window;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

public abstract class AttachDlg extends OKCancelDlg
{
   public AttachDlg(Window owner, String title, String helpID, HelpBroker hb)
   {
      super(owner, title, helpID, hb);

   }

   protected abstract void init();

   /**
    * Needs typePanel to be assigned first, since it is dereferenced here directly.
    */
   public AttachData getAttachData()
   {
      return typePanel.getData();
   }

   protected abstract DefaultAttachPanel createTypePanel();

   /**
    * Производит сохранение всех параметров и вызывает
    * {@link OKCancelDlg#close(int)}
    */
   @Override
   protected void close(int result)
   {
      // With no panel there is nothing to save or revert, so the dialog simply closes.
      if (typePanel != null)
      {
         if (result == RET_OK)
         {
            // A save failure is reported but still falls through to closing, while an incomplete
            // description is reported and returns, which leaves the dialog open so the user can
            // finish it.
            try
            {
               typePanel.saveParameters();

            }catch(ESaveFailure ex)
            {
               // ошибка при сохранении данных
               JOptionPane.showMessageDialog(this, Messages.getString("AttachDlg.SaveError", ex.getMessage()),
                     Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);

            }catch(EIncompleteAttachDescription ex)
            {
               // недостаточно полное описание вложения
               JOptionPane.showMessageDialog(this, Messages.getString("AttachDlg.EncompleteError", ex.getMessage()),
                     Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
               return;
            }

         }else
            // отказались делать изменения
            typePanel.revertChanges();
      }
      super.close(result);
   }

   @Override
   public void saveState(Properties prop, String part)
   {
      if (typePanel != null)
         typePanel.saveState(prop, part + ".TypePanel");
      super.saveState(prop, part);
      // Removes any ".Size" entry under this prefix after the superclass has saved, so the dialog
      // size is not kept in these properties.
      prop.remove(part + ".Size");
   }

   @Override
   public void restoreState(Properties prop, String part)
   {
      // The dialog's own state is restored first and the panel's after it, in the reverse order of
      // saveState.
      super.restoreState(prop, part);

      if (typePanel != null)
         typePanel.restoreState(prop, part + ".TypePanel");
   }

   /**
    * Shared by close, saveState, restoreState and getAttachData; subclasses are expected to assign
    * it, and it is null until they do.
    */
   protected DefaultAttachPanel typePanel;

   private static final long serialVersionUID = 9144792847628574760L;
}
