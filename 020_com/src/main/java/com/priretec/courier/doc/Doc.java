package com.priretec.courier.doc;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.doc.link.LinkFactory;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.process.CheckDocAllSigns;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.util.DBMS;
import com.priretec.util.DBObject;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.awt.datatransfer.DataFlavor;
import java.io.FileNotFoundException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Класс документа
 */
public class Doc extends DBObject
{
  
  public static DataFlavor docDataFlavor;
  public static DataFlavor docListDataFlavor;
  
  static{
    // These are in-JVM object-reference flavors for transfer within the same JVM. A failure is
    // only logged, which leaves the flavors null.
    try{
      docDataFlavor = new DataFlavor(
        "application/x-java-jvm-local-objectref;class=com.priretec.courier.doc.Doc");
      docListDataFlavor = new DataFlavor(
        "application/x-java-jvm-local-objectref;class=java.util.Vector");
    }
    catch(Throwable ex)
    {
      Msg.message(Msg.ALERT, "Unable to register Doc DataFlavor:"+ex);
      Msg.logStackTrace(ex);
    }
  }
  
  /**
   * Создан идентификатор
   */
  private boolean idCreated;
  /**
   * Создана строка документа в БД.
   * Важно! при создании объекта документа из resultSet
   * документа присваивается галочка infoCreated=true
   */
  private boolean infoCreated;

  /**
   * Идентификатор головной организации, владельца БД
   */
  private int orgID;
  private transient Org org;
  /**
   * Признак того, что идентификатор головной
   * организации-создателя документа установлен
   */
  private boolean dbCreatorSet;
  /**
   * Идентификатор головной организации-создателя
   */
  private int dbCreatorID;
  /**
   * Дата создания
   */
  private Date createDate;
  /**
   * Дата регистрации
   */
  private Date registerDate;
  /**
   * Дата последнего контроля
   */
  private Date lastCheckDate;
  /**
   * Дата последней печати
   */
  private Date lastPrintDate;
  /**
   * Дата последнего изменения 
   */
  private Date lastModifyDate;
  /**
   * Дата последнего отправления
   */
  private Date lastExportDate;
  /**
   * Дата отправки в архив
   */
  private Date archDate;
  private String name;
  private DocContent content;
  private boolean checked;
  private boolean printed;
  private boolean exported;
  private boolean imported;
  private boolean containsAttaches;
  private boolean linked;
  private boolean docReaded = true;
  private boolean signed;
  private boolean allSigned;
  /**
   * Признак, что документ запечатан
   */
  private boolean sealed;
  /**
   * Признак блокировки документа
   */
  private transient boolean locked;
  /**
   * Директория, в которой размещен документ
   */
  private Folder folder;

  private transient User owner;
  private int ownerID;


  /**
   * Идентификатор состояния документа
   */
  private int     stateID;
  /**
   * Состояние документа
   */
  private transient DocState state;
  /**
   * Причина перевода в данное состояние
   */
  private String stateReason;
  /**
   * Признак "только для чтения"
   */
  private boolean readOnly;
  private boolean newDoc;
  
  /**
   * Признак объекта, в котором редактируется копия документа
   */
  private boolean isBeingEdited;

  /**
   * Конструктор пустого документа
   */
  public Doc(){
    super();
  }

  /**
   * Установка состояния документа
   *
   * @param creator Org
   * @param docDBID int
   * @param stateToSet DocState
   * @param stateReasonToSet String
   */
  public static boolean setDocumentState(Org creator, int docDBID,
                                      DocState stateToSet,
                                      String stateReasonToSet) throws SQLException{
    boolean updated;
    DBMS db = Org.getDBMS();

    // The connection is locked for the statement's lifetime. The row is matched by creator and
    // document id without loading the document.
    db.lockConnection();
    try
    {
      PreparedStatement stmt = db.getStatement("Doc.setDocumentState");
      try
      {


        stmt.setInt(1, stateToSet.getDBID());
        stmt.setString(2, stateReasonToSet);
        stmt.setInt(3, creator.getDBID());
        stmt.setInt(4, docDBID);

        // True when at least one row was updated.
        updated = (0 != stmt.executeUpdate());
      }
      finally
      {
        db.recycle(stmt);
      }

    }
    finally
    {
      db.releaseConnection();
    }
    return updated;
  }

  /**
   * Создание пустого документа
   */
  public Doc(DocType docType){
    content = new DocContent(docType);
    content.setOwnedDoc(this);

    orgID = LocalOrg.getCurrentOrg().getDBID();
    ownerID = User.getCurrentUser().getDBID();
    // Per the comment this is the initial state; setAttributes also resets states 0 and 10 to it.
    stateID = 1; // начальное состояние

    folder = Session.getDefaultFolder();
    // This DBMS is used until the first save, when setAttributes switches to Folder.getDBMS().
    db=DBMS.getSystemDBMS();
    newDoc = true;
  }

  /**
   * Создание документа по образцу
   */
  Doc(Doc doc) throws Exception
  {
    this(doc.getType());
    db=doc.getDBMS();
    newDoc = true;
    // Fields and tables are copied according to this type's info. The copy then runs the "Copy"
    // fill group, and a missing fill group is ignored.
    content.getFields().assignByInfo(getType().getFieldsInfo(), doc.getContent().getFields());
    content.getTables().assignByInfo(getType().getTablesInfo(), doc.getContent().getTables());

    try{
      FillGroup.getFillGroup(getType(),"Copy").processDoc(content);
    }
    catch(FileNotFoundException fx){
    }
  }



