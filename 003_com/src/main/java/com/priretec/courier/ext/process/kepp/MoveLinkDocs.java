/*
 * Moves the documents linked to the given document into a configured folder, or creates a new
 * linked document when none qualify. Each call re-reads the section of Config/movelinkdocs.xml for
 * the document's type, so the fields always hold the last call's settings. After the configured
 * conditions pass, the target folder is resolved and a date field is checked against today. The
 * linked documents are then filtered by folder type and state. If any remain, the folder's enter
 * handler runs on each before they are moved; otherwise fillers build a new document of the
 * configured type.
 */
package com.priretec.courier.ext.process.kepp;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EFolderNotFound;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.Util;
import com.priretec.courier.ext.tools.filler.FillerContent;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.process.EmptyProcess;
import com.priretec.ui.MsgBox;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MoveLinkDocs extends DocProcess  {
  
  /**
   * An empty value after init means the config has no section for this type, and execute then
   * refuses to run.
   */
  private String typeLinkName = "";
  private String moveFolderName = "";

  /**
   * A comma-separated list of state names, resolved by parseState.
   */
  private String statusNames = "";
  /**
   * Rebuilt from the section's "fill" elements on every init.
   */
  private List<FillerContent> fillers = new ArrayList<FillerContent>(1);
  private CheckConditions checker = new CheckConditions();

  public MoveLinkDocs() {
    
    
  }

  /**
   * Only the first element named after the lowercased type is read. If there is none, the link
   * type is cleared and nothing else is read. Absent attributes read as "". Fillers are replaced
   * on each call.
   */
  void init(File file, String type) throws Exception {

    Document xdoc = DOMTools.createDocument(false, file);
    Element xnode = xdoc.getDocumentElement(); 
    NodeList nlist = xnode.getElementsByTagName(type.toLowerCase());
    Element el = (Element)nlist.item(0);
    fillers.clear();
    if (el == null) {
      typeLinkName = "";
      return;
    }
    typeLinkName = el.getAttribute("linktype");
    moveFolderName = el.getAttribute("movefolder");
    statusNames = el.getAttribute("status");
    createDocType = el.getAttribute("createdoctype");
    createLinkType = el.getAttribute("createlinktype");
    date_field = el.getAttribute("date_field");
    // The checker reads its conditions from the same element.
    checker.init(el);
    
    NodeList nl = el.getElementsByTagName("fill");
    for (int i=0; i<nl.getLength();i++){
      FillerContent filler = new FillerContent();
      filler.init((Element)nl.item(i));
      fillers.add(filler);
    }
    
    
  }
  

  @Override
  public boolean execute(final Doc doc) throws Exception {
  	
    init(new File("Config/movelinkdocs.xml"), doc.getType().getSystemName());
    
    if (typeLinkName.equals("")) {
      throw new ECheckFailed("Для данного типа документа отсутствует описание действий!!! ");
    }
    
    checker.setDocContent(doc.getContent());
    
    // Failing conditions is not an error: the call returns true without moving or creating
    // anything.
    if (!checker.isGood()) {
    	return true;
    }
      // The folder is looked up by name under the root folder of the organization that owns the
      // document's current folder.
      Folder folder = doc.getFolder().getOrgOwned().getRootFolder().getSubFolder(moveFolderName);
      if ( folder == null ) { 
      	throw new EFolderNotFound("Не найдена папка: " + moveFolderName);
      }
      SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
      // The field must parse as dd.MM.yyyy, or parse throws. The parsed date is midnight of that
      // day, so a field holding today's date is not after the current moment and passes.
      String dt = doc.getContent().getField(date_field).getValue();
      Date dd = format.parse(dt);
      Date currdate = new Date();
      if (dd.after(currdate)) {
      	throw new ECheckFailed("Дата вскрытия еще не наступила");
      }
      EngineDoc engine = new EngineDoc(doc);
      engine.refreshLink();
      List<Doc> docList = engine.getLinkDocs(Session.getCoreManager().getLinkManager().getLinkType(typeLinkName));
      // Filtering removes entries from docList in place, so the empty check below sees only
      // qualifying documents.
      filterListDocs(docList);
      if  (docList.isEmpty()) {
      	createNewDocument(folder, doc);
      } else {
      	moveListDocs(folder, docList);
      }
	return true;
  }

  /**
   * A document is kept only when its folder type is not "Trash" and its state is in the configured
   * list. An empty status list therefore removes every document, which leads to a new document
   * being created.
   */
  private void filterListDocs(List<Doc> docList) throws Exception {
  	final List<DocState> states = parseState();
    for (Iterator<Doc> it = docList.iterator(); it.hasNext(); ) {
      Doc linkdoc =  it.next();
      if (!linkdoc.getFolder().getType().getSystemName().equals("Trash") && 
      		states.contains(linkdoc.getState())) {
      } else {
      	it.remove();
      }
    }
  }


  private void moveListDocs(Folder folder, List<Doc> docList) throws Exception {
  	// Every enter handler runs before any document is moved, so if one throws, none are moved.
  	checkBeforeMoveListDocs(folder, docList);
    for (Doc doc : docList) { 
      doc.setFolder(folder);
    }
  }
  
  private void checkBeforeMoveListDocs(Folder folder, List<Doc> docList) throws Exception {
  	DocProcess enter = getHandler(folder.getType().getEnterHandlerName());
  	for (Doc doc : docList) {
  		enter.execute(doc);
  	}
  }
  @SuppressWarnings("unchecked")
  private DocProcess getHandler(String className) throws Exception {
  	if(className!=null && className.length() != 0) {
  		Class<? extends DocProcess> cls = (Class<DocProcess>) Class.forName(className);
  		return cls.newInstance();
  	} 
  	return new EmptyProcess();
  }
    
  
  /**
   * Each token is trimmed and compared by exact name with every known state, and names with no
   * match are skipped. If the state lookup throws, an error box is shown and the states matched so
   * far are returned.
   */
  private List<DocState> parseState() {
   List<DocState> stateList = new ArrayList<DocState>();
   StringTokenizer st = new StringTokenizer(statusNames,",");
   try { 
     List<DocState> states = Session.getCoreManager().getStateManager().getDocStateList();
     while (st.hasMoreTokens()){
       String name = st.nextToken().trim();
       for (DocState docState : states) { 
         if (docState.getName().equals(name)){
           stateList.add(docState);
         }
       }    
     }
   } catch (Exception ex) {
     MsgBox.showErrorMessage("Ошибка определения статуса документа по названию.",ex);
   }
   return stateList;
  }
  
  /**
   * Создаем новый документ  через xml с помощью Filler.
   * Для каждого поля заполнения в файле должен быть прописан свой Filler 
   */
  private void createNewDocument(Folder folder, Doc doc) throws Exception{
   
    // Fillers run in config order, each copying from the source content into the new document's
    // content.
    Doc newDoc = DocumentFactory.getInstance().createDocument(createDocType, true);
    for (FillerContent filler : fillers) {
      filler.setSource(doc.getContent());
      filler.setDocument(newDoc.getContent()); 
      filler.fill();
    }
    addLink(newDoc, doc);
    // The default organization is used only when no filler set one.
    if (newDoc.getOrg() == null) {
    	newDoc.setOrg(Util.getDefaultOrg());
    }
    DocumentFactory.getInstance().saveDocument(newDoc, false);
    newDoc.setFolder(folder);

    // A destination is added only when the source document's organization is an ExternalOrg.
    if (doc.getOrg() instanceof ExternalOrg) {
    	List<DocDestination> dest = new ArrayList<DocDestination>();
    	dest.add(new DocDestination((ExternalOrg)doc.getOrg()));
    	newDoc.setDestinations(dest);
    }
    

  }
  
  private void addLink (Doc invoice, Doc doc) throws Exception { 
    // The link points from the new document back to the source document, with the configured link
    // type and an empty comment.
    invoice.getContent().getLinks().addLink(new Link( invoice, doc, createLinkType, ""));
  }
  
  private String createDocType = "";
  private String createLinkType = "";
  private String date_field = "";

}
