/*
 * Keeps one signature of a document: the signature bytes, the signer's key, the format, the
 * signing date and whether the signature was checked and found valid. Rows are read through static
 * lookups by id or by document and are written by save through the named statements "Sign.add" and
 * "Sign.update". A signature built from data starts as new and modified, so its first save inserts
 * a row with an id taken from the counter "SignID". Later saves only update the check flags, and
 * setChecked is what marks them for saving.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.SignFormat;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

/**
 * Подпись под документом.
 * <br>
 * Пока <code>checked</code> принимает значение <code>false</code>,
 * подпись не проверялась, и <code>valid</code> также принимает
 * значение <code>false</code>. <br>
 * После проверки <code>checked = true</code>, а <code>valid</code>
 * содержит результат проверки: <code>true</code>, если подпись
 * проверена успешно, и <code>false</code> в противном случае.
 */
public class Sign extends DBMSObject implements ISignInfo {

   // *********************** // поля сохраняемые в БД //
   
   /**
    * Дата создания подписи.
    */
   private Date date;

   /**
    * Raw signature bytes; they are written only on the first insert and never by an update.
    */
   private byte[] data;
   private boolean checked;
   private boolean valid;
   private SignKey signKey;
   private SignFormat signFormat;

   // *********************** // поля сохраняемые в БД // <end>
   
   private transient SignLevel signLevel;
   /**
    * save does nothing while this is false; the data constructors and setChecked set it, and a
    * successful save clears it.
    */
   private transient boolean modified;
   /**
    * Held for callers only; save takes the document id as its own argument instead.
    */
   private transient int docDBID;
   private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
   
  //id в DBMSObject
  
   //статические метода класса //<start>
   static Class signClass;
   public static Sign getSign(int id) throws SQLException{
      return (Sign) getDBMSObject(signClass == null ? (signClass = classForName("com.priretec.courier.doc.sign.Sign")) : signClass,id);
   }
   public static List getSignList(Doc doc) throws EDBException{
      // Runs the "ByDoc" query with the document as its only parameter.
      return getDBMSObjectList(signClass == null ? (signClass = classForName("com.priretec.courier.doc.sign.Sign")) : signClass, "ByDoc", new Object[]{doc});
   }
   
   //статические метода класса //<end>
   
   static{
      // Runs at class initialisation, before any static lookup, and binds the query prefix "Sign"
      // to this class.
      registerQueryPrefix(signClass == null ? (signClass = classForName("com.priretec.courier.doc.sign.Sign")) : signClass, "Sign");
   }
   
   
   /**
    * Конструктор, создающий "пустую" подпись. 
    */
   public Sign() {
     // Used for a row that already exists, so save issues an update; the date is the current time
     // until it is replaced.
     idExist = true;
     modified = false;
     date = new Date();
   }
   
   
   public Sign(byte[] signData, SignKey signKey, SignFormat signFormat) {
      this(new Date(), signData, signKey, signFormat, false);
   }

   public Sign(Date date, byte[] signData, SignKey signKey, SignFormat signFormat) {
      this(date, signData, signKey, signFormat, false);
    }

   public Sign(byte[] signData, SignKey signKey, SignFormat signFormat, boolean checked) {
      this(new Date(), signData, signKey, signFormat, checked);
   }
   
   /**
    * A new signature: idExist false and modified true make the first save insert a fresh row.
    */
   public Sign(Date date, byte[] signData, SignKey signKey, SignFormat signFormat, boolean checked) {
      idExist = false;
      modified = true;
      data = signData;
      this.signKey = signKey;
      this.signFormat = signFormat;
      this.date = date;
      
      this.checked = checked;
      // valid copies checked, so a signature passed in as already checked counts as valid, and an
      // unchecked one stays invalid.
      this.valid = checked;
   }
   
  /**
   * Строковое представление объекта.
   */
   public String toString(){
      return signKey.toString();
   }

   // методы интерфейса ISignInfo //<start>
   
   // геттеры //<start>
   
   public SignKey getSignKey() {
      return signKey;
   }

   public SignLevel getSignLevel() {
      return signLevel;
   }
   
   public SignAlgorithm getSignAlgorithm() {
      // The algorithm is not stored on the signature; it comes from the key, so a null key fails
      // here.
      return signKey.getSignAlgorithm();
   }
   
   public SignFormat getSignFormat() {
      return signFormat;
   }

