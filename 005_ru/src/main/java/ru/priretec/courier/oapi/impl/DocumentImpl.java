/*
 * Adapts a core Courier Doc to the oapi Document interface, pairing it with the Repository that
 * owns it. Operations go straight to the wrapped Doc or to managers reached through Session: the
 * sign manager and DocSigner handle signatures, the state manager handles status, and
 * DocumentFactory handles deleting and saving. Content objects are built fresh on every request
 * from the Doc's current data. Core exceptions are rethrown as InternalErrorException, and
 * equality and hashing follow the wrapped Doc only.
 */
package ru.priretec.courier.oapi.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.DocSigner;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.ui.MsgBox;
import com.priretec.util.EDBException;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.priretec.courier.oapi.Content;
import ru.priretec.courier.oapi.Document;
import ru.priretec.courier.oapi.DocumentType;
import ru.priretec.courier.oapi.Repository;
import ru.priretec.courier.oapi.Signature;
import ru.priretec.courier.oapi.impl.content.AttachmentContentImpl;
import ru.priretec.courier.oapi.impl.content.AttributeContentImpl;
import ru.priretec.courier.oapi.impl.content.DocumentContentImpl;
import ru.priretec.courier.oapi.impl.content.FieldContentImpl;
import ru.priretec.courier.oapi.impl.content.LinkContentImpl;
import ru.priretec.courier.oapi.impl.content.TableContentImpl;

/**
 * Реализация документа oapi поверх документа Courier.
 */
public class DocumentImpl implements Document, IPasswordRecovery {
	
	  /**
	   * The wrapped core document; equals and hashCode both delegate to it, so two wrappers over
	   * equal Docs are equal.
	   */
	  private Doc doc;
	  
	  /**
	   * The owning repository; getSignLevels casts it to RepOrgImpl, so sign-level checks require
	   * an instance of that class.
	   */
	  private Repository rep;

	  /**
	   * Создает экземпляр класса DocumentImpl из указанного документа. 
	   */
	  public DocumentImpl(Repository rep, Doc doc) {
		  this.doc = doc;
		  this.rep = rep;
	  }
	  /**
	   * Возвращает тип документа.
	   */
	  @Override
	  public DocumentType getType() {
		  // A new DocumentTypeImpl is built on each call; it still equals earlier ones, because
		  // DocumentTypeImpl.equals compares the wrapped DocType.
		  return new DocumentTypeImpl(doc.getType());
	  }
	  /**
	   * Возвращает репозиторий, содержащий документ.
	   */
	  @Override
	  public Repository getRepository() {
		  return rep;
	  }
	  /**
	   * Возвращает подписи, которыми подписан документ.
	   */
	  @Override
	  public List<Signature> getSignatures()
	  	throws InternalErrorException {
		    List<Signature> signatures = new ArrayList<Signature>();
		    List<Sign> signs = null;
			try {
				signs = Session.getCoreManager().getSignManager().getSignList(doc);
			} catch (SQLException e) {
				throw new InternalErrorException("Can't get signs from document.");
			}
		    // One SignatureImpl is produced per stored Sign, in the sign manager's order, so two
		    // signs made with the same key give two entries.
		    for (int i = 0; i < signs.size(); ++i) {
		    	Sign s = signs.get(i);
		    	signatures.add(new SignatureImpl(s.getSignKey()));
		    }
		    return signatures;
	  }
	  /**
	   * Подписывает документ указанной подписью.
	   */
	  @Override
	  public void addSignature(Signature sig)
	  	throws InternalErrorException {
		  // The cast requires a SignatureImpl; any other Signature implementation fails with
		  // ClassCastException here, before the try block, so that failure is not wrapped in
		  // InternalErrorException.
		  SignKey sk = ((SignatureImpl)sig).getWrappedSignature();
		  DocSigner ds;
		  try {
		  		// The signer receives this object, which implements IPasswordRecovery. Any failure
		  		// while creating the signer or signing is wrapped, and the original exception is
		  		// kept as the cause.
		  		ds = new DocSigner(sk, this);
				ds.addSignToDoc(doc);
			} catch (Exception e) {
				throw (InternalErrorException) new InternalErrorException(
						"Can't sign this document").initCause(e);
			}
	  }
	  /**
	   * Удаляет все подписи из документа.
	   */
	  @Override
	  public void removeAllSignatures()
	  	throws InternalErrorException {
		  try {
			// Empties in place the sign collection held by the document's content.
			doc.getContent().getSigns().clear();
		  } catch (SQLException e) {
			throw new InternalErrorException(
					"An internal error occured while removing signs from document.");
		  }
	  }
	  /**
	   * Возвращает имя текущего статуса документа. Например,
	   * "Закрыт".
	   */
	  @Override
	  public String getStatusName() {
	      return doc.getState().getName();
	  }
	  /**
	   * Возвращает причину установки текущего статуса.
	   */ 
	  @Override
	  public String getStatusReason() {
	      return doc.getStateReason();
	  }
	  /**
	   * Устанавливает новый статус и причину его установки.
	   */
	  @Override
	  public void changeStatus(String statusName, String reason)
	  	throws InternalErrorException {
		  List<DocState> states = null;
		  try {
			states = Session.getCoreManager().getStateManager().getDocStateList();
		  } catch (EDBException e) {
			throw new InternalErrorException("Couldn't get document states list from class DocState.");
		  }
		  // Status names are matched exactly, and the first state in the manager's list with that
		  // name is applied. If no state has that name, the method returns without error and the
		  // status stays as it was.
		  for (int i = 0; i < states.size(); ++i) {
			  DocState ds = states.get(i);
			  if (ds.getName().equals(statusName)) {
				  try {
					doc.setState(ds, reason);
					return;
				  } catch (SQLException e) {
					throw new InternalErrorException("Couldn't set a new state to the document.");
				  }
			  }
		  }
	  }
	  /**
	   * Используется для доступа к содержимому документа.
	   * 
	   * Возвращает сопоставленные типам содержимого документа
	   * экземпляры класса Content.
	   */
	  @Override
	  public List<Content<?>> getContents()
	  	throws InternalErrorException {
		  // The list always holds these five entries in this fixed order. Link content is not
		  // included here; it is reached only through findContentByType("LinkContent").
		  List<Content<?>> contents = new ArrayList<Content<?>>();
		  contents.add(getDocumentContent());
		  contents.add(getTableContent());
		  contents.add(getFieldContent());
		  contents.add(getAttributeContent());
		  contents.add(getAttachmentContent());
		  return contents;
	  }
	  
