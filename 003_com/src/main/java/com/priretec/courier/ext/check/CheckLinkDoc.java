/*
 * Checks that a document has, or lacks, links that match configured patterns. init stores the
 * conditions, the "info" child elements that feed the Message, and one LinkInfo per "link" child
 * holding the raw attribute text. checkDoc checks the conditions, then turns that text into link
 * types, document types and flags, scans the document's links for each pattern, and collects the
 * message of every pattern whose outcome is wrong. All failures are thrown together in one
 * ECheckFailed. listInfo and msg are instance state reused across documents, so initParam clears
 * msg on every call.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.Message;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckLinkDoc extends AbstractCheckProc {

    private static String TAG_INFO = "info";
    private static String TAG_LINK = "link";
    private static String ATTR_LINKTYPE = "linkType";
    private static String ATTR_DOCTYPE = "docType";
    private static String ATTR_FEEDBACK = "feedback";
    private static String ATTR_PRESENT = "present";

    private CheckConditions checker = new CheckConditions();
    /**
     * Holds the patterns in the order their link elements appear under the check node.
     */
    private List<LinkInfo> listInfo = new ArrayList<LinkInfo>();

    protected ContentFieldInfo infoFields = new ContentFieldInfo();
    protected Message msg;

    public CheckLinkDoc() {
        super("Проверка связей документа");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        checker.init(xnode);

        NodeList xList = xnode.getChildNodes();
        int count = xList.getLength();
        // Text and other non-element children are skipped. Tag names match case-insensitively, and
        // elements with other names are ignored.
        for (int i = 0; i < count; i++) {
            Node xChild = xList.item(i);
            if (xChild.getNodeType() == Node.ELEMENT_NODE) {
                String name = xChild.getNodeName();
                if (name.equalsIgnoreCase(TAG_INFO)) {
                    infoFields.addField((Element) xChild);
                }                
                if (name.equalsIgnoreCase(TAG_LINK)) {
                    initLinkInfo((Element) xChild);
                }
            }
        }
        // The Message is built only after every info field has been added, so it sees the complete
        // set.
        msg = new Message(infoFields);
    }

    @Override
    public void checkDoc(DocContent dc) throws ECheckFailed {

        checker.setDocContent(dc);
        // If the conditions do not hold, the document passes without any link being checked.
        if (!checker.isGood())
            return;

        try {
            initParam(dc);
        } catch (Exception exc) {
            Msg.logStackTrace(exc);
            String message = exc.getMessage();
            // Some exceptions have no message, and toString still gives at least the exception's
            // class name.
            if (message==null)
                message = exc.toString();
            throw new ECheckFailed("Ошибка инициализации проверки. " + message);
        }

        checkLink(dc);

        // The Message collects failures from all patterns, so the document gets a single exception
        // that lists every failed pattern.
        if (msg.getMessage().length() > 0) {
            throw new ECheckFailed(msg.getMessage().toString());
        }

    }

    /**
     * DOM getAttribute returns an empty string for an absent attribute, and LinkInfo.init treats
     * that as unset. The element's text becomes the failure message.
     */
    private void initLinkInfo(Element xChild) {
        LinkInfo info = new LinkInfo();
        info.setNameLinkType(xChild.getAttribute(ATTR_LINKTYPE));
        info.setNameDocType(xChild.getAttribute(ATTR_DOCTYPE));
        info.setNameFeedback(xChild.getAttribute(ATTR_FEEDBACK));
        info.setNamePresent(xChild.getAttribute(ATTR_PRESENT));
        
        info.setMessage(XMLTools.getNodeText(xChild));
        
        listInfo.add(info);
    }

    /**
     * The names are resolved again for every document rather than once in init, so a lookup
     * failure shows up as a check error.
     */
    private void initParam(DocContent dc) throws Exception {
        infoFields.setDocContent(dc);
        msg.clear();
        for(LinkInfo linkInfo : listInfo) {
            linkInfo.init();
        }
    }

    private void checkLink(DocContent dc) {
        for(LinkInfo info : listInfo) {
            // проверяем наличие или отсутствие связи с удовлетворяющими условиям документами
            boolean present = false;
            Iterator<Link> itLink = dc.getLinks().iterator();
            while(itLink.hasNext()) {
                Link link = itLink.next();
                // This calls the LinkInfo overload equals(Link), not Object.equals. The first
                // matching link is enough.
                if (info.equals(link)) {
                    present = true;
                    break;
                }
            }
            // если проверка наличия дала ошибку, то заносим в набор
            if (present != info.isPresentLink()) {
                // Example: presentLink is true and no link matches, or presentLink is false and
                // some link matches. Either way the pattern's message is added.
                msg.fail(info.getMessage());
            }
        }
    }

    /**
     * One link pattern. A filter left null matches any link, so a pattern with no filters matches
     * every link.
     */
    private class LinkInfo {
        private String nameLinkType;
        private String nameDocType;
        private String nameFeedback;
        private String namePresent;

        private LinkType linkType;
        private DocType docType;
        private Boolean feedback;
        private String message;
        /**
         * By default a matching link is required. The present attribute can turn the rule into
         * "must be absent".
         */
        private boolean presentLink = true;

        public String getNameDocType() {
            return nameDocType;
        }
        public void setNameDocType(String name) {
            this.nameDocType = name;
        }

        public String getNameFeedback() {
            return nameFeedback;
        }
        public void setNameFeedback(String nameFeedback) {
            this.nameFeedback = nameFeedback;
        }

        public String getNameLinkType() {
            return nameLinkType;
        }
        public void setNameLinkType(String nameLinkType) {
            this.nameLinkType = nameLinkType;
        }

        public String getNamePresent() {
            return namePresent;
        }
        public void setNamePresent(String namePresent) {
            this.namePresent = namePresent;
        }

        public void setMessage(String message) {
            this.message = message;
        }
        public String getMessage() {
            return message;
        }

        public boolean isPresentLink() {
            return presentLink;
        }

        /**
         * Blank names leave the fields as they were. Boolean.valueOf gives true only for "true" in
         * any letter case, so for example "yes" means false.
         */
        void init() throws Exception {
            if (nameLinkType != null && nameLinkType.length() > 0)
                linkType = Session.getCoreManager().getLinkManager().getLinkType(nameLinkType);

            if (nameDocType != null && nameDocType.length() > 0)
                docType = DocType.getTypeForSystem(nameDocType);

            if (nameFeedback != null && nameFeedback.length() > 0)
                feedback = Boolean.valueOf(nameFeedback);

            if (namePresent != null && namePresent.length() > 0)
                presentLink = Boolean.valueOf(namePresent);
        }

        /**
         * Every filter that is set must agree with the link. Example: feedback true and docType X,
         * with linkType unset, match any feedback link to a type X document.
         */
        public boolean equals(Link link) {

            if (link == null)
                return false;

            if (feedback!=null && feedback.booleanValue() != link.isFeedback())
                return false;

            if (linkType != null && !linkType.equals(link.getType()))
                return false;

            if (docType != null && !docType.equals(link.getLinkDocType()))
                return false;

            return true;
        }
    }
}