  /**
   * Cоздание документа из ResultSet
   */
  public Doc(boolean ro, ResultSet rs,DBMS db) throws Exception{
    // Column 1 holds the id, so the remaining info starts at column 2.
    this(rs.getInt(1),ro,rs,db);
  }

  public Doc(int dbID, boolean ro, ResultSet rs,DBMS db)
      throws Exception
  {
    super(db, dbID);
    idCreated = true;
    dbCreatorSet = true;
    infoCreated = true;
    readOnly = ro;

    // Columns are read in a fixed order that must match the query: with firstIndex 2 this reads
    // folder at 2, org 3, creator 4, the three defaulted dates 5 to 7, the three nullable
    // timestamps 8 to 10, nine flags 11 to 19, type 20, owner 21, state 22, archive date 23 and
    // name 24.
    fillDocInfo(rs, 2);
  }

  void fillDocInfo(ResultSet rs, int firstIndex)
      throws Exception
  {
    int index = firstIndex;

    int idFolder = rs.getInt(index++);
    folder = Folder.getFolder(idFolder);

    orgID = rs.getInt(index++);
    dbCreatorID = rs.getInt(index++);

    // One Date instance is shared as the default for all three dates, so when the columns are null
    // the three fields refer to the same mutable object.
    Date defaultDate = new Date();
    createDate = getDate(rs, index++, defaultDate);
    registerDate = getDate(rs, index++, defaultDate);
    lastModifyDate = getDate(rs, index++, defaultDate); // lastModifyDate

    lastCheckDate = rs.getTimestamp(index++);
    lastPrintDate = rs.getTimestamp(index++);
    lastExportDate = rs.getTimestamp(index++);
    
    checked = rs.getBoolean(index++);
    printed = rs.getBoolean(index++);
    exported = rs.getBoolean(index++);
    imported = rs.getBoolean(index++);
    containsAttaches = rs.getBoolean(index++);
    linked = rs.getBoolean(index++);
    signed = rs.getBoolean(index++);
    allSigned = rs.getBoolean(index++);
    sealed = rs.getBoolean(index++);

    DocType type = DocType.getTypeForSystem(rs.getString(index++));
    // The caller's read-only flag can only be widened by the type's read-only access, never
    // cleared.
    if (!readOnly) {
      readOnly = type.isReadOnlyAccess();
    }
    ownerID = rs.getInt(index++);
    stateID = rs.getInt(index++);

    archDate = rs.getTimestamp(index++);
    // The name is the last column, so the index is not advanced.
    name = rs.getString(index);

    // Content is created only on first load, so refreshDocInfo keeps the content that is already
    // held.
    if (content == null) {
      content = new DocContent(type);
      content.setOwnedDoc(this);
    }

    StateReasonStrategy reasonStrategy = StateReasonFactory.getInstance().getStateReasonStrategy();
    stateReason = reasonStrategy.loadStateReason(db, getDBID());
  }
  
  private Date getDate(ResultSet rs, int index, Date defaultDate)
      throws SQLException
  {
    Date date = rs.getTimestamp(index);
    return (date == null) ? defaultDate : date;
  }
  /**
   * Геттер для параметра блокировки документа
   *
   * @return - locked, признак блокировки документа
   */
  public boolean isLocked(){
    return locked;
  }

  /**
   * Сеттер для параметра блокировки документа
   *
   * @param newValue, новое значение
   * @param publish, признак публикации изменения
   */
  public void setLocked(boolean newValue, boolean publish){
    // XOR is true only when the value actually changes, so repeated calls with the same value fire
    // nothing.
    boolean change = (locked ^ newValue);
    locked = newValue;
    if (change)
    {
      fireDocStateChanged(locked, publish);
    }
  }

  /* **************************************************************************
   * *** DocInfo *************************************************************
   * ************************************************************************ */
  /**
   * Возвращяет true если существуют данные для расчета
   * в объекте DocInfo данного уровня.
   *
   * @return boolean
   */
  public boolean isInfoCreated()
  {
    return infoCreated;
  }


  /* **************************************************************************
   * *** toString ************************************************************
   * ************************************************************************ */
  /**
   * Текстовое представление документа
   *
   * @return String
   */
  public String toString()
  {
    DocInfo info = getType().getDocInfo();
    String result;
    if (info != null) {
      result = info.getText(this);
    }
    else {
      result = new StringBuffer(getType().toString()).
          append(" (id=").append(getDBID()).append(')').toString();
    }
    return result;
  }

  /**
   * Обновление данных по документу
   * @throws Exception
   */
  public void refreshDocInfo()
      throws Exception
  {
    db.lockConnection();
    try
    {

      PreparedStatement stmt = db.getStatement("Doc.reReadDocInfo");
      try
      {
        stmt.setInt(1, dbID);
        ResultSet rs = stmt.executeQuery();
        // When no row is found, the fields are left unchanged and no error is raised.
        if (rs.next()){
          fillDocInfo(rs, 2);
        }
      }
      finally
      {
        db.recycle(stmt);
      }
    }
    finally
    {
      db.releaseConnection();
    }
  }

