/*
 * Keeps a compatibility-mode signature block of a document: the algorithm, the format, a first
 * line and the raw block bytes. The block is stored through "SignLegacy.add" or
 * "SignLegacy.update", with ids from the counter "SignLegacyID". checkSign rebuilds the signed
 * content from the document, verifies every signature in the block with the algorithm's
 * SignatureBlock engine, and hands the per-signature SignInfo results to
 * SignInfo.setSignaturesForSignBlock. That call deletes the block's earlier results before adding
 * the new ones. Both data constructors reject formats without legacy support.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.courier.crypto.InvalidKeyException;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.legacy.ILegacyDocSignFormat;
import com.priretec.courier.process.ENotValidSign;
import com.priretec.crypto.jca.ext.SignatureBlock;
import com.priretec.crypto.jca.ext.SignatureBlockItem;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SignBlock extends DBMSObject {
   
   private SignAlgorithm alg;
   private SignFormat signFormat;
   private String firstLine;
   /**
    * Raw block bytes; the two-argument constructor starts them as an empty array so save never
    * binds null.
    */
   private byte[] data;
   
   private transient boolean modified;
   private transient int docDBID;
   /**
    * Only stored and returned for callers; checkSign writes its results to the database, not here.
    */
   private transient List<SignInfo> signInfoList;
   private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
   
   /**
    * Поиск блока подписи по идентификатору.
    *
    * @param id Идентификатор  
    * @throws SQLException  Ошибки БД 
    */
  public static SignBlock getSignBlockByID(int id) throws SQLException{
    return (SignBlock) getDBMSObject((signBlockClass == null ? (signBlockClass = classForName("com.priretec.courier.doc.sign.SignBlock")) : signBlockClass),id);
  }
  
  /**
   * Поиск блока подписи по документу.
   *
   * @param doc  документ
   * @return блок подписи
   * @throws SQLException Ошибки БД 
   */
  public static SignBlock getSignBlock(Doc doc) throws SQLException{
    // Returns null when the document has no block: EDBObjectNotFound is swallowed, while other
    // SQLExceptions still propagate.
    SignBlock result = null;
    try{
        result = (SignBlock) getDBMSObject((signBlockClass == null ? (signBlockClass = classForName("com.priretec.courier.doc.sign.SignBlock")) : signBlockClass), "ByDoc", new Object[]{doc});
    } catch (EDBObjectNotFound ex) {
       
    }
    return result;
  }

  public SignBlock(){
    // For a loaded row, so save issues an update.
    idExist = true;
    modified = false;
  }

  public SignBlock(SignAlgorithm _signAlg, SignFormat _signFormat){
    // Checked before any field is set, so a rejected format leaves no partly built object behind.
    if(!_signFormat.isLegacySupport()){
        throw new IllegalArgumentException("Данный формат подписей ("+_signFormat+") не поддерживает подпись в режиме совместимости");
    }
    
    idExist = false;
    modified = true;

    alg = _signAlg;
    this.signFormat = _signFormat;

    data = new byte[0];
  }

  public SignBlock(SignAlgorithm _alg, SignFormat _signFormat, String _firstLine, byte[] _data){
    if(!_signFormat.isLegacySupport()){
        throw new IllegalArgumentException("Данный формат подписей ("+_signFormat+") не поддерживает подпись в режиме совместимости");
    }

    idExist = false;
    modified = true;

    this.alg = _alg;
    this.signFormat = _signFormat;
    this.firstLine = _firstLine;
    this.data = _data;
  }

  public SignAlgorithm getSignAlgorithm(){
    return alg;
  }

  public SignFormat getSignFormat(){
    return signFormat;
  }
  
  public void setFirstLine(String s){
    // Leaves modified unchanged, so a new first line alone is not written by save.
    firstLine = s;
  }
  public String getFirstLine(){
    return firstLine;
  }

  public byte[] getData(){
    return data;
  }


  public void setData(byte[] signData){
    data = signData;
    // Marks the block for saving.
    modified = true;
  }

   public void setSignInfoList(List<SignInfo> signInfoList) {
      this.signInfoList = signInfoList;
   }

   public List<SignInfo> getSignInfoList() {
      return signInfoList;
   }

   public List getSignInfo(Doc doc) throws SQLException{
      // Reads the stored results of the last check of this block.
      return SignInfo.getSignaturesBySignBlock(this, doc);
   }

  public void save(Doc doc) throws Exception {
    if(!modified) return;
    if(!idExist){
        // The id for a new block is drawn before the connection is locked.
        dbID = DBCounterFactory.getInstance().getNextValue(db, "SignLegacyID");
    }
    db.lockConnection();

    try {
      PreparedStatement stmt;
      if(!idExist){
          stmt = db.getStatement("SignLegacy.add");
      } else {
          stmt = db.getStatement("SignLegacy.update");
      }
      try {

         // Both named queries get the same six parameters, so their placeholder positions must
         // match.
         int i=0;

         stmt.setInt(++i, doc.getDBID());

         stmt.setInt(++i, alg.getDBID());
         stmt.setInt(++i, signFormat.getDBID());
         stmt.setString(++i, firstLine);

         
         db.setByteArray(stmt, ++i, data);

         stmt.setInt(++i, dbID);

         stmt.executeUpdate();
      }
      finally{
        db.recycle(stmt);
      }
      // Set only after a successful executeUpdate; a failure leaves the block modified so a later
      // save retries.
      idExist = true;
      modified = false;

    } finally {
      db.releaseConnection();
    }
  }

  /**
   * Deletes the document's legacy blocks and returns true when at least one row was removed.
   */
  public static boolean deleteSignsForDoc(Doc doc) throws SQLException {
       boolean result = false;
       db.lockConnection();
      try{
          PreparedStatement stmt = db.getStatement("SignLegacy.deleteForDoc");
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

  public void checkSign(Doc doc) throws Exception {

      // Throws ClassCastException if the format's document format is not a legacy one.
      ILegacyDocSignFormat docSignFormat = (ILegacyDocSignFormat) signFormat.getDocSignFormat();
      // The bytes that were signed are rebuilt from the document and the first line; any
      // difference from the signing side makes every signature fail.
      byte[] content = docSignFormat.getDocContent(doc, firstLine);
      // Logs the format, the content and the block before verification starts.
      new DocSignWriter("SignBlock.checkSign").logSignData(signFormat, content, data);
      List signList = new ArrayList();
      SignKey key = null;
      SignLevel level = null;
      try{
        SignatureBlock engine = alg.getSignatureBlock();
        engine.initVerify();
        engine.update(content);
        // One item per signature in the block; an empty array stores an empty result list.
        SignatureBlockItem[] signs = engine.verify(data);
        for(int i = 0; i < signs.length; i ++){
            boolean valid = false;
            String result = signs[i].getCheckResult();
            String keyName = signs[i].getPublicKeyAlias();
            // Reset on each item, so an item without an alias never reuses the previous signer's
            // key.
            key = null;
            if(keyName != null){
                try {
                    String algName = alg.getAlgName();
                    String provider = alg.getProvider();
                    // The key is matched by public key alias together with the algorithm name and
                    // provider.
                    key = SignKey.getSignKeyByPublicKey(keyName, algName, provider);
                    // Example: signature and key both valid, but validateKey throws, so
                    // ENotValidSign is caught below and the item is stored with valid false and
                    // that exception's message.
                    valid = signs[i].isSignValid() && signs[i].isKeyValid() && isValidForDate(key);
                } catch (EDBObjectNotFound ex) {
                    Msg.message(Msg.DIAGNOSTIC, ex.toString());
                    valid = false;
                    result = ex.getMessage();
                } catch (ENotValidSign ex) {
                    Msg.message(Msg.DIAGNOSTIC, ex.toString());
                    valid = false;
                    result = ex.getMessage();
                }
                
                
            }

            // Level is always null here; an item without an alias is stored with a null key, valid
            // false and the engine's own result text.
            signList.add(new SignInfo(this, key, level, valid, result));
        }
      }catch(OutOfMemoryError e){
          //при нехватке памяти подпись
          //признается не прошедшей проверку
          signList.add(new SignInfo(this, key, level, false, "Подпись имеет неверный формат!"));
          // The Error is rethrown after a failed entry is recorded; the finally block still stores
          // the list.
          throw e;
      }finally{
          // Runs even after an exception, so the results gathered so far replace the stored ones;
          // if the engine fails before returning items, the block's old results are deleted and
          // nothing is added.
          SignInfo.setSignaturesForSignBlock(this, signList);
      }
  }
  
    public static final String WRONG_FORMAT_MESSAGE = "Подпись имеет неверный формат!";
    
    /**
     * A null key gives false; an InvalidKeyException from validateKey becomes ENotValidSign with
     * the original as its cause.
     */
    private boolean isValidForDate(SignKey signKey) throws ENotValidSign{
        boolean result = false;
        try {
            if(signKey != null){
                signKey.validateKey();
                result = true;
            }
        } catch (InvalidKeyException ex) {
            throw (ENotValidSign) new ENotValidSign(ex.getMessage()).initCause(ex);
        }
        return result;
    }

    static Class signBlockClass;
    static{
        // The query prefix is "SignLegacy", not the class name, matching the statement names used
        // by save and deleteSignsForDoc.
        registerQueryPrefix(signBlockClass == null ? (signBlockClass = classForName("com.priretec.courier.doc.sign.SignBlock")) : signBlockClass, "SignLegacy");
        // saved through the core manager by its keep assistant, in the order of save(Doc): document, algorithm, format, first line, data, id
        com.priretec.util.RegItemFinder.getInstance().register(signBlockClass, new com.priretec.util.RegItem<SignBlock>("SignLegacy", true,
                new com.priretec.courier.manager.keepassistent.SignBlockKeepAssistent()));
    }

    // загрузка класса по имени для регистрации запросов
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Only the message is carried over; the ClassNotFoundException is not attached as the
            // cause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

   public boolean isModified() {
      return modified;
   }

   public void setModified(boolean modified) {
      this.modified = modified;
   }

   /**
    * Документ, к которому относится блок подписей (для сохранения менеджером подписей).
    */
   public int getDocDBID() {
      // Not used by save, which takes the document as its argument.
      return docDBID;
   }

   public void setDocDBID(int docDBID) {
      this.docDBID = docDBID;
   }

   public void addPropertyChangeListener(PropertyChangeListener listener) {
      changeSupport.addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      changeSupport.removePropertyChangeListener(listener);
   }
}
