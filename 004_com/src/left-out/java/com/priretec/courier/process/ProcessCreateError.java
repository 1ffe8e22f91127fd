/*
 * For each document from an iterator, asks the user in a Swing dialog for a refusal reason and
 * builds a reply unless the reason is empty. A source of type "OPISSVED" gets a protocol reply;
 * any other type gets an "ERRORDOC" reply that links to the source, carries the reason as an XML
 * attachment plus a copy of the package description, and goes to "ToSend". Afterwards the source
 * is archived and its state is changed, along with the states of qualifying packet documents. The
 * list-level execute stores the progress indicator that the per-document execute passes to the
 * dialog, so it must run first.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.EPFRDocumentPropertyUnknown;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerErrorSAXDriver;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.udc.UDCUtil;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.priretec.core.Files;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

/**
 * Процесс создания документа с причиной отказа.
 */
public class ProcessCreateError extends DocListProcess {
  // Ширина окна
  protected final int ATTR_WINDOW_WIDTH = 400;
  // Высота окна
  protected final int ATTR_WINDOW_HEIGTH = 300;
  // Имя файла ответа
  private static final String ATTR_ANSWER_FILE_NAME = "error.xml";

  /**
   * Null until the list-level execute sets it; editOtkaz uses it as the dialog's parent.
   */
  private IProgressIndicator pi;

  /**
   * Used both to find the package description on the source in getDescAttach and to create its
   * copy on the reply in addDescAttach.
   */
  private final String DESC_ATTACH_TYPEE = "PFRNotSignОписание транспортного контейнера";
  
  // Результаты обработки документов
  public List<ProcessResult> docsProcessResult;
  /**
   * Attach type given to the reason-text attachment of the protocol in addProtocol.
   */
  private final static String attachType = "PFRРезультат обработки в ПФР";
	  

  /**
   * Documents are handled in iterator order until the iterator is exhausted or the user cancels.
   * Only failures are recorded, so an empty result list means that every handled document
   * succeeded. For example, with 3 documents and one exception, progress ends at 3 and the list
   * holds one result.
   */
  public List<ProcessResult> execute(IProgressIndicator pi, DocIterator iterList) throws Exception {
    int count = 0;
    // A fresh list replaces the public field on each call, so results from an earlier run are
    // dropped.
    docsProcessResult = new ArrayList<ProcessResult> ();

    this.pi = pi;

    // The range equals the iterator size, which matches the counter that is raised once per
    // document below.
    pi.setSize(iterList.size());

    // Cancellation is checked only between documents, so the current document is always finished.
    while (iterList.hasNext() && !pi.isCancelled()) {
      Doc doc = iterList.next();

      try {
        execute(doc);
      } catch(Exception ex) {
        // A failure is kept with its document and the loop goes on to the next document.
        docsProcessResult.add(new ProcessResult(doc, ex));
      }
      
      count++;
      // The counter is raised for failed documents too.
      pi.setProgress(count);
    }

    return docsProcessResult;
  }

  /**
   * Обработка документа: ввод причины отказа и создание ответа.
   * @param doc Doc
   * @throws Exception
   */
  @SuppressWarnings({ "unchecked", "unchecked", "rawtypes", "unchecked", "unchecked", "rawtypes", "rawtypes", "rawtypes", "rawtypes" })
public boolean execute(Doc doc) throws Exception {
    // Returns true in every normal case; errors surface only as exceptions.
    Msg.logMessage("\n\n--==== Выполнение операции " + toString() +
                  " ====--" + new Date().toString());

    Msg.logMessage("\nВвод причины отказа ...");

    String mess = editOtkaz(pi);
    // editOtkaz returns "" for Отмена or a closed dialog, so those cases skip the document exactly
    // like an empty entry.
    if (mess.length() == 0) {
      return true;
    }

    // The comparison ignores case: "OPISSVED" gets a protocol and every other type gets an error
    // document.
    if (!doc.getType().getSystemName().equalsIgnoreCase("OPISSVED")) {
      createDocError(doc, mess);
    }
    else {
      createDocProtocol(doc, mess);
    }

    // Изменение состояния исходного документа и всех документов, входящих
    // в пакет (если необходимо).
    //
     if (doc.getType().getSystemName().equalsIgnoreCase("PFR_ZAPROS")){
         // Request documents are archived under the current organisation and get state 4 with the
         // reason; their linked documents are left as they are.
         PensUtil.move2Archive(doc, Session.getSession().getCurrentOrg());
         doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(4), mess);
     }else{
    // All other sources get state 3000, together with the members of their packet.
    setStateToDocs(doc, mess);}

