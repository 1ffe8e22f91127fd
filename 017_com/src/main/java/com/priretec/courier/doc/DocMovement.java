package com.priretec.courier.doc;

import com.priretec.ui.IImageAble;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Document movement.
 */
public class DocMovement implements IImageAble {

  /** list of all movements from given folder type */
  public static Vector getFolderMovements(FolderType from) throws SQLException {
    DBMS db = FolderType.getDBMS();
    Vector list = new Vector();
    // The connection stays locked for the whole query. The nested finally blocks close the result
    // set, recycle the statement and release the connection in that order, even when a step
    // throws.
    db.lockConnection();
    try  {
      PreparedStatement stmt = db.getStatement("DocMovement.getListByFolderType");
      try {
        stmt.setInt(1, from.getDBID());
        ResultSet rs = stmt.executeQuery();
        try {
          while (rs.next()) {
            list.addElement(new DocMovement(rs));
          };
        } finally {
          rs.close();
        }
      } finally {
        db.recycle(stmt);
      }
    } finally {
      db.releaseConnection();
    }
    return list;
  }

  private String name;
  private FolderType to;

  private DocMovement(ResultSet rs) throws SQLException {
    // Column 1 is the movement name and column 2 is the ID of the destination folder type.
    name = rs.getString(1);
    to = FolderType.getFolderType(rs.getInt(2));
  }

  public DocMovement(String name, FolderType to) {
    this.name = name;
    this.to = to;
  }

  /** gets name of given movement */
  public String getName() { return name; }

  /** gets destination of this movement */
  public FolderType getDestination() { return to; }

  /** gets image for this move */
  public ImageIcon getImage() {
    return to.getImage();
  }

  /** returns string representation of this movement */
  public String toString() {
    return name;
  }
}
