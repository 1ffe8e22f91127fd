package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Joins the configured document fields, in configuration order, into one result field, with
 * stDelim between them.
 */
public final class PassportBlending extends AbstractEditProc{

/**
 * Конструктор по умолчанию.
 */
    public PassportBlending() {
    super(" \u0421\u043b\u0438\u044f\u043d\u0438\u0435 \u0432 \u043e\u0434\u043d\u043e \u043f\u043e\u043b\u0435 \u041f\u0421");
  }


  /**
   * Количество полей хранимое по умолчанию.
   */
  private final int INIT_CAP=5;

/**
 * имена полей для слияния.
 */
  private final List arrFields=new ArrayList(INIT_CAP);

  /**
   * имя поля результата.
   */
  private String stRezFieldName="";
  /**
   * знак разделения полей.
   */
  private String stDelim="";

  public static final String STR_CLASS_ID = "@author <developer@mail.example>\n "+
      "$Revision: 1.1 $ Date: 02.09.2004:3:32:10";


  /**
   * инициализация настроечных параметров класса.
   * <PRE>&lt;repair label="Слияние в одно поле ПС" class="PassportBlending" RezFieldName="..."&gt;<br>
   *     &lt;addFields name="..."/&gt;
   *     &lt;separtor name="..."/&gt;
   *	 &lt;/repair&gt;</PRE>
   * @param elem  DOM - дерево с описанием действия класса.
   */
  public void init(Element elem){

    super.init(elem);
    stRezFieldName = elem.getAttribute("RezFieldName");
    NodeList paramList = elem.getElementsByTagName("addFields");
    for (int i = 0; i < paramList.getLength(); i++) {
        Element el = (Element) paramList.item(i);
        arrFields.add(el.getAttribute("name"));
    }
    // Each separtor element overwrites the previous one, so only the last counts. With none, the
    // fields are joined with no delimiter.
    paramList = elem.getElementsByTagName("separtor");
    for (int i = 0; i < paramList.getLength(); i++) {
        Element el = (Element) paramList.item(i);
        stDelim = el.getAttribute("name");
    }
  }
  /**
   * имплементация метода, исполняющего функцию класса.
   * <br>Параметры:<br>
   <li>iEAA - обрабатывает действие.
   <li>docCon DocContent обрабатывает документ.
   */

  public void invoke(IEditActionAccess iEAA,DocContent docCon, String fieldName){

    String rezVal="";
    String tmpVal="";
    for(Iterator it=arrFields.iterator();it.hasNext();){
      tmpVal=docCon.getField((String)it.next()).getValue();
      // If any source field is empty, the result is cleared and joining stops, so a partial value
      // is never stored.
      if ("".equals(tmpVal)){ docCon.getField(stRezFieldName).setValue(""); return;}
        // The delimiter goes only between values. For example, "1234" and "567890" with "-" give
        // "1234-567890".
        rezVal+=tmpVal+(it.hasNext()?this.stDelim:"");
    }
    // An empty result field name disables the final write. With no addFields, an empty string is
    // written.
    if(!"".equals(stRezFieldName))
      docCon.getField(stRezFieldName).setValue(rezVal);
  }//invoke(.,.)

  /**
   * строковое представление класса.
   * @return  String
   */
  public String toString() {
    String retValue = "com.priretec.courier.action.docedit.proc.PassportBlending{"
        + "stDelim='" + stDelim + "'"
        + ", arrFields=" + (arrFields == null?(Object) null:"size:"+arrFields.size()
                                                                  +this.arrFields)
        + ", stRezFieldName='" + stRezFieldName + "'"
        + "}";

    return retValue;
  }
}