  /* **************************************************************************
   * *** Save ****************************************************************
   * ************************************************************************ */

  public void save()
      throws ESaveFailure
  {
    try
    {
      // If the save fails, the info is reloaded from the database and the content is replaced by
      // an empty one of the same type, so unsaved edits are dropped before the original failure is
      // rethrown.
      save(false);
    }
    catch (ESaveFailure ex)
    {
      try
      {
        refreshDocInfo();
        setContent(new DocContent(getType()));
      }
      catch (Exception x){
        throw new RuntimeException(x);
      }
      throw ex;
    }
  }

  /**
   * Метод сохранения
   *
   * @param restore boolean
   * @throws ESaveFailure
   */
  public void save(boolean restore)
      throws ESaveFailure
  {
    // New documents skip the read-only check, so a copy can be saved even when its type grants
    // only read-only access.
    if (!newDoc && isReadOnly()) {
      throw new ESaveFailure("Документ открыт только для чтения");
    }
    try
    {
      // setAttributes must run first, because on a first save it assigns the id that saveDocInfo
      // and the content save bind. Its result is false on a first save, so signs are cleared only
      // when an already saved document is saved again.
      boolean clearSigns = setAttributes(restore);
      if (!restore) {
        clearAttributes(clearSigns);
      }

      db.openTransaction();
      try
      {
        saveDocInfo(restore);

        StateReasonStrategy reasonStrategy = StateReasonFactory.getInstance().getStateReasonStrategy();
        reasonStrategy.saveStateReason(db, newDoc, getDBID(), getStateReason());

        content.save(newDoc, clearSigns, restore);
        db.commitTransaction();
      }
      finally
      {
        db.closeTransaction();
      }
      infoCreated = true;

      if (restore)
      {
        registerEvent(EventType.DOC_RESTORE_FROM_BACKUP, "", "");
      }
      else
      {
        // Events are registered only after the transaction is closed. Events 1 and 31 make
        // registerEvent publish the document as added; event 14 publishes it as changed.
        registerEvent(newDoc ? EventType.CREATEDOC : EventType.CHANGEDOCCONTENT, "", "");
      }
    }
    catch (Exception ex)
    {
      throw new ESaveFailure("Ошибка при сохранении документа:", ex);
    }

    fireDocStateChanged();

    // Регистрация в новой папке если это новый документ
    if (newDoc)
    {
      getFolder().docAdded(this);
    }
    // newDoc is cleared last, after folder registration. If ESaveFailure is thrown earlier, the
    // document stays new and the next save takes the insert path again.
    newDoc = false;
  }

  private void clearAttributes(boolean clearSigns)
  {
    checked = false;
    printed = false;
    exported = false;
    imported = false;

    sealed = false;

    if (clearSigns)
    {
      signed = false;
      allSigned = false;
    }

    ownerID = User.getCurrentUser().getDBID();
    setLastModifyDate(new Date());
    setLastPrintDate(null);
    setLastExportDate(null);
    setLastCheckDate(null);
  }

  private boolean setAttributes(boolean restore)
      throws Exception
  {
    // состояния 0 и 10 сбрасываются в начальное
    if (stateID == 0 ||
        stateID == 10)
    {
      stateID = 1;
    }

    boolean clearSigns = true;
    if (!idCreated)
    {
      db = Folder.getDBMS();
      // When restoring, no id is drawn from the counter and the creator is not defaulted, so the
      // caller must already have set both through setDBID and setDBCreatorID.
      if (!restore) {
        dbID = DBCounterFactory.getInstance().getNextValue(db, "DocID");
      }
      // A document with no explicit creator takes its own new id as the creator id.
      if (!dbCreatorSet && !restore) {
        setDBCreatorID(dbID);
      }
      if (createDate == null) {
        createDate = new Date();
      }

      if (registerDate == null) {
        registerDate = new Date();
      }
      idCreated = true;
      clearSigns = false;
    }
    return clearSigns;
  }

  /**
   * Обновление данных по документу. Добавление записи если необходимо
   * @throws SQLException
   */
  private void saveDocInfo()
      throws SQLException
  {
    try
    {
      saveDocInfo(false);
    }
    catch (SQLException ex)
    {
      try
      {
        refreshDocInfo();
        setContent(new DocContent(getType()));
      }
      catch (Exception x){
        throw new RuntimeException(x);
      }
      throw ex;
    }
  }

