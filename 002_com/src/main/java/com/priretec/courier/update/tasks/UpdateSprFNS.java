/*
 * Reloads the qref_nalorg reference table from a Windows-1251 text file of CODE=NAME lines, run as
 * an update Task after setSrc supplies the file path. execute clears the table, inserts one row
 * per well-formed line through executeQuery, then rewrites the Counters entry for qref_nalorg to
 * the largest loaded ID. The delete runs before the file is opened, and the Counters step runs
 * only after the whole file has been read.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.util.MNSUtils;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.util.StringTokenizer;

public class UpdateSprFNS extends Task {

  private String src;

  private static final String ATTR_DELETE_QUERY = "DELETE FROM qref_nalorg";
  /**
   * ID is the current row count plus one, so after the preceding delete the rows are numbered 1,
   * 2, 3 in file order; this depends on the inserts running one at a time.
   */
  private static final String ATTR_ADD_QUERY = "INSERT INTO qref_nalorg (ID, CODE, NAME)" + " SELECT COUNT(ID)+1, ?,? FROM qref_nalorg";
  private static final String ATTR_DELIM_STR = "=";

  public UpdateSprFNS() {
  }

  /**
   * Установить значение для переменной src Имя файла с обновлением справочника ФНС
   */
  public void setSrc(String _src) {
    this.src = _src;
  }

  public void execute() throws UpdateException {
    DBMS db = DBMS.getSystemDBMS();
    File file = new File(this.src);
    if (!file.exists()) {
      throw new UpdateException(new StringBuilder("Не найден файл с обновлением справочника ФНС: ").append(this.src).toString());
    }
    MNSUtils.executeQuery(ATTR_DELETE_QUERY);
    BufferedReader reader;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Windows-1251"));
    } catch (UnsupportedEncodingException ex) {
      throw new UpdateException("Ошибка при обновлениеи справочника ФНС. Неверная кодировка.", ex);
    } catch (FileNotFoundException ex) {
      throw new UpdateException("Ошибка при обновлениеи справочника ФНС. Файл не найден.", ex);
    }
    Object[] args = new Object[2];
    try {
      String line;
      while ((line = reader.readLine()) != null) {
        // StringTokenizer drops empty tokens, so "A==B" still yields two parts, while a line with
        // no "=" or with extra parts such as "A=B=C" is silently skipped.
        StringTokenizer st = new StringTokenizer(line, ATTR_DELIM_STR);
        if (st.countTokens() != 2) {
          continue;
        }
        args[0] = st.nextToken();
        args[1] = st.nextToken();
        // Only the code has its spaces removed; the name is stored exactly as read.
        args[0] = StringTools.removeAllSpaces((String) args[0]);
        executeQuery(db, args);
      }
      // Deletes and then reinserts the counter so that it holds MAX(ID) of the freshly loaded
      // rows, e.g. 85 after 85 accepted lines.
      MNSUtils.executeQuery("DELETE FROM Counters" + " WHERE Name IN" + " ('qref_nalorg')");
      MNSUtils.executeQuery("INSERT INTO Counters (Name,LastID)" + " SELECT 'qref_nalorg', MAX(ID) FROM qref_nalorg;");
    } catch (IOException ex) {
      throw new UpdateException("Ошибка при обновлениеи справочника ФНС. Ошибка при чтении файла.", ex);
    } finally {
      // The reader is closed whether reading succeeds or fails; a failure while closing is itself
      // raised as UpdateException.
      try {
        reader.close();
      } catch (IOException ex) {
        throw new UpdateException("Ошибка при обновлениеи справочника ФНС. Ошибка при закрытии файла.", ex);
      }
    }
  }


  /**
   * Prepares, binds and executes a new statement for each row, with args[0] as CODE and args[1] as
   * NAME. An SQLException at each stage is rethrown as UpdateException with a message naming that
   * stage.
   */
  public void executeQuery(DBMS db, Object[] args) throws UpdateException {
    PreparedStatement stmt = null;
    try {
      stmt = db.prepareStatement(ATTR_ADD_QUERY);
    } catch (java.sql.SQLException ex) {
      throw new UpdateException("Ошибка при создании соединения с БД при обновлении справочника!", ex);
    }
    try {
      stmt.setString(1, (String) args[0]);
      stmt.setString(2, (String) args[1]);
    } catch (java.sql.SQLException ex) {
      throw new UpdateException("Ошибка при установке значений при обновлении справочника!", ex);
    }
    try {
      stmt.execute();
    } catch (java.sql.SQLException ex) {
      throw new UpdateException("Ошибка при обновлении справочника ФНС!", ex);
    } finally {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (java.sql.SQLException ex) {
          throw new UpdateException("Ошибка при закрытии собединения со справочником ФНС!", ex);
        }

      }
    }
  }
}