   public byte[] getData() {
      return data;
   }

   public boolean isChecked() {
      return checked;
   }

   public boolean isValid() {
      return valid;
   }

   public boolean isModified() {
      return modified;
   }

   public void setModified(boolean modified) {
      this.modified = modified;
   }

   /**
    * Документ, к которому относится подпись (для сохранения менеджером подписей).
    */
   public int getDocDBID() {
      return docDBID;
   }

   public void setDocDBID(int docDBID) {
      this.docDBID = docDBID;
   }
   
   public String getCheckResult() {
      // Fixed text; an unchecked signature also reports the error text because its valid is false.
      return valid ? "OK" : "Ошибка";
   }
   
   // геттеры //<end>
   
   // сеттеры //<start>
   
   /**
    * Отмечает подпись как проверенную 
    * с заданным результатом проверки.
    */
   public void setChecked(boolean result) {
     checked = true;
     valid = result;
     modified = true;
   }
   
   // сеттеры // <end>

    /**
     * Дата создания подписи.
     */
   public Date getDate() {
      return date;
   }

   public void setDate(Date d) {
      // Does not set modified, and updates never write the date, so changing it after the first
      // save leaves the stored row as it was.
      date = d;
   }
   
   // методы интерфейса ISignInfo // <end>
   
   // вспомогательные методы //<start>
   
   /**
    * @param doc Документ, к которому относится подпись.
    */
   public void save(Doc doc) throws Exception {
      save(doc.getDBID());
   }

   /**
    * @param docDBID Идентификатор документа, к которому относится подпись.
    */
   public void save(int docDBID) throws Exception {
      if (modified) {
          // The connection is locked before the counter is read, so the new id and the statement
          // share it; it is released even when the insert fails.
          db.lockConnection();
         try{
            if(!idExist){
               dbID = DBCounterFactory.getInstance().getNextValue(db, "SignID");
            }
            PreparedStatement stmt = getStatement();
            try{
                setStatementArguments(stmt, docDBID);
                stmt.executeUpdate();
            }finally{
               db.recycle(stmt);
            }
            // Flags change only after executeUpdate succeeds, so a failed first save leaves the
            // object new and a retry inserts again with a new id.
            idExist = true;
            modified = false;
         }finally{
            db.releaseConnection();
         }
      }
   }
  
  /**
   * Update binds 3 parameters (checked, valid, id); insert binds 8 (checked, valid, data, key id,
   * format id, date or a NULL timestamp, document id, id), so the named queries must use these
   * positions.
   */
  private void setStatementArguments(PreparedStatement stmt, int docDBID) throws SQLException, IOException{
    //заполнить переменные
    int i=0;
    stmt.setBoolean(++i, checked);
    stmt.setBoolean(++i, valid);
    if(!idExist){
        db.setByteArray(stmt, ++i, data);
        stmt.setInt(++i, signKey.getDBID());
        stmt.setInt(++i, signFormat.getDBID());
        if (date != null) {
            stmt.setTimestamp(++i, new Timestamp(date.getTime()));
        } else {
            stmt.setNull(++i, Types.TIMESTAMP);
        }
        stmt.setInt(++i, docDBID);
    }
    stmt.setInt(++i, dbID);
  }
  
  private PreparedStatement getStatement() throws SQLException{
    String queryName;
    if(idExist){
      queryName = "Sign.update";
    } else{
      queryName = "Sign.add";
    }
    return db.getStatement(queryName);
  }
   
   /**
    * Deletes every signature row of the document and returns true when at least one row was
    * removed.
    */
   public static boolean deleteSignsForDoc(Doc doc) throws SQLException {
       boolean result = false;
       db.lockConnection();
      try{
          PreparedStatement stmt = db.getStatement("Sign.deleteForDoc");
         try{
             stmt.setInt(1, doc.getDBID());
             result = stmt.executeUpdate() > 0;
         }finally{
            db.recycle(stmt);
         }
      }finally{
         db.releaseConnection();
      }
      return result;
   }

   // загрузка класса по имени для регистрации запросов
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException ex) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
      }
   }
   
   // вспомогательные методы // <end>

   public void addPropertyChangeListener(PropertyChangeListener listener) {
      // Listeners are only registered and removed here; the code shown fires no events.
      changeSupport.addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      changeSupport.removePropertyChangeListener(listener);
   }
}