    return true;
  }
  
  /**
   * Изменение состояния исходного документа и всех документов, входящих
   * в пакет (если необходимо).
   * @param doc Doc
   * @param mess String
   */
  private void setStateToDocs(Doc doc, final String mess) throws Exception {
    // Папка архива
    Folder archFolder = Session.getSession().getCurrentOrg().getRootFolder()
      .getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive" ));
    // Null links and links without a document are skipped.
    for (Link link: doc.getContent().getLinkList()) {
      if (link == null) {
        continue;
      }

      Doc linkDoc = link.getLinkDoc();
      if (linkDoc == null) {
        continue;
      }
      PFRDocumentProperty prop =
        PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
      // A linked document qualifies only if its PFR property is known, it is not the main file,
      // and it belongs to a packet.
      if (prop == null || prop.isMainFile() || !prop.inPacket()) {
        continue;
      }

      // Types that cannot be received are also left unchanged.
      if (!linkDoc.getType().canBeReceived()) {
        continue;
      }

      // Each qualifying document gets state 3000 with the reason as its comment.
      linkDoc.setState(Session.getCoreManager().getStateManager().getDocStateByID(3000), mess);

      // Documents already in the archive folder are not moved a second time.
      if (!linkDoc.getFolder().equals(archFolder)) {
        // Перемещение документов пакета в архив.
        PensUtil.move2Archive(linkDoc, Session.getSession().getCurrentOrg());
      }
    }

    // The source is updated last. It is not moved here because createDocError or createDocProtocol
    // has already archived it.
    doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(3000), mess);
  }

  /**
   * Создание протокола по описи.
   * @param doc Doc
   * @param mess String
   */
   @SuppressWarnings({ "unchecked", "unchecked", "rawtypes", "rawtypes", "unchecked", "unchecked" })
   protected void createDocProtocol(Doc doc, String mess) throws Exception {
     // protocolAttaches holds only the reason protocol, which is the one sent later.
     // protocolAttachesAndSved also collects accepted linked documents and feeds the combined
     // protocol.
     List<Doc> protocolAttachesAndSved = new ArrayList<Doc>(), protocolAttaches = new ArrayList<Doc>();
  

    // Сохранение протокола для перемещения в папку.
     protocolAttaches.add(addProtocol(doc, mess, new DocDestination(
         (ExternalOrg) doc.getOrg())));

     // The reason protocol is added first, so it comes ahead of the linked documents.
     protocolAttachesAndSved.addAll(protocolAttaches);
     
     // Проход по связанным документам и добавление подходящих в список
     for (Link link : doc.getContent().getLinkList()) {
         if (link == null) {
             continue;
         }
         // Links without a document are skipped, just like null links.
         Doc docLink = link.getLinkDoc();
         if(docLink==null)
             continue;
         // Linked documents are added only when PensUtil.isExistSubTypeDoc accepts their type's
         // system name with the flag set to true.
         if(PensUtil.isExistSubTypeDoc(docLink.getType().getSystemName(), true))
             protocolAttachesAndSved.add(docLink);
     }

     // Uses the source's registration date and organisation. The cast throws ClassCastException if
     // that organisation is not an ExternalOrg.
     Doc protocol = PensUtil.createProtocol(doc, protocolAttachesAndSved, doc.getRegisterDate(),
             doc.getOrg().getSystemName(), (ExternalOrg)doc.getOrg(), false);

     // Saved before being passed, together with the reason protocol, to sendProtokols.
     protocol.save();
     
    // Перемещение документов в архив.
    PensUtil.move2Archive(doc, doc.getOrgOwned());

    // Отправка протоколов
    PensUtil.sendProtokols(protocolAttaches, protocol,
        "представительПФР", "протокол и протоколПриложение");
  }

  /**
   * Создание документа с причиной ошибки.
   * @param doc Doc
   * @param mess String
   */
  protected void createDocError(Doc doc, String mess) throws Exception {
    // Создание объекта документа с ошибкой.
    Msg.logMessage("\nСоздание документа с причиной ошибки ...");
    // The reply stays unsaved until the link and both attachments have been added.
    DocType docType = PfrDocType.fromSystemName("ERRORDOC");
    Doc outDoc = new Doc(docType);

    // Добавление связи.
    Msg.logMessage("\nДобавление связи ...");
    // Links the reply to the source, labelled with the source type's system name and display name.
    Link link = new Link(outDoc, doc, doc.getType().getSystemName(),
                         doc.getType().getName());
    // The link is added to the reply's own link content, so it is stored when the reply is saved.
    LinkContent linkContent = outDoc.getContent().getLinks();
    linkContent.addLink(link);
    Msg.logMessage("\nСвязь добавлена");

    // Добавление текста ответа как отдельного вложения
    Msg.logMessage("\nДобавление вложения ...");
    // The reason attachment comes first; addAttach may wrap the text with package and sender
    // details.
    addAttach(doc, outDoc, mess);

    // Добавление исходного описания к принимаемой описи
    DocAttach descAttach = getDescAttach( doc );
    // Throws before the reply is saved, so in that case nothing is stored or moved.
    if(descAttach == null) throw new Exception("Отсутствует вложение \"Описание пакета\""); 
    // The copy reuses the source attachment's data file and its stored FileName parameter.
    addDescAttach(doc, outDoc, CommonUtils.getAttachDataFile(descAttach),  (String)descAttach.getData().getParam( AttachParams.FileName )) ; 
    Msg.logMessage("\nВложение добавлено");
    
    // сохранение документа
    outDoc.save();

    // установка адресата исходящего документа
    Pattern pattern =
        Pattern.compile("\\d{3}\\-\\d{3}\\-\\d{6}");
    // The check is true when the current organisation is not a UDC and the sender's system name
    // has the form three digits, dash, three digits, dash, six digits, for example 123-456-789012.
    if (!UDCUtil.isUDC(
        Session.getSession().getCurrentOrg().getSystemName()) &&
        pattern.matcher(doc.getOrg().getSystemName()).matches()) {
      Msg.logMessage("\nУстановка адресатов ...");
      List destList = new ArrayList();
      // In that case the UDC correspondent of the local organisation becomes the only destination.
      DocDestination dest =  new DocDestination(UDCUtil.getCorrespondentUDCByLocalOrg());
      destList.add(dest);
      outDoc.setDestinations(destList);
    }
    else {
      // Otherwise the sender is added only when the reply has no destinations yet.
      if (outDoc.getDestinations().isEmpty()) {
        Msg.logMessage("\nУстановка адресатов ...");
        List destList = new ArrayList();
        DocDestination dest = new DocDestination((ExternalOrg) doc.getOrg());
        destList.add(dest);
        outDoc.setDestinations(destList);
      }
    }

    
    // Перемещение исходных документов в архив.
    Msg.logMessage("\nПеренос документав Архив");
    // The source is archived under its owning organisation before the reply is moved.
    PensUtil.move2Archive(doc, doc.getOrgOwned());

    // Перемещение исходящего документа в папку для отправки.
    PensUtil.move2Folder(outDoc, "ToSend");
    // The reply is registered in the factory's cache only after it has been saved and placed in
    // "ToSend".
    DocumentFactory.getInstance().registerDocumentInCache(outDoc);

    Msg.logMessage("\nДокумент с причиной ошибки создан");
  }
  
    /**
     * Creates and saves a VEDUPLPROTOCOL document. Its only attachment is the reason text, its
     * signature list is emptied, and docDest is added to its destinations after the save.
     */
    @SuppressWarnings({ "unchecked", "unchecked", "rawtypes", "rawtypes" })
  public Doc addProtocol(Doc mainDoc, String result,
                          DocDestination docDest) throws Exception {
    Doc protocol = DocumentFactory.getInstance().createDocument(
      PfrDocType.fromSystemName("VEDUPLPROTOCOL"));
    // The attachment's type comes from the attachType constant.
    DocAttach docAttach = PensUtil.createDocAttach(attachType);
    
    // The fixed relative path is resolved against the working directory, so each call rewrites the
    // same file. Creating it throws IOException when no TMP directory exists.
    File file = new File("TMP/results.txt");
    if(!file.exists())
      file.createNewFile();
    
    // No charset is given, so the text is written in the platform default encoding.
    OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
    try {
      out.write(result);
    } finally {
      out.close();
    }

    // The attachment points to the shared file rather than to a copy made here.
    docAttach.setDataFile(file);
    // The parameters are the file name results.txt, the type name, a new UUID and mainDoc.
    PensUtil.setPFRAttachParams(docAttach, file.getName(),
                             docAttach.getAttachType().getName(),
                             UUIDString.getID(),
                             mainDoc );
    // The signature list is emptied after this, so the protocol is saved without signatures.
    protocol.getContent().getAttaches().addAttach(docAttach);

    // Очистка списка подписей.
    protocol.getContent().getSigns().setSigns(new ArrayList());
    protocol.save();

    // The protocol's current destination list is extended and then set back.
    List dest = protocol.getDestinations();
    dest.add(docDest);
    protocol.setDestinations(dest);
    return protocol;
  }

   /**
    * Получить вложение описание транспортного контейнера
    * @param doc
    * @return
    */
   private DocAttach getDescAttach(Doc doc)throws EUnknownAttachType{
       // Получение вложения описание транспортного контейнера
       AttachType attType = AttachBuilder.getInstance().findAttachType(DESC_ATTACH_TYPEE);
       // Returns the first attachment whose type equals the description type, or null when none
       // matches.
       for (Object attach : doc.getContent().getAttachList()) {
           DocAttach docAttach = (DocAttach) attach;
           if (attType.equals( docAttach.getAttachType())) return docAttach;
       }
       return null;
   }
   
  /**
   * Добавление текста ошибки как отдельного файла AttachType.
   * @param inDoc Doc
   * @param outDoc Doc
   * @param mess String
   */
  @SuppressWarnings("unchecked")
  protected void addAttach(Doc inDoc, Doc outDoc, String mess)
    throws Exception {
    Pattern pattern =
      Pattern.compile("\\d{3}\\-\\d{3}\\-\\d{6}");
    String error = mess;

    // Uses the same condition as the addressing step in createDocError. In that case the reason is
    // wrapped with the package file name and the sender's name and system name; otherwise it is
    // used as entered.
    if (!UDCUtil.isUDC(
        Session.getSession().getCurrentOrg().getSystemName()) &&
        pattern.matcher(inDoc.getOrg().getSystemName()).matches()) {
      // getPacketName returns "" when no packet row exists, so the header line then shows no name.
      String packetName = getPacketName(inDoc.getDBID());
      StringBuffer msg = new StringBuffer();
      msg.append("\nОшибка обработки пакета: ").append(packetName);
      msg.append("\nот: ").append(inDoc.getOrg().getName()).
               append(" (").append(inDoc.getOrg().getSystemName()).
               append(")");
      msg.append("\nОшибки: \n").append(mess).append("\n");

      error = msg.toString();
    }

    // The reason is written as XML through PFRAnswerErrorSAXDriver into a temporary file created
    // from error.xml.
    File answerFile = Files.createTempFile(ATTR_ANSWER_FILE_NAME);
    // Создание файла с текстом ответа.
    Sax.write(new PFRAnswerErrorSAXDriver(error), answerFile);

    PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.
      getInstanceByJEDocType("ERRORDOC");
    // Throws with the reply's type name when no PFR property is registered for ERRORDOC.
    if (propAnswerDoc == null) {
      throw new EPFRDocumentPropertyUnknown(outDoc.getType().getSystemName());
    }

    // The attachment type comes from the ERRORDOC property rather than from a constant.
    DocAttach docAttach = PensUtil.createDocAttach(propAnswerDoc.getAttachType());
    // Marked with removeSource true, while addDescAttach uses false because its file is the source
    // attachment's data file.
    docAttach.setRemoveSource(true);
    docAttach.setDataFile(answerFile);
    // PACKET_ID is read from the source's first attachment, so a source without attachments throws
    // IndexOutOfBoundsException here.
    PensUtil.setPFRAttachParams(docAttach, ATTR_ANSWER_FILE_NAME,
                             docAttach.getAttachType().getName(),
                             null,
                             (String)((DocAttach) inDoc.getContent().getAttachList().get(0)).getData().getParam( "PACKET_ID" ));

    // A null list is replaced by a new one; the list is set back in either case so that the
    // content holds the new attachment.
    List<DocAttach> list = outDoc.getContent().getAttachList();
    if (list == null) {
      list = new ArrayList();
    }
    list.add(docAttach);
    outDoc.getContent().setAttachList(list);
  }

  /**
   * Добавление исходного описания к принимаемой описи как отдельного файла AttachType.
   * @param inDoc Doc
   * @param doc Doc
   * @param file File
   * @param fileName String
   */
  @SuppressWarnings("unchecked")
  protected void addDescAttach(Doc inDoc, Doc doc,  File file, String fileName)
    throws Exception {

    // Добавление исходного описания.
    DocAttach docAttach = PensUtil.createDocAttach(DESC_ATTACH_TYPEE);
    // The source's file is not removed when it is attached to the reply.
    docAttach.setRemoveSource(false);
    docAttach.setDataFile(file);
    // Takes the same PACKET_ID from the source's first attachment as addAttach does, and the same
    // empty-list rule applies.
    PensUtil.setPFRAttachParams(docAttach, fileName,
                                docAttach.getAttachType().getName(),
                                null,
                                (String)((DocAttach) inDoc.getContent().getAttachList().get(0)).getData().getParam( "PACKET_ID" )
                                );
    // Same null-list handling as in addAttach.
    List list = doc.getContent().getAttachList();
    if (list == null) {
      list = new ArrayList();
    }
    list.add(docAttach);
    doc.getContent().setAttachList(list);

  }
  
  // Информационное окно для ввода причины отказа приема.
  protected String  editOtkaz(IProgressIndicator pi) {
    // Only the first button gives OK_OPTION (index 0). Отмена (index 1) or closing the dialog (-1)
    // yields "".
    Object[] buttons = {"ОК", "Отмена"};

    JTextArea txt = new JTextArea();
    txt.setEditable(true);
    txt.setText("");

    JScrollPane sp = new JScrollPane(txt);
    sp.setPreferredSize(new Dimension(ATTR_WINDOW_WIDTH, ATTR_WINDOW_HEIGTH));

    // -1 for the option type and message type stands for DEFAULT_OPTION and PLAIN_MESSAGE. The
    // dialog is modal and tied to the indicator's parent component.
    int i = JOptionPane.showOptionDialog(pi.getParentComponent(), sp,
                                         "Введите причину отказа", -1, -1,
                                         null, buttons, buttons[0]);
    // The text is read whatever button was used; only the check below decides whether it is kept.
    String msg = txt.getText();

    return i == JOptionPane.OK_OPTION ? msg : "";
  }

  // Получение имени пакета.
  public String getPacketName(int docId) throws Exception {
    // Stays "" when the document has no matching packet row.
    String fileName = "";

    // The system connection is locked for the query and released in the outer finally, even when
    // the query fails.
    DBMS db = DBMS.getSystemDBMS();
    db.lockConnection();
    try {
      // The subquery finds the packet ID stored on the document; the document ID is concatenated
      // into the SQL text.
      PreparedStatement stmt = db.prepareStatement(
          "SELECT FileName FROM ReceivePacket WHERE ID = " +
          "(SELECT ReceivePacket From Doc WHERE ID = " + docId + ")");
      try {
        ResultSet rs = stmt.executeQuery();
        try {
          // Only the first row is read.
          if (rs.next()) {
            fileName = rs.getString(1);
          }
        } finally {
          rs.close();
        }
      } finally {
        stmt.close();
      }
    } finally {
      db.releaseConnection();
    }

    return fileName;
  }
}
