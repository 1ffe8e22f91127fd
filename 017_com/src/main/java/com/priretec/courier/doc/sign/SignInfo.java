package com.priretec.courier.doc.sign;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.SignFormat;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Результат проверки одной подписи из блока подписи.
 */
public class SignInfo implements ISignInfo{

    // ************** //
    // поля сохраняемые в БД //
    // ************** //

    private SignBlock block;
    private SignKey signKey;
    private boolean valid;
    private String checkResult;
    // ************** //
    // поля сохраняемые в БД // <end>
    // ************** //

    private SignLevel signLevel;
    private Date date;
    private boolean checked = true;
    
    // метод блока подписи //<start>
    
    /**
     * Загрузка из БД результатов проверки подписей блока подписи.
     *
     * @throws SQLException Ошибки работы с БД
     */
    static List getSignaturesBySignBlock(SignBlock sb, Doc doc) throws SQLException{
        // SignInfo is not a DBMSObject, so it uses the SignBlock's DBMS.
        DBMS db = SignBlock.getDBMS();
        db.lockConnection();
        try{
            PreparedStatement
             stmt = db.getStatement(GETLISTBYSIGNBLOCK);
            try{
                stmt.setInt(1, sb.getDBID());
                ResultSet rs = stmt.executeQuery();
                try {
                     List result = new ArrayList();
                     while(rs.next()){
                         SignKey key = null;
                         int keyID = rs.getInt(1);
                         // wasNull must follow getInt directly, because getInt returns 0 for NULL.
                         // A NULL key id leaves key null.
                         if(!rs.wasNull()){
                             key = SignKey.getSignKeyByID(keyID);
                         }                         
                         // Columns are read as key id, valid flag, check text. The level is not
                         // stored and loads as null.
                         result.add(new SignInfo(sb, key, null, 
                                 rs.getBoolean(2),
                                 rs.getString(3)));
                     }
                    return result;
                } finally {
                    rs.close();
                }
            }finally{
                db.recycle(stmt);
            }
        }finally{
            db.releaseConnection();
        }
    }

    static final String GETLISTBYSIGNBLOCK = "SignInfo.getListBySignBlock";
    
    /**
     * Deletes the block's old results and inserts the new ones in one transaction. If any insert
     * fails, commitTransaction is skipped and closeTransaction still runs.
     */
    static void setSignaturesForSignBlock(SignBlock sb, List slist) throws SQLException {
       DBMS db = SignBlock.getDBMS();
       db.openTransaction();
       try{
            PreparedStatement stmt = db.getStatement(DELETEFORSIGNBLOCK);
            try{
               stmt.setInt(1, sb.getDBID());
               stmt.executeUpdate();
            }finally{
               db.recycle(stmt);
            }
            // An empty list only deletes the old results.
            Iterator i = slist.iterator();
            while(i.hasNext()){
               ((SignInfo)i.next()).add();
            }
            db.commitTransaction();
       } finally {
           db.closeTransaction();
       }
   }
   static final String DELETEFORSIGNBLOCK = "SignInfo.deleteForSignBlock";


    public SignInfo(SignBlock block, SignKey key, SignLevel level,
            boolean valid,
            String checkResult) {
        this.block = block;
        signKey = key;
        this.valid = valid;
        this.checkResult = checkResult;
        signLevel = level;
    }
    
    /**
     * Результат проверки подписи блока с датой подписания (уровень подписи не хранится).
     */
    public SignInfo(SignBlock block, SignKey key, boolean valid,
            String checkResult, Date date) {
        this(block, key, null, valid, checkResult);
        this.date = date;
    }

    /**
     * Подписант и дата подписания, прочитанные вместе с блоком подписей (без проверки).
     */
    public SignInfo(SignKey key, Date date) {
        this(null, key, false, null, date);
        this.checked = false;
    }

    public SignBlock getSignBlock(){
        return block;
    }
    // метод блока подписи // <end>
    
    // методы интерфейса ISignInfo //<start>
    
    public SignKey getSignKey() {
        return signKey;
    }
    
    public SignLevel getSignLevel() {
        return signLevel;
    }

    public SignAlgorithm getSignAlgorithm() {
        return block == null ? null : block.getSignAlgorithm();
    }

    public SignFormat getSignFormat() {
        return block == null ? null : block.getSignFormat();
    }
    
    /**
     * A SignInfo reports itself as checked unless it was built with the signer and date only.
     */
    public boolean isChecked() {
        return checked;
    }
    
    public boolean isValid() {
        return valid;
    }
    
    public String getCheckResult() {
        // The stored check text is shown only for invalid entries; valid ones always show "OK".
        return valid ? "OK" : checkResult;
    }

    /**
     * Signing date when the result was read with one; otherwise null.
     */
    public Date getDate() {
        return date;
    }
    
    // методы интерфейса ISignInfo // <end>
    
    void add() throws SQLException {
       // Runs inside the transaction opened by setSignaturesForSignBlock and does not lock the
       // connection itself. Parameter order: key id, valid, check text, signing date, block id.
       SignBlock block = this.block;
       DBMS db = SignBlock.getDBMS();
       PreparedStatement stmt = db.getStatement(ADD);
       try{
          if(signKey!=null){
             stmt.setInt(1, signKey.getDBID());
          }else {
             // 4 is java.sql.Types.INTEGER, so a missing key is stored as NULL.
             stmt.setNull(1,4);
          }
          stmt.setBoolean(2, valid);
          stmt.setString(3, checkResult);
          stmt.setTimestamp(4, date == null ? null : new java.sql.Timestamp(date.getTime()));
          stmt.setInt(5, this.block.getDBID());
          stmt.executeUpdate();
       }finally{
          db.recycle(stmt);
       }
   }
   static final String ADD = "SignInfo.add";

}