	  /**
	   * Document, table and attribute contents are returned empty: nothing from the Doc is copied
	   * into them.
	   */
	  private Content<String> getDocumentContent() {
		  return new DocumentContentImpl();
	  }
	  
	  private Content<String> getTableContent() {
		  return new TableContentImpl();
	  }
	  
	  private Content<String> getFieldContent() {
		  // Each field's name and value are copied into new String objects, so the returned
		  // content is a snapshot. Editing it changes the Doc only when it is passed back through
		  // setContent as FieldContent.
		  Content<String> content = new FieldContentImpl();
		  DocContent dcont = doc.getContent();
		  Iterator<DocField> i = dcont.getFields().iterator();
		  while (i.hasNext()) {
			  DocField field = i.next();
			  content.addElementValue(new String(field.getName()),
					  		new String(field.getValue()));
		  }
		  return content;
	  }
	  
	  private Content<String> getAttributeContent() {
		  return new AttributeContentImpl();
	  }
	  
	  private Content<Link> getLinkContent() {
		  Content<Link> content = new LinkContentImpl();

		  List<Link> links = doc.getContent().getLinkList();
		  Iterator<Link> it = links.iterator();
		  while (it.hasNext()) {
			  Link link = it.next();
			  // Each link is keyed by its database id as text; for example, a link with DBID 42 is
			  // stored under "42".
			  String name = new Integer(link.getDBID()).toString();
			  content.addElementValue(name, link);
		  }

		  return content;
	  }
	  
	  private Content<File> getAttachmentContent()
	  	throws InternalErrorException {
		  Content<File> content = new AttachmentContentImpl();
		  
		  // The flag makes the warning dialog appear once, before the first attachment is
		  // processed, and not at all when there are no attachments.
		  boolean first = true;
		  Iterator<DocAttach> it = doc.getContent().getAttaches().iterator();
		  while (it.hasNext()) {
			  if (first) {
				  first = false;
				  MsgBox.showErrorMessage("Внимание! Идет копирование " +
				  		"вложений на вашу машину.");
			  }
			  DocAttach att = it.next();
			  
			  AttachData data = att.getData();
			  
			  String fileName = null;
			  try {
				// The stored FileName parameter becomes the element name; any failure reading it
				// aborts the whole content with InternalErrorException.
				fileName = data.getTextParam("FileName");
			  } catch (Exception e1) {
				throw new InternalErrorException("Couldn't get an original attached file name.");
			  }
			  
			  // Файл вложения не распаковывается, в содержимое попадает только имя
			  File afile = null;
			  
			  content.addElementValue(fileName, afile);
		  }
		  
		  return content;
		  
	  }
	  
