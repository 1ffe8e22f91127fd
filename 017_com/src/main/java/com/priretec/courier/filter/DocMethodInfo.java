/*
 * Describes the Doc accessors that filters may use: each entry pairs an accessor name, a Russian
 * label shown to the user and a DocMethodType giving the value class and a type tag.
 * getMethodsInfo returns a static list that createMethodsInfo fills on the first call finding it
 * null, and later calls return that same list. Entries display by their label through toString and
 * sort by name through compareTo.
 */
package com.priretec.courier.filter;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.IDocInfo;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Класс содержит данные о некотором методе класса Doc, возвращающем
 * некоторое значение, которое можно использовать в фильтрах. */
public class DocMethodInfo
      implements Comparable<IDocInfo>, IDocInfo
{
  /** Константы-строки для разных классов данных, которые могут возвращать
   * методы класса Doc.*/
  public static final String ALL_DOC = "AllDocuments";
  public static final String TEXT = "TEXT";
  public static final String BOOL = "BOOL";
  public static final String TYPE = "DOCTYPE";
  public static final String DATE = "DATE";
  public static final String TIME = "TIMESTAMP";
  public static final String STATE = "STATE";
  public static final String OWNER = "OWNER";
  public static final String ORGS = "ORGS";

  /**
   * Shared catalogue of accessor descriptions; it stays null until getMethodsInfo first triggers
   * createMethodsInfo.
   */
  private static List<DocMethodInfo> infos;

  private String name;
  private String desc;
  /**
   * Returned by getType as a DocFieldType, which DocMethodType extends, so filter code can convert
   * strings to the accessor's value class through it.
   */
  private DocMethodType type;

  public DocMethodInfo(String method, String description, DocMethodType type)
  {
    name = method;
    desc = description;
    this.type = type;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getDesc()
  {
    return desc;
  }

  @Override
  public DocFieldType<?> getType()
  {
    return type;
  }

  @Override
  public String toString()
  {
    // Printing an entry therefore shows its label, e.g. "Статус" for getState, rather than the
    // accessor name.
    return getDesc();
  }

  /** Возвращает список описаний полей и методов класса <code>Doc</code>,
 * которые можно использовать при создании фильтров.
 * @return возвращает список описаний полей и методов класса <code>Doc</code>,
 * которые можно использовать при создании фильтров.
   */
  public static List<DocMethodInfo> getMethodsInfo()
  {
    // Callers receive the shared list itself, so adding or removing elements changes it for every
    // later caller.
    if (infos == null) createMethodsInfo();
    return infos;
  }

  /** Создает список описаний полей и методов класса <code>Doc</code>,
 * которые можно использовать при создании фильтров. */
  private static synchronized void createMethodsInfo()
  {
    // Capacity 18 matches the eighteen entries added below: seven boolean, five date, and one each
    // for owner, org, state, name, type and the all-documents entry.
    infos = new ArrayList<DocMethodInfo>(18);
    // All seven boolean entries share this one DocMethodType instance, as the five date entries
    // share the one built below.
    DocMethodType docMethodTypeBool = new DocMethodType(Boolean.class, BOOL);
    // boolean
    infos.add(new DocMethodInfo("isReadOnly", "Документ доступен только для чтения",
        docMethodTypeBool));
    infos.add(new DocMethodInfo("hasAttach", "Документ имеет вложения",
        docMethodTypeBool));
    infos.add(new DocMethodInfo("isSigned", "Документ подписан",
        docMethodTypeBool));
    infos.add(new DocMethodInfo("isChecked", "Документ проверен",
        docMethodTypeBool));
    infos.add(new DocMethodInfo("isPrinted", "Документ напечатан",
        docMethodTypeBool));
    infos.add(new DocMethodInfo("isExported", "Документ был экспортирован",
        docMethodTypeBool));
    infos.add(new DocMethodInfo("isAllSigned", "Документ подписан всеми",
        docMethodTypeBool));
    // date
    DocMethodType docMethodTypeDate = new DocMethodType(Date.class, DATE);
    infos.add(new DocMethodInfo("getCreateDate", "Дата создания",
        docMethodTypeDate));
    infos.add(new DocMethodInfo("getRegisterDate", "Дата регистрации",
        docMethodTypeDate));
    infos.add(new DocMethodInfo("getLastModifyDate", "Дата последнего изменения",
        docMethodTypeDate));
    infos.add(new DocMethodInfo("getLastPrintDate", "Дата печати",
        docMethodTypeDate));
    infos.add(new DocMethodInfo("getLastExportDate", "Дата экспорта",
        docMethodTypeDate));
    // User
    infos.add(new DocMethodInfo("getOwner", "Владелец",
        new DocMethodType(User.class, OWNER)));
    // Org
    infos.add(new DocMethodInfo("getOrg", "Организация",
        new DocMethodType(Org.class, ORGS)));

    // DocState
    infos.add(new DocMethodInfo("getState", "Статус",
        new DocMethodType(DocState.class, STATE)));
    // String
    infos.add(new DocMethodInfo("getName", "Наименование документа",
        new DocMethodType(String.class, TEXT)));
    // DocType
    infos.add(new DocMethodInfo("getType", "Тип документа",
        new DocMethodType(DocType.class, TYPE)));
    // All Documents
    infos.add(new DocMethodInfo(ALL_DOC, "Выводить все документы",
        new DocMethodType(Doc.class, ALL_DOC)));
  }

  /**
   * Orders by the case-sensitive String order of names, so uppercase sorts first: "AllDocuments"
   * precedes every lowercase name, and "getOrg" precedes "getOwner" because 'r' comes before 'w'.
   */
  public int compareTo(IDocInfo o)
  {
    return name.compareTo(o.getName());
  }
}
