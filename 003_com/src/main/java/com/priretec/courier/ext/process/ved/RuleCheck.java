/*
 * Runs a configurable list of document checks and reports all their failures together. The list
 * comes from the rule's script file when init finds one; otherwise it is rebuilt on every execute
 * from the rule's XML node for the document. gatherChecks walks check and checkgroup elements and
 * creates each named check class by reflection. invokeChecks runs every check and gathers the
 * ECheckFailed messages into one exception thrown at the end.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.checkdoc.ICheckDocument;
import com.priretec.courier.ext.stdproc.RuleXML;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.util.xml.DOMTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Набор проверок документа
 * Проверки задаются в файле сценария или в XML правила.
 */


public class RuleCheck extends DocProcess implements IRuleProcess {
    private static String TAG_GROUP = "checkgroup"; //$NON-NLS-1$
    private static String TAG_CHECK = "check"; //$NON-NLS-1$
    private static String ATTR_PACKEGE = "package"; //$NON-NLS-1$
    private static String ATTR_PROC = "proc"; //$NON-NLS-1$
    private List<AbstractCheckProc> listChecks;
    /**
     * Set once a script file has been loaded; the list is then built only in init and reused for
     * every document.
     */
    private boolean initialize;

    private DocContent dc;
    private Doc doc;

    public RuleCheck () {
        listChecks = new ArrayList<AbstractCheckProc>();
        initialize = false;
    }

    public void init(RouteScript script) throws Exception {
        if (script.isFileExists()) {
            this.initialize = true;
            Document xDoc = DOMTools.createDocument(false, script.getFile());
            // Starting at the document node's children means the first level seen is the root
            // element, and only checkgroup elements are descended into, so the file's root must be
            // a checkgroup or a check for anything to be collected.
            gatherChecks(xDoc.getChildNodes(), new Stack<String>());
        }
    }

    @Override
    public boolean execute (Doc doc) throws Exception {
        if (!initialize) {
            RuleXML param = new RuleXML();
            Element xRoot = param.getRuleNode(getRule(), doc);
            // The list is a field reused across calls, so without clearing it the checks from
            // earlier documents would accumulate.
            listChecks.clear();
            gatherChecks(xRoot.getChildNodes(), new Stack<String>());
        }
        this.doc = doc;
        this.dc = doc.getContent();
        invokeChecks();
        return true;
    }

    private void gatherChecks(NodeList xChilds, Stack<String> groupStack) throws Exception {
        int length = xChilds.getLength();
        for (int i = 0; i < length; i++) {
            Node xNode = xChilds.item(i);
            if (xNode.getNodeType() == Node.ELEMENT_NODE) {
                Element xChild = (Element) xNode;
                String name = xChild.getNodeName();
                // Tag names match regardless of letter case; any other element is skipped together
                // with its subtree.
                if (name.equalsIgnoreCase(TAG_CHECK)) {
                    this.listChecks.add(getCheck(xChild, groupStack));
                }
                else if (name.equalsIgnoreCase(TAG_GROUP)) {
                    // The group's package is pushed for its nested checks and popped afterwards,
                    // so the innermost group's package wins.
                    groupStack.push(((Element) xNode).getAttribute(ATTR_PACKEGE));
                    gatherChecks(xChild.getChildNodes(), groupStack);
                    groupStack.pop();
                }
            }
        }
    }

    private AbstractCheckProc getCheck(Element xCheck, Stack<String> groupStack) throws Exception {
        String nameClass = xCheck.getAttribute(ATTR_PROC);
        String namePackage = xCheck.getAttribute(ATTR_PACKEGE);
        // For example, proc="DateCheck" with no own package inside checkgroup package="a.b"
        // resolves to "a.b.DateCheck", while a proc containing a dot is used unchanged. With no
        // package anywhere, the prefix is empty and the name becomes ".DateCheck".
        if ((namePackage == null || namePackage.length() == 0) && !groupStack.isEmpty()) {
            namePackage = groupStack.peek();
        }
        if (nameClass.indexOf('.') < 0) {
            nameClass = namePackage + '.' + nameClass;
        }
        // The class needs a public no-argument constructor and then receives its own element
        // through init.
        AbstractCheckProc check = (AbstractCheckProc) Class.forName(nameClass).newInstance();
        check.init(xCheck);
        return check;
    }

    private void invokeChecks() throws Exception {
        StringBuffer msg = new StringBuffer();
        // Every check runs even after earlier failures. Checks implementing ICheckDocument get the
        // Doc, and the others get its DocContent.
        for (AbstractCheckProc check : this.listChecks) {
            try {
                if (check instanceof ICheckDocument) {
                    ((ICheckDocument) check).checkDoc(this.doc);
                }
                else {
                    check.checkDoc(this.dc);
                }
            }
            catch (ECheckFailed exc) {
                if (msg.length() > 0) {
                    msg.append('\n');
                }
                msg.append(exc.getMessage());
            }
        }
        if (msg.length() > 0) {
            // The messages are joined by newlines in the order of the check list.
            throw new ECheckFailed (msg.toString());
        }
    }
}