	  /**
	   * Возвращает истину, если файл документа содержит цифровые 
	   * подписи всех вариантов подписи с указанным именем. В противном
	   * случае возвращается ложь.
	   */
	  @Override
	  public boolean isSignedBy(String setName) 
	  	throws UnknownSignatureVariantName,
	  		   InternalErrorException {
		  // Gathers the sign-level names held by the keys that signed this document, then asks the
		  // document type whether they cover every level of the named sign variant. An unknown
		  // variant name raises UnknownSignatureVariantName from the type.
		  return getType().isFullSignatureSet(setName, getSignLevels());
	  }
	  /**
	   * Удаляет документ из репозитория, которому он принадлежит. 
	   * <p>
	   * Удаление документа реально удаляет его из базы данных Courier.
	   * <p>  
	   * После того, как вызывается метод remove() экземпляр документа
	   * становится нерабочим поскольку уже не связан ни с каким
	   * существующим документом. Однако ошибки отслеживаться и 
	   * вызываться не будет.
	   */
	  @Override
	  public void remove()
	  	throws InternalErrorException {
		  try {
			// Any exception, checked or not, is reported as InternalErrorException, and the cause
			// is dropped.
			DocumentFactory.getInstance().deleteDocument(doc, false);
		  } catch (Exception e) {
			throw new InternalErrorException("An internal error occured while removing a document.");
		  }
	  }

	  /**
	   * Works out which levels this document is signed at. The signing keys are first collected
	   * into a set; then each key-level pair of the owning org is kept when its key is in that
	   * set. For example, signs made with keys A and B, against org pairs (A, Boss) and (C,
	   * Clerk), give {Boss}. With no signs or no pairs, the result is empty.
	   */
	  private Set<String> getSignLevels()
	  	throws InternalErrorException {
		  Set<SignKey> keys = new HashSet<SignKey>();
		  Set<String> levels = new HashSet<String>();
		  List<Sign> signs = null;
		  try {
			  signs = Session.getCoreManager().getSignManager().getSignList(doc);
		  } catch (SQLException e) {
			throw new InternalErrorException("Couldn't get signs from document.");
		  }
		  	// A null sign list is treated like an empty one and yields no levels.
		  	if (signs != null) {
		  		Iterator<Sign> i = signs.iterator();
		  		while (i.hasNext()) {
		  			Sign s = i.next();
		  			keys.add(s.getSignKey());
		  		}
		  		LocalOrg org = ((RepOrgImpl)rep).getWrappedLocalOrg();
		  		Collection<SignKeyLevel> signLevels = null;
		  		try {
		  			signLevels = Session.getCoreManager().getSignManager().
		  			getSignKeyLevelListByOrg(org);
		  		} catch (SQLException e) {
		  			throw new InternalErrorException("Couldn't get a SignLevels by LocalOrg = "+org.getSystemName());
		  		}

		  		if (signLevels != null) {
		  			Iterator<SignKeyLevel> levelIt = signLevels.iterator();
		  			while (levelIt.hasNext()) {
		  				SignKeyLevel skl = levelIt.next();
		  				SignKey key = skl.getKey();
		  				SignLevel level = skl.getLevel();
		  				// Matching relies on SignKey equality within the HashSet; a key tied to
		  				// several levels adds each of their names.
		  				if (keys.contains(key)) {
		  					levels.add(level.getName());
		  				}
		  			}
		  		}
		  	}
		  
		  return levels;
	  }
	  
