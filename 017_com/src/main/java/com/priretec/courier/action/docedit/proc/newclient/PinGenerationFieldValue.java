/*
 * Generates new PIN values into document fields when an edit action runs. init reads the reference
 * name and a list of pinFields elements, each mapping a document field name to a size string.
 * invoke first validates the document through checkInputVal, optionally asks the user to confirm,
 * then generatePin writes one freshly obtained value into each configured field. init must run
 * before invoke, and a second init adds to the map rather than replacing it.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.util.newclient.Utils;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Window;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;

/**
 * Заполняет дополнительные поля значением нового сгенерированного ПИНа (PIN)<br>
 * Пин получается методом<code>GetAndCheckRandPin.getGenVal()</code>.
 * @see com.priretec.courier.action.docedit.proc.newclient.GetAndCheckRandPin
 */
public final class PinGenerationFieldValue
 extends AbstractEditProc
{

public final static String STR_CLASS_ID =  "@author <dev@mail.example> \n$Revision: 1.1 $ Date: 14.12.2004 : 10:36:48";

private static final Log logger = Log.getLogger (PinGenerationFieldValue.class.getName());

private final static int INIT_CAP = 1;
/**
 * Maps a field name to its size string, filled from pinFields elements. A repeated name keeps the
 * size of the last element with that name, and HashMap fixes no order in which fields receive
 * their PIN.
 */
private final Map mapOfAdditonalFields = new HashMap (INIT_CAP);

private static final String STR_NUL_MSG = "Генерация ПИН";
private static final String MESSAGE_WANNA =
 "Действительно хотите сгенерировать новый ПИН?";
private static final String TITLE_AGREEMENT = "Подтверждение";
private static final String TITLE_ERROR = "Ошибка";

/**
 * These defaults stay unless the qref attribute splits into exactly three parts; qref is handed to
 * each GetAndCheckRandPin.
 */
private String qref = "Qref_Org_Pin";
private String qrefWorkingField = "PIN";
private String qrefSystemNameField = "SYSTEMNAME";

private String doc_feature = "";
private boolean isNeedToShowMSG = false;
private String s_SysName = "";
private String doc_field_systemname =  "";

private final static long MAX_ATTEMPT = 10000;


/**
 * ctor
 */
public PinGenerationFieldValue () {
  super( STR_NUL_MSG);
}

/**
 * сокеты для процедуры
 * @param elem Element
 */
public final void init (final Element elem)
{

  super.init (elem);// обязательно в начале
  /* Атрибут qref задается в формате 'справочник~поле PIN~поле SYSTEMNAME';
     если частей не три, остаются значения по умолчанию
      */

   // нуль-ссылка на спрвочник по умлчанию
   String[] dataName = elem.getAttribute ("qref").split ("~");
   // An absent attribute reads as an empty string, which splits into one part, so the defaults
   // remain. 'Ref~PIN~SYS' sets all three, while 'Ref~PIN~' yields two parts because String.split
   // drops trailing empty strings.
   if (null != dataName && 3 == dataName.length)
   {
     this.qref = dataName[0];
     this.qrefWorkingField = dataName[1];
     this.qrefSystemNameField = dataName[2];
   }

   // These are instance fields, so each instance keeps the values from its own init.
   this.doc_field_systemname =
     Utils.setDefaultValue (elem, "doc_field_systemname", "SYSTEMNAME");
   doc_feature = Utils.setDefaultValue (elem, "doc_feature", "phoneClient");

    // A missing showMSG reads as an empty string, and Boolean.valueOf gives false for anything but
    // a case-insensitive 'true', so the confirmation is off by default.
    this.isNeedToShowMSG = Boolean.valueOf (elem.getAttribute ("showMSG"));

    // getElementsByTagName matches pinFields elements at any depth below elem, in document order.
    NodeList paramList = elem.getElementsByTagName ("pinFields");
    Element el = null;
    for (int i = 0; i < paramList.getLength (); i++)
    {
      el = (Element) paramList.item (i);
      this.mapOfAdditonalFields.put (el.getAttribute ("name"), el.getAttribute (
       "size"));
    } // fo

}// init

/**
 * @param iEAA IEditActionAccess
 * @param docCon DocContent
 * @param param String
 */
public final void invoke (IEditActionAccess iEAA, DocContent docCon,
                          String param)
{
  logger.fine(">>> [begin] PinGenerationFieldValue.invoke: ");

  int c = 0;
  final Component component = iEAA.getParentComponent ();
  Window parent = UITools.getComponentOwner (component);

  // Validation runs before the confirmation question, so the user is asked only when the document
  // passes the checks.
  if ( -1 != this.checkInputVal (iEAA))
  {
    if (this.isNeedToShowMSG)
    {
      // запросить пользователя: генерация действительно ?
      c = JOptionPane.showConfirmDialog (parent,
       MESSAGE_WANNA, TITLE_AGREEMENT,
       JOptionPane.YES_NO_OPTION);
      // Only an explicit Yes generates; No or closing the dialog leaves the fields unchanged.
      if (c == JOptionPane.YES_OPTION)
      {
        this.generatePin (docCon);
      }
    }else
    {
      this.generatePin (docCon);
    }
  }// if

  logger.fine(">>> PinGenerationFieldValue.invoke [end]");
}// invoke


/**
 * Генерация ПИНа
 * @param docCon DocContent
 */
private void generatePin (DocContent docCon)
{
  if ( 0 < this.mapOfAdditonalFields.size ())
  {
    Iterator it = this.mapOfAdditonalFields.entrySet ().iterator ();
    while (it.hasNext ())
    {
     Map.Entry entry = (Map.Entry) it.next ();
     String strFieldName = (String) entry.getKey ();
     String strValueName = (String) entry.getValue ();

        // An entry from a pinFields element without a name attribute has an empty key and is
        // skipped.
        if (!"".equals (strFieldName))
        {
          //  получить и записать новый пин
          GetAndCheckRandPin newRanSnp = new GetAndCheckRandPin (
           0L, Integer.parseInt (strValueName),
           this.qref);

          // установка нового значения
          String _strGEN = newRanSnp.getGenVal ();
          logger.fine(new StringBuffer().append( "_strGEN = '").append(_strGEN).append('\'').toString ());
          docCon.getField (strFieldName).setValue (_strGEN);

        }// if
     }// wh
   }// if
}


public String toString()
{
  // Prints the map as its size and contents, for example size:1{PIN=4}, then the three reference
  // names.
  return new StringBuffer()
    .append("com.priretec.courier.action.docedit.proc.newclient.PinGenerationFieldValue{")
         .append("mapOfAdditonalFields=")
        .append( (null == mapOfAdditonalFields)? null:
                 new StringBuffer().append("size:").append(mapOfAdditonalFields.size()).append(mapOfAdditonalFields).toString()
         )
         .append( "\n, qref='")
        .append(qref).append("'")
         .append( "\n, qrefWorkingField='")
        .append(qrefWorkingField).append("'")
         .append( "\n, qrefSystemNameField='")
        .append(qrefSystemNameField).append("'")
        .append("}")
        .toString();
}

/**
 * Проверить: правильно ли заполнены поля ?
 * @param iEAA IEditActionAccess
 * @return -1 - ошибка | 0 - верно
 */
private int checkInputVal (IEditActionAccess iEAA)
{
    logger.fine(">>> [start] PinGenerationFieldValue.checkInputVal: ");

    // The fields are read from the access object's document rather than from the DocContent that
    // invoke receives.
    Component component = iEAA.getParentComponent ();
    Window parent = UITools.getComponentOwner (component);
    DocContent docCon = iEAA.getDocContent ();

    // cистемное имя организации
    DocField dfSys = docCon.getField (this.doc_field_systemname);
    this.s_SysName = dfSys.getValue ().trim ();

    // признак клиента (телефонии)
    DocField dfFeature = docCon.getField (this.doc_feature);
    String s_tmp = dfFeature.getValue ().trim ();

    // Only the exact value '0' after trimming blocks generation; an empty or any other value
    // passes.
    if ("0".equals (s_tmp))// если не телефония - на выход!
    {
        // This message appears only with showMSG set, whereas the empty system name error below is
        // always shown.
        if (this.isNeedToShowMSG)
        {
          JOptionPane.showMessageDialog (parent,
           "Не выбрана опция \"Признак клиента системы 'Телефонии'\"", TITLE_ERROR,
           JOptionPane.ERROR_MESSAGE);
          logger.fine(">>> .checkInputVal: return");
        }
      return -1;
    }

    if ("".equals (this.s_SysName))
    {
      JOptionPane.showMessageDialog (parent,
       "Поле Системное имя огранизации пустое", TITLE_ERROR,
       JOptionPane.ERROR_MESSAGE);
      logger.fine(">>> .checkInputVal: return");
      return -1;
    }

    logger.fine(">>> PinGenerationFieldValue.checkInputVal [end] ");
    return 0;

  }

}