  /**
   * Обновление данных по документу. Добавление записи если необходимо
   * @throws SQLException
   */
  private void saveDocInfo(boolean restore)
      throws SQLException
  {
    // The same parameter layout serves both the add and the update query: org 1, creator 2, six
    // timestamps 3 to 8, nine flags 9 to 17, type 18, owner 19, state 20, folder 21, archive date
    // 22, name 23 and the document id 24. This order differs from the read order in fillDocInfo,
    // where the folder comes first.
    String saveQuery = infoCreated ? "Doc.updateDocInfo" : "Doc.addDocInfo";

    db.openTransaction();
    try
    {
      PreparedStatement stmt = db.getStatement(saveQuery);
      try
      {
        int i = 1;

        stmt.setInt(i++, orgID);
        stmt.setInt(i++, dbCreatorID);

        setTimestamp(createDate, stmt, i++);
        setTimestamp(registerDate, stmt, i++);
        setTimestamp(lastModifyDate, stmt, i++);
        setTimestamp(lastCheckDate, stmt, i++);
        setTimestamp(lastPrintDate, stmt, i++);
        setTimestamp(lastExportDate, stmt, i++);

        stmt.setBoolean(i++, checked);
        stmt.setBoolean(i++, printed);
        stmt.setBoolean(i++, exported);
        stmt.setBoolean(i++, imported);
        stmt.setBoolean(i++, containsAttaches);
        stmt.setBoolean(i++, linked);
        stmt.setBoolean(i++, signed);
        stmt.setBoolean(i++, allSigned);
        stmt.setBoolean(i++, sealed);

        stmt.setInt(i++, getType().getDBID());
        stmt.setInt(i++, ownerID);
        stmt.setInt(i++, stateID);
        stmt.setInt(i++, getFolder().getDBID());
        setTimestamp(archDate, stmt, i++);

        setVarchar(name, stmt, i++);
        stmt.setInt(i, dbID);

        stmt.executeUpdate();
      }
      finally
      {
        db.recycle(stmt);
      }
      db.commitTransaction();
    }
    finally
    {
      db.closeTransaction();
    }
  }

  private void setTimestamp(Date date, PreparedStatement stmt, int index)
      throws SQLException
  {
    // A null date is bound as a typed SQL NULL instead of failing.
    if (date != null) {
      stmt.setTimestamp(index, new Timestamp(date.getTime()));
    }
    else {
      stmt.setNull(index, Types.TIMESTAMP);
    }

  }

  private void setVarchar(String value, PreparedStatement stmt, int index)
      throws SQLException
  {
    if (value != null)
    {
      // The name is limited through StringTools.trim with a bound of 255.
      stmt.setString(index, StringTools.trim(value, 255));
    }
    else
    {
      stmt.setNull(index, Types.VARCHAR);
    }
  }


  /**
   * Сохранение сериализованных полей в хранилище полей документа
   */
  public void updateSerializedFields() throws Exception
  {
    DocFieldContent fcont = getContent().getFields();

    // A document without field content has nothing to save.
    if (fcont != null)
    {
      fcont.saveSerializedFields(this, newDoc);
    }
  }

  /* **************************************************************************
   * *** Folder **************************************************************
   * ************************************************************************ */
  /**
   * Директория хранения
   *
   * @return Folder
   */
  public Folder getFolder() {
    return folder;
  }

  public void setFolder(Folder newFolder)
      throws SQLException
  {
    if (!newFolder.equals(getFolder()))
    {
      Folder oldFolder = getFolder();
      folder = newFolder;
      // An unsaved document only changes the field. Folder registration for it happens in save.
      if (infoCreated)
      {
        saveDocInfo();
        // The event carries the new folder's name. The document is then moved from the old
        // folder's registration to the new one.
        registerEvent(EventType.MOVEDOC, getFolder().getName(), "");
        // замена зарегистрированной папки документа
        if (oldFolder != null)
        {
          oldFolder.docDeleted(this);
        }
        getFolder().docAdded(this);
      }
      fireDocStateChanged();
    }
  }

  /* **************************************************************************
   * *** Delete **************************************************************
   * ************************************************************************ */
  /**
   * Метод удаления документа
   *
   * @throws Exception
   */
  public void delete()
      throws Exception
  {
    if (!infoCreated)
    {
      throw new SQLException("Удаление несохранённого документа");
    }

    LinkFactory linkFactory = LinkFactory.getInstance();
    // The links are captured before deletion so listeners on the linked documents can be notified
    // after the rows are gone.
    Iterator itLinks = getContent().getLinks().iterator();
    db.openTransaction();
    try
    {
      // удалаение зависимых объектов
      getContent().getAttaches().delete(this);
      linkFactory.deleteLinks(this);
      getContent().getTables().deleteDocTables();

      PreparedStatement stmt = db.getStatement("Doc.deleteDoc");
      try
      {
        stmt.setInt(1, dbID);
        stmt.executeUpdate();
      }
      finally
      {
        db.recycle(stmt);
      }
      db.commitTransaction();
    }
    finally
    {
      db.closeTransaction();
    }
    registerEvent(EventType.DELETEDOC, Integer.toString(getDBID()),
                          Integer.toString(getDBCreatorID()));
    linkFactory.fireChangeLinks(itLinks);

    // A document that was never saved was never registered in its folder, so there is nothing to
    // remove.
    if (!newDoc){
      getFolder().docDeleted(this);
    }
  }

  /* **************************************************************************
   * *** Content *************************************************************
   * ************************************************************************ */
  /**
   * Тип документа
   *
   * @return DocType
   */
  public DocType getType() {
    return getContent().getType();
  }


  /**
   * Contains the data of document
   *
   * @return DocContent
   */
  public DocContent getContent() {
    return content;
  }
  
  /**
   * Return field
   *
   * @param fieldName String
   * @return DocField
   */
  public DocField getField(String fieldName) {
    return getContent().getField(fieldName);
  }

  /**
   * Заменяет контент документа на новый, корректно заменяет владельца
   *
   * @param dc DocContent
   */
  public void setContent(DocContent dc){
    content = dc;
    content.setOwnedDoc(this);
    fireDocContentChanged();
  }
  
