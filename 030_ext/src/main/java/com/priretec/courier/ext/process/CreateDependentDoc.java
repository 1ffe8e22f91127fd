/*
 * Creates dependent documents from the newdoc elements of the rule node found for the source
 * document, each either by document type or by named creator rule, optionally read from a separate
 * file. Each document created successfully is registered in the DocumentFactory cache. When its
 * organization differs from the source's, it also gets the source organization as a destination.
 * Failures do not stop the loop; they are collected into one message and thrown as ECheckFailed
 * after the source document's links are refreshed, so documents created earlier stay created.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.ext.tools.CreatorNewDoc;
import com.priretec.courier.ext.tools.RuleXML;
import com.priretec.courier.ext.tools.Util;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocProcess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <center><b>Процесс {@link #execute(Doc) создания подчинённого документа}.</b></center>
 * Правила:
 * <pre><code style="color:DarkBlue">
 *   &lt;instructions&gt;
 *      &lt;newdoc type=&lt;i&gt;{type}&lt;/i&gt; [clearDefaultDestinations=&quot;[<b>true</b>|false]&quot;]&gt;
 *      &lt;i&gt;шаблон&lt;/i&gt;
 *  &lt;/newdoc&gt;
 *  &lt;newdoc [name=&quot;<i>name_rule</i>&quot;] [file=&quot;<i>name_file</i>&quot;]&gt;
 *      &lt;i&gt;шаблон&lt;/i&gt;
 *  &lt;/newdoc&gt;
 *  ...
 *   &lt;/instructions&gt;
 * </code></pre>
 * 
 * Содержимое шаблонов в правилах определяется возможностями класса {@link CreatorNewDoc}. 
 */
public class CreateDependentDoc extends DocProcess {

	@Override
	public boolean execute(Doc doc) throws Exception {
		return createNewDoc(doc, null);
	}

    /**
     * Создание дочернего документа для текущего процесса.
     * При указании name создаётся документ по имени правила.
     * Если name=null производится создание по всем правилам.
     * 
     * @param doc собственно документ {@link Doc}
     * @param name имя правила или null - определяет способ работы метода
     * @return true при успехе
     */
    public boolean createNewDoc(Doc doc, String name) throws Exception {
        Element xRootNode = getRuleNode(doc);
        Document xDocument = xRootNode.getOwnerDocument();
        NodeList xList = xRootNode.getElementsByTagName("newdoc");
        int len = xList.getLength();
        CreatorNewDoc creator = new CreatorNewDoc();
        StringBuffer msg = new StringBuffer();
        for (int i=0; i<len; i++) {
        	Element xDoc = (Element)xList.item(i);
        	String creatorName = xDoc.getAttribute("name");
        	String typeName = xDoc.getAttribute("type");
        	
        	String clearDefaultDestinationType = 
        		xDoc.getAttribute("clearDefaultDestinations");
        	
        	// With name null every element qualifies; otherwise only elements whose name attribute
        	// equals it.
        	boolean isName = (name == null) || creatorName.equals(name); 
        	// Type-based elements have a type and no name. They are created on every call, even
        	// when a specific name is requested, because isType is tested before isName.
        	boolean isType = (typeName.length() > 0) && (creatorName.length() == 0);
        	
        	// Only an explicit false, in any case, keeps the default destinations; an absent
        	// attribute reads as empty and clears them.
        	boolean clearDefaultDestination = !"false".equalsIgnoreCase(clearDefaultDestinationType);
        	
            Doc filing = null;
            if (isType) {
            	DocType type = DocType.getType(typeName); 
            	filing = creator.createNewDoc(type, doc, xDoc);
            }
            else if (isName) {
	            String fileName = xDoc.getAttribute("file");
	            // Without a file attribute, the XML document owning the rule node is passed to the
	            // creator instead of a file name.
	            if (fileName.length() == 0) {
	            	filing = creator.createNewDoc(creatorName, doc, xDocument);
	            }
	            else {
	            	filing = creator.createNewDoc(creatorName, doc, fileName);
	            }
            }
            else {
            	continue;
            }
            Util.showDoc(getRule().getActionAccess(), filing, false);
            // A null result or a DBID of 0 counts as not created, and each such failure adds one
            // line to the message.
            if ((filing == null) || (filing.getDBID() == 0)) {
            	if (msg.length() > 0) {
            		msg.append('\n');
            	}
            	msg.append("Не был создан документ ");
            	if (isType) {
            		try {
            			// The type's display form is used when it can be resolved; otherwise the
            			// raw type attribute is used.
            			msg.append(DocType.getTypeForSystem(typeName).toString());
            		} 
            		catch(Exception e) {
            			msg.append(typeName);
            		}
            	}
            	else {
            		msg.append("по правилу \"" + creatorName + '"');
            	}
            }
            else {
            	// Добавляем созданный документ в кеш менеджера документов
            	DocumentFactory.getInstance().registerDocumentInCache(filing);
            	
            	// Разворачиваем получателей нового документа
            	setupDestination(filing, doc, clearDefaultDestination);
            }
        }
        
        EngineDoc engine = new EngineDoc(doc);
        // Runs before the collected failures are thrown, so it happens even when some documents
        // were not created.
        engine.refreshLink();
        if (msg.length() > 0) {
        	throw new ECheckFailed(msg.toString());
        }
        return true;
    }
    
    private Element getRuleNode(Doc doc) throws Exception {
        RuleXML param = new RuleXML();
        return param.getRuleNode(getRule(), doc);
    }
        
    private void setupDestination(Doc destDoc, Doc srcDoc, boolean clearDefaultDestination) 
    throws Exception {
    	Org srcOrg = srcDoc.getOrg();
    	Org destOrg = destDoc.getOrg();
    	if (srcOrg.equals(destOrg)) {
    		return;
    	}
    	// The destination is the external org registered under the source organization's system
    	// name.
    	ExternalOrg org = Session.getCoreManager().getOrgManager()
    		.getExternalOrgBySystemName(srcOrg.getSystemName());
    	DocDestination dest = new DocDestination(org);
    	// Example: with defaults [A, B] and source org C, clearing gives [C]; keeping gives [A, B,
    	// C], or leaves the list unchanged when C is already among the targets.
    	if (clearDefaultDestination) {
	    	List<DocDestination> list = new ArrayList<DocDestination>();
    		list.add(dest);
	    	destDoc.setDestinations(list);
    	} else {
    		boolean present = false;
	    	List<DocDestination> list = destDoc.getDestinations();
	    	for (Iterator<DocDestination> it = list.iterator(); it.hasNext() && !present;) {
	    		DocDestination tmp = it.next();
	    		present = tmp.getTargetOrg().equals(org);
	    	}
	    	if (!present) {
	    		list.add(dest);
	    		destDoc.setDestinations(list);
	    	}
    	}
    }
}
