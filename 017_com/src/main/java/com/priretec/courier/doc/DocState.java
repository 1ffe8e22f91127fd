package com.priretec.courier.doc;

import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.ISystemNamed;

import java.sql.SQLException;
import java.util.Vector;

/** Справочник состояний документов
*/
public class DocState
      extends DBMSObject
      implements Comparable, ISystemNamed
   {
   /** Создан в редакторе*/
   public final static int CREATED = 1;
   /**
    * Ids must stay distinct across all constants here, including the negative partial ones.
    */
   public final static int CREATED_WITH_ERROR = 13;
   /** Отправлен */
   public final static int SENDED = 2;
   /** Доставлен */
   public final static int DELIVERED = 3;
   /** Отклонен */
   public final static int REJECTED = 4;
   /** Доставленный документ принят к обработке*/
   public final static int ACCEPTED = 5;
   /** Отказ в приеме документа внешней стороной*/
   public final static int REJECTED_OUTER = 6;
   /** Исполнение приостановлено*/
   public final static int DEFERRED = 7;
   /** Нарушен срок передачи отчетности, операции не производятся*/
   public final static int INSOLVENT = 8;
   /** Исполнено*/
   public final static int EXECUTED = 9;
   /** Репликат*/
   public final static int COPY = 10;
   /** Повтор документа*/
   public final static int REPEATED = 11;
   /** Документ получен*/
   public final static int RECEIVED = 12;
   /** Отправлен частично */
   public final static int SENDED_PARTIAL = -2;
   /**
    * Partial states use the negative of their full state: SENDED 2 gives SENDED_PARTIAL -2, and
    * DELIVERED 3 gives DELIVERED_PARTIAL -3.
    */
   public final static int DELIVERED_PARTIAL = -3;

   static {
      registerQueryPrefix(DocState.class, "DocState", true);
   } //static

   /** Возвращает состояние по идентификатору
   */
   public static DocState getDocStateByID(int id) throws SQLException {
      return (DocState) getDBMSObject(DocState.class, id);
   } //getDocStateByID

   /** Возвращает список всех состояний */
   public static Vector getDocStateList() throws EDBException {
      return getDBMSObjectList(DocState.class);
   } //getDocStateList

   /** Возвращает состояние по системному имени (строковому идентификатору)
   */
   public static DocState getDocStateBySystemName(String sname)
         throws SQLException {
      // Accepts only a decimal number. Null or other text makes Integer.parseInt throw
      // NumberFormatException, not SQLException.
      return getDocStateByID(Integer.parseInt(sname));
   } //getDocStateBySystemName

   /** Возвращает состояние по устаревшему коду
   */
   public static DocState getDocStateByLegacyCode(int code)
         throws SQLException {
      return (DocState) getDBMSObject(DocState.class, "ByLegacyCode", new Object[] { new Integer(code)});
   } //getDocStateByLegacyCode

   public DocState(){
   }

   /** Наименование состояния */

   private String name;

   public String getName() {
      return this.name;
   } //getName

   public void setName(String name) {
      this.name = name;
   } //setName

   /** Признак доступности документа в архиве*/

   private boolean docSealed;

   /** Признак только чтения документа*/

   private boolean docReadonly;


   /** {@inheritDoc}*/
   public String getSystemName()
         {
      // The system name is the database id in decimal, e.g. id 5 gives "5";
      // getDocStateBySystemName reverses this.
      return dbID + "";
   } //getSystemName

   /** Описание состояния */

   private String desc;

   /** Возвращает текстовое описание состояния */
   public String getDescription() {
      return desc;
   } //getDescription

   public boolean isDocSealed() {
      return docSealed;
   } //isDocSealed

   public boolean isDocReadonly() {
      return docReadonly;
   }

   private int legacyCode;

   /** Возвращает устаревший код-аналог этого состояния */
   public int getLegacyCode() {
      return legacyCode;
   } //getLegacyCode

   public String toString() {
      return getName();
   } //toString

   /** {@inheritDoc}*/
   public int compareTo(Object o)
         {
      // Orders by display name through toString, so a state with no name set fails here; the other
      // object only needs a toString.
      return toString().compareTo(o.toString());
   } //compareTo

}