  public Date getCreateDate(){
    return createDate;
  }
  /**
   * Подменяет дату создания документа. 
   * @param date Date
   */
  public void setCreateDate(Date date){
    createDate = date;
  }
  
  
  public Date getRegisterDate(){
    return registerDate;
  }

  public void setRegisterDate(Date registerDate){
    this.registerDate = registerDate;
  }

  /**
   * @return true, если документ записан в БД
   */
  public boolean isExist(){
    return getDBID() != 0;
  }

  /**
   * @return идентификатор пакета, с которым документ получен; 0 - документ не получен
   */
  public int getReceivePacket() throws SQLException {
    try {
      return com.priretec.courier.format.ReceiveBatch.getReceiveBatchByDoc(this).getDBID();
    } catch (com.priretec.util.EDBObjectNotFound e) {
      return 0;
    }
  }

  public Date getLastCheckDate()
  {
    return lastCheckDate;
  }

  public void setLastCheckDate(Date lastCheckDate)
  {
    this.lastCheckDate = lastCheckDate;
  }

  public Date getLastModifyDate()
  {
    return lastModifyDate;
  }
  
  public void setLastModifyDate(Date lastModifyDate)
  {
    this.lastModifyDate = lastModifyDate;
  }
  
  public Date getLastPrintDate()
  {
    return lastPrintDate;
  }
  
  public void setLastPrintDate(Date lastPrintDate)
  {
    this.lastPrintDate = lastPrintDate;
  }
  
  public Date getLastExportDate()
  {
    return lastExportDate;
  }
  
  public void setLastExportDate(Date lastExportDate)
  {
    this.lastExportDate = lastExportDate;
  }
  
  /**
   * Возвращает значение атрибута документа по его имени.
   *
   * @param attrName имя атрибута
   * @return значение атрибута
   */
  public Object getDocAttribute(String attrName) throws Exception
  {
    return DocInfo.getDocAttribute(this, attrName);
  }
  
  /**
   * Возвращает дату архивации документа (после перемещения в архив).
   * @return дата архивации или 'null', если документ находится не в архиве
   * или не архивировался
   */
  public Date getArchDate()
  {
    return archDate;
  }
  
  /**
   * Устанавливает дату архивации документа. 
   * @param date Date - дата архивации или 'null', если документ не находится
   * в архиве
   */
  public void setArchDate(Date date) throws SQLException
  {
    archDate = date;
    if (infoCreated)
    {
      saveDocInfo();
    }
    fireDocStateChanged();
  }
  
  /**
   * метод получения "заголовка" документа
   */
  public String getName()
  {
    return name;
  }
  
  /**
   * метод установки "заголовока" доумента (опционально)
   * сохраняет значение
   */
  public void setName(String name) throws SQLException
  {
    this.name = name;    
    if (infoCreated)
    {
      saveDocInfo();
      registerEvent(EventType.RENAMEDOC,name,"");
    }
    fireDocStateChanged();
  }

  /**
   * только для чтения
   */
  public boolean isReadOnly(){
    // This uses getState(), so the state's read-only and sealed flags count even before the state
    // has been loaded elsewhere.
    DocState docState = getState();
    if (!readOnly && !sealed && (docState == null || !docState.isDocReadonly() && !docState.isDocSealed())) {
      return false;
    }
    return true;
  }

  /**
   * Метод установки режима "только для чтения" для документа
   *
   * @param readOnly boolean
   */
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /**
   * Содержит вложения
   */
  public boolean hasAttach() {
    return containsAttaches;
  }

  public boolean isLinked(){
    return linked;
  }

  /**
   * Установка для документа признака "связан"
   * @param linked да, связан
   */
  public void setLinked(boolean linked) throws SQLException {
    fireDocContentLinksChange(linked);
  }

  /**
   * Определяет наличие вложения в текущий документ
   */
  public boolean isContainsAttaches() {
    return containsAttaches;
  }

  /**
   * Получить текущее состояние "Документ прочитан".
   */
  public boolean isDocReaded() {
    return docReaded;
  }

  /** StateID for Документ */
  public int getStateID() {
    return stateID;
  }

  /** Код ответственного за документ */
  public int getOwnerID() {
    return ownerID;
  }

  /** Код организации, которой принадлежит документ */
  public int getOrgID() {
    return orgID;
  }

  public void fireDocContentLinksChange(boolean present)
      throws SQLException
  {
    // Сохраняем изменение, если оно есть.
    if (linked != present){
      linked = present;
      if (infoCreated) {
        saveDocInfo();
      }
    }
    fireDocStateChanged(new DocChangeEvent(this,5,
                                           isLocked(),true));
  }



  /**
   * Признак того что хотя бы одна ЭП есть
   */
  public boolean isSigned()
  {
    return signed;
  }

  public void setSigned(boolean signed)
  {
    this.signed = signed;
  }

  /**
   * Имеет ли документ отметку о контроле
   */
  public boolean isChecked(){
    return checked;
  }

  public void setChecked(boolean checked)
      throws SQLException
  {
    this.checked = checked;
    // The check date is stamped whenever this is called, including when unchecking. The print and
    // export setters stamp only on true.
    lastCheckDate = new Date();
    if (infoCreated)
    {
      saveDocInfo();
    }
    
    fireDocStateChanged();
  }

