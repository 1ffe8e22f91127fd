/*
 * Creates dependent documents from the current one by following "newdoc" rule elements, then
 * points their destinations back at the source organisation. Rules come from the script file
 * loaded in init or, failing that, from the rule instructions for the document's type, which are
 * fetched on first use. For each selected element a CreatorNewDoc builds the document. Documents
 * that end up with a non-zero DBID are registered in the cache and given destinations, and each
 * failure adds a line to a single message. The source document's links are refreshed, and any
 * collected message is thrown as ECheckFailed after every element has been tried.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.ext.stdproc.CreatorNewDoc;
import com.priretec.courier.ext.stdproc.RuleXML;
import com.priretec.courier.ext.tools.Util;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.util.xml.DOMTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;

public class CreateDependentDoc extends DocProcess implements IRuleProcess {
	private Log					logger = Log.getLogger(getClass().getName());
	private Element		 		xRootNode = null;
	/**
	 * Becomes true once xRootNode is set, either from the script or from getRuleNode; after that
	 * the same rules are reused for later documents, even ones of another type.
	 */
	private boolean				initialize = false;

	public CreateDependentDoc(){}

	@Override
	public void init(RouteScript script) throws Exception {
		if(script.isFileExists()){
			xRootNode = DOMTools.createDocument(false, script.getFile()).getDocumentElement();
			initialize = true;
		}
	}
	
	@Override
	public boolean execute(Doc doc) throws Exception {
		// A null name lets every named element match.
		return createNewDoc(doc, null);
	}
	
	/**
	 * Создание нового подчиненного документа.
	 */
	public boolean createNewDoc(Doc doc, String name)throws Exception{
		if(!initialize){
			xRootNode = getRuleNode(doc);
			initialize = true;
		}
		if(xRootNode==null){
			throw new Exception("Нет правил создания подчиненного документа."); 
		}
		Document	xDocument = xRootNode.getOwnerDocument();
		NodeList	xList = xRootNode.getElementsByTagName("newdoc");
		CreatorNewDoc creator = new CreatorNewDoc();
		StringBuffer msg = new StringBuffer();
		logger.info("CreateDependentDoc.createNewDoc for doc("+doc.getDBID()+" type:"+doc.getType().getSystemName());
		for (int i = 0, len=xList.getLength(); i < len; i++) {
			Element xDoc = (Element)xList.item(i);
			String creatorName = xDoc.getAttribute("name");
			String typeName = xDoc.getAttribute("type");
			String clearDefaultDestinationType = xDoc.getAttribute("clearDefaultDestinations");
			// With a null name every element matches by name; otherwise only elements whose name
			// attribute equals it.
			boolean isName = name==null || creatorName.equals(name);
			// An element with a type and no name is always built from that type, whatever the name
			// argument is. For example, type="X" with an empty name still creates an X document
			// when name is "A".
			boolean isType = typeName.length()>0 && creatorName.length()==0;
			// Only "false", ignoring case, keeps the default destinations; an absent attribute
			// means they are replaced.
			boolean clearDefaultDestination = !"false".equalsIgnoreCase(clearDefaultDestinationType);
			Doc dependent;
			if(isType){
				DocType type = DocType.getType(typeName);
				dependent = creator.createNewDoc(type, doc, xDoc);
			}else if(isName){
				String fileName = xDoc.getAttribute("file");
				// Without a file attribute the creator reads its rules from the same XML document
				// as this element; otherwise it reads them from the named file.
				if(fileName.length()==0){
					dependent = creator.createNewDoc(creatorName, doc, xDocument);
				}
				else{
					dependent = creator.createNewDoc(creatorName,doc, fileName);
				}
			}
			else{
				continue;
			}
			logger.info("CreateDependentDoc show new document");
			Util.showDoc(getRule().getActionAccess(), dependent, false);

			// A null document or a DBID of 0 counts as not created and adds a line to msg instead.
			if(dependent!=null && dependent.getDBID()!=0){
				DocumentFactory.getInstance().registerDocumentInCache(dependent);
				setupDestination(dependent, doc, clearDefaultDestination);
			}else{
				if(msg.length()>0){
					msg.append('\n');
				}
				msg.append("Не был создан документ ");
				if(isType){
					// The type's display form is used when it can be obtained; any exception falls
					// back to the raw type name.
					try{
						msg.append(DocType.getTypeForSystem(typeName).toString());
					}catch(Exception e){
						msg.append(typeName);
					}
				}else{
					msg.append("по правилу \"" + creatorName + '"');
				}
			}
		}
		// The refresh runs before the error is thrown, so links for the documents that were
		// created are refreshed even when others failed.
		EngineDoc	engine = new EngineDoc(doc);
		engine.refreshLink();
		if(msg.length()>0){
			throw new ECheckFailed(msg.toString());
		}
		return true;
	}	
		
	/**
	 * Fetches the instructions for the current rule and document type and throws when there are
	 * none, so createNewDoc stops before creating anything.
	 */
	private Element getRuleNode(Doc doc)throws Exception{
		RuleXML				param = new RuleXML();
		Element				xRootNode = param.getInstructions(getRule(), doc.getType());
		if(xRootNode==null){
			throw new Exception("Нет правил создания подчиненного документа для текущей операции."); 
		}
		return xRootNode;
	}
	/**
	 * Задание выходных маршрутов созданного документа.
	 */
	private void setupDestination(Doc destDoc, Doc srcDoc, boolean clearDefaultDestination)throws Exception{
		logger.info("CreateDependentDoc setting destination");
		Org		srcOrg = srcDoc.getOrg();
		Org		destOrg = destDoc.getOrg();
		if(srcOrg.equals(destOrg)){
			return;
		}
		ExternalOrg		org = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(srcOrg.getSystemName());
		DocDestination	dest = new DocDestination(org);
		// Clearing replaces all destinations with just the source organisation. Otherwise that
		// destination is appended only if no existing one targets the same organisation, and
		// setDestinations is called only in that case.
		if(clearDefaultDestination){
			List<DocDestination>	list = new ArrayList<DocDestination>();
			list.add(dest);
			destDoc.setDestinations(list);
		}else{
			boolean				present = false;
			List<DocDestination>	list = destDoc.getDestinations();
			for (Iterator<DocDestination> it = list.iterator(); it.hasNext() && !present;) {
				DocDestination tmp = it.next();
				present = tmp.getTargetOrg().equals(org); 
			}
			if(!present){
				list.add(dest);
				logger.info("CreateDependentDoc change destination");
				destDoc.setDestinations(list);
			}
		}
	}


}
