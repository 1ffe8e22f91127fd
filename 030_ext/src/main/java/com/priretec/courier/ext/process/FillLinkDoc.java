/*
 * Fills documents linked to the current document from its content, guided by linkdoc elements from
 * the route script file or, failing that, from the rule instructions for the document's type and
 * folder. Each linkdoc becomes a Filler that checks a link against its optional link type, its
 * optional feedback direction and its document type. Only then does it fill the linked document,
 * saving it unless it is read-only. Every Filler is tried against every link, so one linked
 * document can be filled by several fillers, in element order.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.courier.ext.tools.RuleXML;
import com.priretec.courier.ext.tools.filler.FillerContent;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.util.xml.DOMTools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;

/**
 * Данный процесс предназначен для заполнения связанных документов.
 */
public class FillLinkDoc extends DocProcess implements IRuleProcess {
    
    private final Log logger = Log.getLogger(getClass().getName());

    private boolean initalized = false;
    private List<Filler> fillers;

    @Override
    public void init(RouteScript script) throws Exception {
        // A null script leaves the process to find its instructions on first execute.
        if (script == null) {
            return;
        }
        if (script.isFileExists()) {
            Document xDoc = DOMTools.createDocument(false, script.getFile());
            init(xDoc.getDocumentElement());
            initalized = true;
        }
    }

    @Override
    public boolean execute(Doc doc) throws Exception {
        // The lazy path does not set initalized, so instructions are looked up and fillers rebuilt
        // for every document.
        if (!initalized) {
        	RuleXML param = new RuleXML();
        	Element xRootNode = param.getInstructions(getRule(), doc.getType(), doc.getFolder());
        	if (xRootNode != null) {
        		init(xRootNode);
        	}
        	else {
        		throw new Exception("Нет правил заполнения связанного документа для текущей операции."); 
        	}
        }
        DocContent dc = doc.getContent();
        List<Link> links = doc.getContent().getLinkList();
        logger.finest("Start fill linked document for doc.ID=" + doc.getDBID());
        if (!links.isEmpty()) {
        	for (Filler  filler : fillers) {
    	        for (Link  link : links) {
    	        	filler.fill(dc, link);
        		}
            }
        }
        logger.finest("Stop fill linked document for doc.ID=" + doc.getDBID());
        return true;
    }

    private void init(Element xNode) throws Exception {
        NodeList xList = xNode.getElementsByTagName("linkdoc");
        int count = xList.getLength();
        fillers = new ArrayList<Filler>();
        for (int i=0; i<count; i++) {
            fillers.add(new Filler((Element)xList.item(i)));
        }
    }
    
    class Filler {
        FillerContent	filler = new FillerContent();
        String	docTypeName;
        LinkType linkType;
        Boolean feedback;
        
        Filler(Element xNode) throws Exception {
            String attr = xNode.getAttribute("type");
            docTypeName = attr;
            attr = xNode.getAttribute("link");
            // An empty link attribute means any link type.
            linkType = ((attr == null) || (attr.length() == 0)) ? null 
                        : Session.getCoreManager().getLinkManager().getLinkType(attr);
            attr = xNode.getAttribute("feedback");
            // Empty feedback means either direction. Otherwise only the text true, in any case,
            // selects feedback links, and any other text, for example yes, selects non-feedback
            // links.
            feedback = ((attr == null) || (attr.length() == 0)) ? null 
                    : new Boolean(attr.equalsIgnoreCase("true"));
            filler.init(xNode);
        }

        void fill(DocContent sourece, Link link) throws Exception {
            if ((linkType != null) && !link.getType().equals(linkType)) {
                return;
            }
            if ((feedback != null) && (feedback.booleanValue() != link.isFeedback())) {
                return;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) {
                return;
            }
            // Type names are compared case-insensitively with the linked document's system type
            // name.
            if (!linkDoc.getType().getSystemName().equalsIgnoreCase(docTypeName)) {
                return;
            }
            filler.setDocument(linkDoc.getContent());
            filler.setSource(sourece);
            filler.fill();
            // Read-only linked documents are still filled in memory but are not saved.
            if (!linkDoc.isReadOnly()) {
                DocumentFactory.getInstance().saveDocument(linkDoc, false);
            }
        }
    }
}