  /**
   * Напечатан
   */
  public boolean isPrinted(){
    return printed;
  }


  public void setPrinted(boolean printed)
      throws SQLException
  {
    this.printed = printed;
    if (this.printed)
    {
      lastPrintDate = new Date();
    }
    
    if (infoCreated)
    {
      saveDocInfo();
      registerEvent(EventType.PRINTDOC,"","");
    }

    fireDocStateChanged();
  }

  /**
   * экспортирован
   * @return boolean
   */
  public boolean isExported(){
    return exported;
  }

  public void setExported(boolean exported)
      throws SQLException
  {
    this.exported = exported;
    if (this.exported)
    {
      lastExportDate = new Date();
    }
    if (infoCreated)
    {
      saveDocInfo();
      registerEvent(EventType.EXPORTDOC,"","");
    }

    fireDocStateChanged();
  }

  /**
   * imported
   */
  public boolean isImported(){
    return imported;
  }

  public void setImported(boolean imported)
      throws SQLException
  {
    this.imported = imported;
    if (infoCreated)
    {
      saveDocInfo();
      registerEvent(EventType.IMPORTDOC,"","");
    }
    fireDocStateChanged();
  }
  
  /**
   * Имеет ли документ все подписи
   *
   * @return true / false или false, если не было проверки.
   */
  public boolean isAllSigned()
  {
    return allSigned;
  }
  
  /**
   * Установка признака полной подписанности
   *
   * @param allSigned - коректировочный признак
   */
  public void setAllSigned(boolean allSigned)
      throws SQLException
  {
    // Setting the current value does nothing: no save and no notification.
    if (this.allSigned != allSigned)
    {
      this.allSigned = allSigned;
      
      if (infoCreated)
      {
        saveDocInfo();
      }
      
      fireDocStateChanged();
    }
  }

  public void checkAllSigned() throws SQLException
  {
    try
    {
      new CheckDocAllSigns().execute(this);
    }
    catch (SQLException sqex)
    {
      throw sqex;
    }
    catch (Exception ex)
    {
      // Non-SQL failures are wrapped in SQLException with the original kept as the cause.
      SQLException sqex = new SQLException(ex.getMessage());
      sqex.initCause(ex);
      throw sqex;
    }
  }
  
  public boolean isSealed()
  {
    return sealed;
  }
  
  /**
   * Устанавливает значение запечатанности документа. Требует сохранения
   * @param sealed
   * @throws SQLException
   */
  public void setSealed(boolean sealed)
      throws SQLException
  {
    if (this.sealed != sealed)
    {
      this.sealed = sealed;
      if (infoCreated)
      {
        saveDocInfo();
      }
      fireDocStateChanged();
    }
  }

  public boolean isStateSealed(){
    if (getState() != null && getState().isDocSealed()){
      return true;
    }
    return false;
  }


  /**
   * Владелец документа
   *
   * @return User
   */
  public User getOwner() {
    // The owner is fetched lazily and refetched when ownerID has changed. On SQLException the
    // failure is logged and the previous value, possibly null, is returned.
    if ((owner == null) || (owner.getDBID() != ownerID)) {
      try{
        owner = User.getUser(ownerID);
      }
      catch (SQLException ex) {
        Msg.message(Msg.ALERT,
                    "Не удалось поднять объект 'Владелец' (" + ownerID +
                    ") для данного документа!");
        Msg.logStackTrace(ex);
      }
    }
    return owner;
  }

  public void setOwner(User user)
      throws SQLException
  {
    ownerID = user.getDBID();
    if (infoCreated){
      saveDocInfo();
    }
    fireDocStateChanged();
  }

  /**
   * Организация-владелец документа
   *
   * @return LocalOrg
   */
  public LocalOrg getOrgOwned() throws Exception
  {
    LocalOrg result;
    // Without a folder, the current local org is assumed.
    if (getFolder() == null) {
      result = LocalOrg.getCurrentOrg();
    }
    else {
      result = getFolder().getOrgOwned();
    }
    return result;
  }

  /**
   * возвращает организацию создатель документа
   * @return Org
   */
  public Org getOrg() {
    // Same lazy refetch rule as getOwner, keyed on orgID.
    if ((org == null) || (org.getDBID() != orgID)) {
      try{
        org = Org.getOrg(orgID);
      }
      catch (SQLException ex) {
        Msg.message(Msg.ALERT,
                    "Не удалось поднять объект 'Организация создатель' (" +
                    orgID +
                    ") для данного документа!");
        Msg.logStackTrace(ex);
      }
    }
    return org;
  }

  public void setOrg(Org o){
    orgID = o.getDBID();
  }

  /**
   * Получить адресатов документа
   *
   * @return List
   */
  public List getDestinations()
      throws SQLException
  {
    // This is a fresh mutable list, and it is empty for a document that has never been saved.
    List result = new ArrayList(1);
    if (infoCreated) {
      result.addAll(DocDestination.getDestinations(this));
    }
    return result;
  }

