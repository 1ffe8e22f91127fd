package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.CalendarDialog;
import com.priretec.ui.calendar.CalendarPanelEx;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.w3c.dom.Element;

/**
* Процедура отображения/установки календарной даты
* в поле документа.
 */
public class CalendarDate extends AbstractEditProc
{
  /**
   * Used both to parse the current field value and to format the chosen date, so read and write
   * always match. setDateFormat replaces it.
   */
  private SimpleDateFormat dateFormat;
  /**
   * An empty value means the procedure works on the field it was invoked for.
   */
  private String source;

  public CalendarDate()
  {
    super("Установить календарную дату");
    dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    source = "";
  }

  /**
  * Инициализация процедуры по XML-дескриптору.
  * @param xnode Element XML-дескриптор процедуры.
   */
  public void init(Element xnode)
  {
    super.init(xnode);
    source = xnode.getAttribute("source");
  }

  /**
  * @param acc IEditActionAccess интерфейс, обеспечивающий доступ к данным формы просмотра/редактирования.
  * @param dc DocContent контент документа.
  * @param fieldName String имя поля в контенте документа. Если существует поле source,
  * то выполнение осуществляется с полем source, иначе с полем fieldName.
   */
  public void invoke(IEditActionAccess acc,DocContent dc,String fieldName)
  {
    String field;
    if(source.length()!=0)
      field = source;
    else
      field = fieldName;
    Window owner = UITools.getComponentOwner(acc.getParentComponent());
    CalendarDialog dlg;
    // The dialog needs a Frame or Dialog owner; any other window type fails the cast.
    if(owner instanceof Frame)
      dlg = new CalendarDialog((Frame)owner,true);
    else
      dlg = new CalendarDialog((Dialog)owner,true);
    // If the field is missing or empty, or its value does not match the pattern, the dialog opens
    // on the current date.
    Date date = new Date();
    try
    {
      date = dateFormat.parse(dc.getField(field).getValue());
    }
    catch(Exception ex)
    {
    }
    dlg.setDate(date);
    Properties state = acc.getStateHolder();
    // Restore and save use the same key in the shared state holder, so dialog settings carry over
    // between invocations.
    dlg.restoreState(state,"CalendarDialog");
    // The dialog is modal, so this call returns only after it closes, and the state is saved after
    // the user is done.
    dlg.setVisible(true);
    dlg.saveState(state,"CalendarDialog");
    // 1 - диалог закрыт подтверждением
    if(dlg.getReturnStatus()!=CalendarPanelEx.RET_OK)
    {
      // Cancelling leaves the field unchanged.
      return;
    }
    dc.getField(field).setValue(dateFormat.format(dlg.getDate()));
  }

  /**
  * Получить текущий формат даты.
  * @return String текущий формат даты.
   */
  public String getDateFormat()
  {
    return dateFormat.toPattern();
  }

  /**
  * Установить формат даты.
  * @param pattern String формат даты.
   */
  public void setDateFormat(String pattern)
  {
    this.dateFormat = new SimpleDateFormat(pattern);
  }

  /**
  * Получить имя поля контента документа-источника.
  * @return String имя поля контента документа-источника.
   */
  public String getSource()
  {
    return this.source;
  }

  /**
  * Установить имя поля контента документа-источника.
  * @param source String имя поля.
   */
  public void setSource(String source)
  {
    this.source = source;
  }
}
