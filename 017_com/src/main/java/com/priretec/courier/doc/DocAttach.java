/*
 * Wraps an AttachData record and forwards most calls to it; concrete subclasses supply
 * getParamTypes. Wrappers are built by an attachment type: createDocAttach looks up an AttachType,
 * calls registerType on it, then has it wrap existing or freshly created data. getAttachList turns
 * a document's stored AttachData entries into typed wrappers, and copy does the same for a copy of
 * the data. The delete flag lives only in the wrapper.
 */
package com.priretec.courier.doc;

import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.util.DBMS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DocAttach {

  public static final String FILE_NAME = "FileName";
  public static final String COMMENT = "Comment";
  public static final String COMMENT_DESCRIPTION = "Комментарий";

  /**
   * Null after the no-argument constructor. setReadOnly, setEditable and getData cope with that;
   * the other forwarding methods need it set.
   */
  protected AttachData data;
  /**
   * A marker only: delete(Doc) does not read it.
   */
  private boolean delete;

  protected DocAttach() {
  }

  protected DocAttach(AttachData d) {
    data = d;
  }

  public static List getAttachList(DBMS db, int docid)
    throws SQLException, EUnknownAttachType {
    // The result holds one wrapper per data entry, in the same order; each entry's own type builds
    // its wrapper.
    List dlist = AttachData.getAttachList(db, docid);
    List list = new ArrayList();
    for (Iterator i = dlist.iterator(); i.hasNext(); ) {
      AttachData data = (AttachData) i.next();
      DocAttach a = data.getType().createAttach(data);
      list.add(a);
    }
    return list;
  }

  public AttachType getAttachType() {
    return data.getType();
  }

  public void setDataFile(File file) {
    data.setDataFile(file);
  }

  public File getDataFile() {
    return data.getDataFile();
  }

  public void setReadOnly(boolean readOnlyFlag) {
    if (data != null) {
      data.setReadOnly(readOnlyFlag);
    }
  }

  /**
   * changes the editable state of the attach data
   * @param editable
   */
  public void setEditable(boolean editable) {
    if (data != null) {
      data.setEditable(editable);
    }
  }

  public void save(DBMS db, Doc doc, int sortOrder) throws
      SQLException, IOException, Exception {
    data.save(db, doc, sortOrder);
  }

  public void delete(Doc doc) throws SQLException, IOException {
    data.delete(doc);
  }

  public static void register() {
  }

  public abstract AttachParam[] getParamTypes();

  /**
   * The copy keeps the original's AttachType; only the data is duplicated.
   */
  public DocAttach copy() throws Exception {
    AttachType type = data.getType();
    AttachData newData = data.copy();
    return type.createAttach(newData);
  }
//--- creation of attaches by attach type -----

  public static DocAttach createDocAttach(AttachData attachData)
    throws EUnknownAttachType {
    // Resolves the type again by system name, so the AttachType returned by the lookup builds the
    // wrapper rather than the object held by the data.
    AttachType attachType = AttachType.getAttachType(
        attachData.getType().getSystemName()
    );
    // Both factory paths call registerType before createAttach.
    attachType.registerType();
    return attachType.createAttach(attachData);
  }

  public static DocAttach createDocAttach(String systemName) throws
      EUnknownAttachType {
    // A null attachment name is passed on to getAttachType.
    return createDocAttach(systemName, null);
  }

  public static DocAttach createDocAttach(String attachTypeSystemName,
                                          String attachName) throws
      EUnknownAttachType {
    AttachType attachType =
        AttachType.getAttachType(attachTypeSystemName, attachName);
    attachType.registerType();
    // The data is new and comes from the type itself, so data and wrapper share one type.
    AttachData attachData = attachType.createData();
    return attachType.createAttach(attachData);
  }

  // =========================== Accessors ============================

  public AttachData getData() {
    return data;
  }

  public void addParam(AttachParam param, Object value) {
    data.addParam(param, value);
  }

  public Object getParam(AttachParam param) {
    return data.getParam(param);
  }

  public void setParamFromText(String name, String text) throws Exception {
    data.setParamFromText(name, text);
  }

  public String getTextFromParam(String name) throws Exception {
    return data.getTextFromParam(name);
  }

  public InputStream getDataStream(DBMS db, int id) throws Exception {return  data.getDataStream(db, id); }

  public InputStream getDataStream(int logId) throws Exception {return data.getDataStream(logId);  }

  public byte[]	getDataContent(DBMS db, int logId) throws Exception { return data.getDataContent(db, logId); }

  public byte[] getDataContent(int logId) throws Exception { return data.getDataContent(logId);  }

  public Map getParams() {
    return data.getParams();
  }

  public void setRemoveSource(boolean value) {
    data.setRemoveSource(value);
  }

  public boolean isExists () {
    return data.isExists();
  }

  public boolean isDelete () {
    return delete;
  }

  public void setDelete (boolean delete) {
    this.delete = delete;
  }
}