  /**
   * Проверка на соответствие и вставка адресатов.
   *
   * @param destList List
   * @throws SQLException
   */
  public void setDestinations(List destList) throws SQLException
  {
    List docDestinations = getDestinations();
    // The lists are compared as sets in both directions, so order and duplicates are ignored. For
    // example, [A, B] against [B, A] writes nothing and registers no event.
    boolean needToSet = !destList.containsAll(docDestinations);
    needToSet |= !docDestinations.containsAll(destList);
    if (needToSet)
    {
      DocDestination.setDestinations(this, destList);
      registerEvent(EventType.CHANGEDOCDESTINATIONS, "", "");
      fireDocStateChanged(new DocChangeEvent(this, 6,
          isLocked(), true));
    }
  }

  /**
   * Создание и вставка адресата.
   *
   * @param destination Dest
   */
  public void addDestination(DocDestination destination)
      throws SQLException
  {
    if (destination != null)
    {
      List destList = getDestinations();
      // A destination whose target org is already present is skipped. A null destination is
      // ignored.
      for (Iterator it = destList.iterator(); it.hasNext(); )
      {
        if (destination.equalsTargetOrg( (DocDestination) it.next()))
        {
          return;
        }
      }
      destList.add(destination);
      setDestinations(destList);
    }
  }

  /**
   * Установки адресата исходя из маршрута
   *
   * @throws Exception
   */
  public void setDefaultDestinations()
      throws Exception
  {
    setDestinations(DocDestination.getDefaultDestinations(this));
  }

  /**
   * Получить "id создателоя" (он же id БД) (необходим для EventHistory)
   *
   * @return int
   */
  public int getDBCreatorID()
  {
    return dbCreatorID;
  }

  /**
   * Указать "id создателоя" (он же id БД).
   * @param id int
   */
  public void setDBCreatorID(int id){
        dbCreatorID = id;
    dbCreatorSet = true;
  }
  
  /**
   * Установить идентификатор документа
   */
  public void setDBID(int id){
       dbID = id;
  }

  /**
   * Состояние документа.
   *
   * @return DocState
   */
  public DocState getState()
  {
    // The state is reloaded when a nonzero id has no cached object or the cached object has
    // another id. For stateID 0 with nothing cached, null is returned. A load failure is logged,
    // and the stale or null value is returned.
    if ((stateID != 0 && state == null) || (state != null && state.getDBID() != stateID))
    {
      try
      {
        state = DocState.getDocStateByID(stateID);
      }
      catch (SQLException ex)
      {
        Msg.message(Msg.ALERT,
                    "Не удалось поднять объект 'Статус документа' (" + stateID +
                    ") для данного документа!");
        Msg.logStackTrace(ex);
      }
    }

    return state;
  }

  /**
   * Причина статуса
   *
   * @return String
   */
  public String getStateReason()
  {
    return stateReason;
  }


  /**
   * Устанавливает состояние документа с указанием причины состояния.
   *
   * @param state DocState - состояние документа
   * @throws SQLException
   */
  public void setState(DocState state)
      throws SQLException
  {
    // The state's description is used as the reason.
    setState(state, state.getDescription());
  }

  /**
   * Устанавливает состояние документа с указанием конкретной причины состояния.
   *
   * @param state DocState - состояние документа
   * @param reason String - причина состояние (комментарий)
   * @throws SQLException
   */
  public void setState(DocState state, String reason)
      throws SQLException
  {
    setState(state, reason, true);
  }

  /**
   * Устанавливает состояние документа с указанием причины состояния.
   *
   * @param state DocState - состояние документа
   * @param stateReason String - причина состояние (комментарий)
   * @param saveDocInfo boolean признак - сохранять параметры документа по завершении
   * @throws SQLException
   */
  public void setState(DocState state, String stateReason, boolean saveDocInfo)
      throws SQLException
  {
    this.state = state;
    this.stateID = state.getDBID();
    this.stateReason = stateReason;

    if (infoCreated)
    {
      // With saveDocInfo false, the fields change and the event is still registered, but nothing
      // is persisted and no listeners are notified.
      if (saveDocInfo)
      {
        saveDocInfo();

        try
        {
          StateReasonStrategy reasonStrategy = StateReasonFactory.getInstance().getStateReasonStrategy();          
          reasonStrategy.saveStateReason(db, newDoc, getDBID(), getStateReason());
        }
        catch (Exception ex)
        {
          SQLException sqex= new SQLException("Ошибка сохранения описания статуса!");
          sqex.initCause(ex);
          throw sqex;
        }
      }
      registerEvent(EventType.CHANGEDOCSTATE, state.getName(), "");
    }

    if (saveDocInfo) {
      fireDocStateChanged();
    }
  }


  /**
   * Оповещение об изменении подписи
   *
   * @param docSigned docSigned - true - подписан, false -неподписан
   */
  public void fireDocContentSignsChanged (boolean docSigned)
  {
    signed = docSigned;

    if (infoCreated)
    {
      try
      {
        // The signed flag is set even if this fails. Errors here are only reported, so the
        // persisted flags may lag behind the in-memory ones.
        allSigned = (new CheckDocAllSigns()).checkAllSigned(this);
        saveDocInfo();
        // Attachments become read-only exactly when the document has at least one signature.
        getContent().getAttaches().setReadOnly(signed);
      }
      catch (Exception ex)
      {
        Msg.message(Msg.ALERT,
            "Ошибка сохранения атрибутов подписи");
      }
    }

    fireDocStateChanged(new DocChangeEvent(this,4,
                                           isLocked(),true));
  }




