package com.priretec.ui.xmlmenu.wizard;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;

/**
 * Диалоговое окно редактирования свойств объектов, отображаемых в акт-панели
 * визарда <code>ToolbarWizard</code>.
 *
 * <p>Используется нестандартная панель - <code>BeanPropertyPanel</code>.
 *
 * @see BeanPropertyPanel
 */

public class ChangeNameDlg extends OKCancelDlg {

   /**
    * Заголовок диалогового окна.
    */
   private static final String TITLE = "Свойства";

   /**
    * Панель для редактирования свойств.
    */
   private BeanPropertyPanel panel;

   /**
    * Объект чьи свойства редактируем.
    */
   private Object menuObject;

   /**
    * Помощь по умолчанию
    */
   public static final String DEFAULT_HELP_ID = "com.priretec.ui.xmlmenu.wizard.ChangeNameDlg.helpID";


   /***************************************************************************/
   /**
    * Создаёт диалоговое окно с указанием ссылки на владельца.
    *
    * @param parent владелец
    * @param menuObject редактируемый объект
    * @param helpID help-id
    * @param HB help broker
    */
   public ChangeNameDlg ( Window parent, Object menuObject, String helpID, HelpBroker HB ) throws Exception {
      super(parent, TITLE, helpID, HB);
      // This must be set before init, because the property panel is built from menuObject.
      this.menuObject = menuObject;
      init();
      // pack runs after init so the size includes the property and button panels, and centring on
      // the parent uses that final size.
      pack();
      setLocationRelativeTo( parent );
   }

   /**
    * Создаёт диалоговое окно с указанием ссылки на владельца.
    *
    * @param parent владелец
    * @param menuObject редактируемый объект
    * @deprecated используйте конструктор с указанием ID-страницы помощи
    */
   @Deprecated
   public ChangeNameDlg ( Window parent, Object menuObject ) throws Exception {
      // Uses the default help page and no help broker.
      this( parent, menuObject, DEFAULT_HELP_ID, null );
   }

   /**
    * Визуальная инициализация.
    */
   private void init () throws Exception {
      Container cnt = getContentPane();
      // The panel edits a working state that is written back to menuObject only in close.
      panel = new BeanPropertyPanel( menuObject );
      cnt.add( panel, BorderLayout.CENTER );
      cnt.add( createButtonPanel(), BorderLayout.SOUTH );
      cnt.add( createButtonPanel(), BorderLayout.SOUTH );
   }

   /**
    * Закрывает диалоговое окно с указанием статуса закрытия. В случае корректного
    * завершения диалогового окна сохраняет все изменения в объект и вызывает версию
    * базового класса.
    *
    * <p> В случае ошибки сохранения, отменяет изменения и выдаёт сообщение об ошибке
    *
    * @param retStatus статус закрытия
    */
   protected void close ( int retStatus ) {
      boolean retOK = true;
      // Status RET_OK is the confirming close; any other status closes without applying edits.
      if ( retStatus == RET_OK ) {
         try {
            try {
               panel.applyChanges( menuObject );
            }
            catch ( Exception e ) {
               // Partial edits are rolled back before the exception is passed on, so the object
               // keeps its previous state when the apply fails.
               panel.rollbackChanges( menuObject); // Отменяет внесённые изменения
               throw e;
            }
         } 
         catch ( Exception e ) {
            MsgBox.showErrorMessage(this, "Ошибка", e);
            // The dialog stays open after a failed apply, so the user can correct the values or
            // cancel.
            retOK = false;
         }
      }
      if ( retOK ) super.close( retStatus );
   }
}