	  /**
	   * Находит элемент содержимого документа данного типа.
	   * 
	   * @param typeName Тип содержимого. Возвращаемый объект 
	   * 				 Content имеет тип возвращаемых данных, 
	   * 				 совпадающий с указанным типом. 	  
	   * @return элемент содержимого документа
	   * @throws InternalErrorException
	   * @throws UnknownContentType
	   */ 
	  @Override
	  public Content<?> findContentByType(String typeName)
	  	throws InternalErrorException,
	    	   UnknownContentType {
		  // Type names are matched exactly and case-sensitively, and each call builds a new
		  // Content. Unlike getContents, this also serves LinkContent.
		  if (typeName.equals("DocumentContent")) {
			  return getDocumentContent();
		  }
		  if (typeName.equals("TableContent")) {
			  return getTableContent();
		  }
		  if (typeName.equals("FieldContent")) {
			  return getFieldContent();
		  }
		  if (typeName.equals("AttributeContent")) {
			  return getAttributeContent();
		  }
		  if (typeName.equals("AttachmentContent")) {
			  return getAttachmentContent();
		  }
		  if (typeName.equals("LinkContent")) {
			  return getLinkContent();
		  }
	      throw new UnknownContentType(typeName);
	  }
	 /**
	  * Записывает изменения документа в базу данных Courier.
	  */
	  @Override
	  public void save()
	  	throws InternalErrorException {
		  try {
			// Any exception, checked or not, is reported as InternalErrorException, and the cause
			// is dropped.
			DocumentFactory.getInstance().saveDocument(doc, false);
		  } catch(Exception failure) {
			  throw new InternalErrorException("An internal error occured while saving a document");
		  }
	  }
	  
	  Doc getWrappedDocument() {
		  return doc;
	  }
	  
	  @Override
	  public boolean equals(Object other) {
		  // Only another DocumentImpl can be equal, and the repository is not compared, so
		  // wrappers over the same Doc held under different repositories are equal.
		  if (!(other instanceof DocumentImpl)) {
			  return false;
		  }
		  else {
			  return doc.equals(((DocumentImpl)other).getWrappedDocument());
		  }
	  }
	  
	  /**
	   * Задает содержимое документа указанного типа.
	   * Реально записывается только содержимое типа FieldContent.
	  */
	  @Override
	  public void setContent(String typeName, Content<?> content)
	  	throws UnknownContentType {
		  // The casts below are unchecked, so the element type of the passed content is not
		  // verified here. Only the found flag decides whether UnknownContentType is thrown.
		  boolean found = false;

		  if (typeName.equals("DocumentContent")) {
			  @SuppressWarnings("unchecked")
			  Content<String> typedContent = (Content<String>)content;
			  setDocumentContent(typedContent);
			  found = true;
		  }
		  if (typeName.equals("TableContent")) {
			  @SuppressWarnings("unchecked")
			  Content<String> typedContent = (Content<String>)content;
			  setTableContent(typedContent);
			  found = true;
		  }
		  if (typeName.equals("FieldContent")) {
			  @SuppressWarnings("unchecked")
			  Content<String> typedContent = (Content<String>)content;
			  setFieldContent(typedContent);
			  found = true;
		  }
		  if (typeName.equals("AttributeContent")) {
			  @SuppressWarnings("unchecked")
			  Content<String> typedContent = (Content<String>)content;
			  setAttributeContent(typedContent);
			  found = true;
		  }
		  if (typeName.equals("AttachmentContent")) {
			  @SuppressWarnings("unchecked")
			  Content<File> typedContent = (Content<File>)content;
			  setAttachmentContent(typedContent);
			  found = true;
		  }
		  if (typeName.equals("LinkContent")) {
			  @SuppressWarnings("unchecked")
			  Content<Link> typedContent = (Content<Link>)content;
			  setLinkContent(typedContent);
			  found = true;
		  }
		  if (!found) {
		      throw new UnknownContentType(typeName);
		  }
		  
	  }
	  
	  private void setDocumentContent(Content<String> content) {
	  }
	  
	  private void setTableContent(Content<String> content) {
	  }
	  
	  private void setFieldContent(Content<String> content) {
          // Each element of the content is put into the document's field content under its own
          // name; fields not named in the content are not touched by this loop.
          DocFieldContent fcont = doc.getContent().getFields();
          List<String> names = content.getElementNames();
          Iterator<String> i = names.iterator();
          while (i.hasNext()) {
        	  String name = i.next();
        	  fcont.putField(new DocField(name, content.elementValue(name)));
          }
	  }
	  
	  private void setAttributeContent(Content<String> content) {
	  }
	  
	  private void setAttachmentContent(Content<File> content) {
		  
	  }
	  
	  private void setLinkContent(Content<Link> content) {
    
	  }
	  
	  
	  /**
	   * Returns the DUMMY_PASSWORD constant instead of asking the user for anything.
	   */
	  public char[] getInitialPassword() {
		  return DUMMY_PASSWORD;
	  }
	  
	  
	  /**
	   * The title is ignored; every request gets the same answer as getInitialPassword.
	   */
	  public char[] getPassword(String fromTitle) {
		  return getInitialPassword();
	  }

	  
	  @Override
	  public int hashCode() {
		  // Consistent with equals, which also compares only the wrapped Doc.
		  return doc.hashCode();
	  }
}
