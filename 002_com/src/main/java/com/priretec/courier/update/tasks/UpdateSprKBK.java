/*
 * Reloads the qref_kbk reference table from a Windows-1251 text file of CODE=NAME lines, run as an
 * update Task whose source path is set through setSrc before execute. execute checks that the file
 * exists, deletes all rows, then reads the file line by line and passes each two-part line to
 * executeQuery for insertion. No Counters entry is written after loading.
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

public class UpdateSprKBK extends Task {

  private String src;

  private static final String ATTR_DELETE_QUERY = "DELETE FROM qref_kbk";
  /**
   * ID is the current row count plus one, so after the delete in execute the rows are numbered 1,
   * 2, 3 in file order, provided the inserts run one at a time.
   */
  private static final String ATTR_ADD_QUERY = "INSERT INTO qref_kbk (ID, CODE, NAME)" + " SELECT COUNT(ID)+1, ?,? FROM qref_kbk";
  private static final String ATTR_DELIM_STR = "=";

  public UpdateSprKBK() {
  }

  /**
   * Установить значение для переменной src Имя файла с обновлением справочника КБК
   */
  public void setSrc(String _src) {
    this.src = _src;
  }

  public void execute() throws UpdateException {
    DBMS db = DBMS.getSystemDBMS();
    File file = new File(this.src);
    if (!file.exists()) {
      // A missing file is reported before any row is deleted.
      throw new UpdateException(new StringBuilder("Не найден файл с обновлением справочника КБК: ").append(this.src).toString());
    }
    MNSUtils.executeQuery(ATTR_DELETE_QUERY);
    BufferedReader reader;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Windows-1251"));
    } catch (UnsupportedEncodingException ex) {
      throw new UpdateException("Ошибка при обновлениеи справочника КБК. Неверная кодировка.", ex);
    } catch (FileNotFoundException ex) {
      throw new UpdateException("Ошибка при обновлениеи справочника КБК. Файл не найден.", ex);
    }
    Object[] args = new Object[2];
    try {
      String line;
      while ((line = reader.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(line, ATTR_DELIM_STR);
        // Empty tokens are dropped, so "A==B" counts as two parts, while a line with no "=" or
        // with three parts such as "A=B=C" is skipped.
        if (st.countTokens() != 2) {
          continue;
        }
        args[0] = st.nextToken();
        args[1] = st.nextToken();
        // Only the code has its spaces removed; the name keeps its text as read.
        args[0] = StringTools.removeAllSpaces((String) args[0]);
        executeQuery(db, args);
      }
    } catch (IOException ex) {
      throw new UpdateException("Ошибка при обновлениеи справочника КБК. Ошибка при чтении файла.", ex);
    } finally {
      // Closing happens on both success and failure paths; a close error surfaces as
      // UpdateException.
      try {
        reader.close();
      } catch (IOException ex) {
        throw new UpdateException("Ошибка при обновлениеи справочника КБК. Ошибка при закрытии файла.", ex);
      }
    }
  }


  /**
   * Each call prepares, binds and executes its own statement, with args[0] as CODE and args[1] as
   * NAME, and closes it in the finally block after execution.
   */
  public void executeQuery(DBMS db, Object[] args) throws UpdateException {
    PreparedStatement stmt = null;
    try {
      stmt = db.prepareStatement(ATTR_ADD_QUERY);
    } catch (java.sql.SQLException ex) {
      throw new UpdateException("Ошибка при создании соединения с БД при обновлении справочника КБК!", ex);
    }
    try {
      stmt.setString(1, (String) args[0]);
      stmt.setString(2, (String) args[1]);
    } catch (java.sql.SQLException ex) {
      throw new UpdateException("Ошибка при установке значений при обновлении справочника КБК!", ex);
    }
    try {
      stmt.execute();
    } catch (java.sql.SQLException ex) {
      throw new UpdateException("Ошибка при обновлении справочника КБК!", ex);
    } finally {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (java.sql.SQLException ex) {
          throw new UpdateException("Ошибка при закрытии собединения со справочником КБК!", ex);
        }

      }
    }
  }
}