  /* **************************************************************************
   * *** Hashcode & equalls **************************************************
   * ************************************************************************ */

  private transient boolean hashCreated;
  private transient int hashValue;

  public int hashCode(){
    // The hash is fixed on the first call. A document hashed before its first save keeps its
    // identity hash after it gets an id, so it should not be put in hash collections before
    // saving.
    if (!hashCreated){
      if (idCreated) { hashValue = dbID; }


      else { hashValue = super.hashCode(); }
      hashCreated = true;
    }
    return hashValue;

  }

  public boolean equals(Object o){
    if(this == o) return true;
    if(o == null) return false;

    try{
      Doc doc = (Doc)o;
      // Two distinct objects are equal only when both have ids and the ids match. An unsaved
      // document is equal only to itself.
      if(idCreated && doc.idCreated && (getDBID() == doc.getDBID()) ) return true;
    }
    catch(ClassCastException ex){
      return false;
    }

    return false;
  }

  /* **************************************************************************
   * *** Events ***************************************************************
   * ************************************************************************ */
  
  protected EventListenerList listenerList = new EventListenerList();
  
  /**
   * Добавляет обозревателя
   *
   * @param listener DocChangeListener
   */
  public void addDocChangeListener(DocChangeListener listener)
  {
    listenerList.add(DocChangeListener.class, listener);
  }
  
  /**
   * Удаляет обозревателя
   *
   * @param listener DocChangeListener
   */  
  public void removeDocChangeListener(DocChangeListener listener)
  {
    listenerList.remove(DocChangeListener.class, listener);
  }

  public void fireDocContentChanged(boolean publish)
  {
    fireDocContentChanged(new DocChangeEvent(this, publish));
  }
  /**
   * Оповещение об изменении содержимого документа
   */
  public void fireDocContentChanged()
  {
    fireDocContentChanged(true);
  }

  /**
   * Оповещение об изменении содержимого документа
   */
  public void fireDocContentChanged(DocChangeEvent evt)
  {
    Object[] listeners = listenerList.getListeners(DocChangeListener.class);
    // getListeners returns a copy, and the loop runs from last to first, so the most recently
    // added listener is notified first.
    for (int i = listeners.length-1; i>=0; i--) {
      ((DocChangeListener)listeners[i]).docContentChanged(evt);
    }
  }

  /**
   * Оповещение об изменении статуса документа
   * @param isLocked   - тугл статуса блокировки
   * @param msgTobLog   - признак публикации изменения
   */
  public void fireDocStateChanged(boolean isLocked, boolean msgTobLog ){
    fireDocStateChanged(new DocChangeEvent(this,isLocked,msgTobLog));
  }

  /**
   * Оповещение об изменении статуса документа
   */
  public void fireDocStateChanged()
  {
    fireDocStateChanged(isLocked(), false);
  }

  /**
   * Оповещение об изменении статуса документа
   */
  public void fireDocStateChanged(DocChangeEvent evt)
  {
    Object[] listeners = listenerList.getListeners(DocChangeListener.class);
    for (int i = listeners.length-1; i>=0; i--) {
      ((DocChangeListener)listeners[i]).docStateChanged(evt);
    }
  }
  
  private void registerEvent(int eventID , String value , String extValue)
      throws SQLException
  {
    // событие 17 - удаление документа
    if (eventID == EventType.DELETEDOC)
    {
      EventsHistory.addSystemHistoryRecord(Session.getSessionID(), eventID, User.getCurrentUser().getLoginName(), "Документ удален");
    }
    else
    {
    // An empty or null extValue is replaced by the current user's login name.
    EventsHistory.addDocHistoryRecord(this,eventID,value,(extValue == null || extValue.length() == 0) ? User.getCurrentUser().getLoginName() : extValue);
    }
    switch( eventID ){
    case EventType.CREATEDOC:
    case EventType.DOC_RESTORE_FROM_BACKUP:
      DocStoragePublisher.getInstance().fireDocAdded(this);
      break;
    case EventType.DELETEDOC:
      DocStoragePublisher.getInstance().fireDocDeleted(this);
      break;
    // Destination changes (event 15) are recorded in history but not published to
    // DocStoragePublisher.
    case EventType.CHANGEDOCDESTINATIONS:
      break;
    default:
      DocStoragePublisher.getInstance().fireDocChanged(this);
    }
  }

  /**
   * перемещает документ в другую папку
   */
  public void moveToFolder(Folder newFolder)
        throws Exception
  {
    if (!newFolder.equals(getFolder()))
    {
      MoveDoc mv = new MoveDoc(newFolder, false);
      mv.execute(this);
    }
  }
  
  public void fireDocContentAttachChanged(boolean containsAttaches)
  {
    // Only the in-memory flag changes. It is persisted by the next saveDocInfo, and no listener is
    // notified.
    this.containsAttaches = containsAttaches;
  }
  
  /**
   * Устанавливает признак, что документом правят в другом объекте.
   * @param isBeingEdited boolean
   */
  public void setIsBeingEdited(boolean isBeingEdited)
  {
    this.isBeingEdited = isBeingEdited;
  }
  
  /**
   * Признак, что документом правят в другом объекте.
   * @return boolean
   */
  public boolean isBeingEdited()
  {
    return isBeingEdited;
  }
}
