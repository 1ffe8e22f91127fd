/*
 * Writes all grouping sets as SAX events. An ArchGrouping root carries the format version. Each
 * set becomes a GroupingSet element with its name and organisation, and each of its groupings
 * becomes an empty grouping element with its system ID and id. The map keys are not written, so a
 * set's organisation comes only from its own orgName attribute.
 */
package com.priretec.courier.grouping;

import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class GroupingSetSAXDriver extends AbstractSAXDriver
        implements GroupingSetXMLTags {

    private Map groupingSets;

    public GroupingSetSAXDriver(Map groupingSets) {
        this.groupingSets = groupingSets;
    }

    /**
     * Формирует документ со всеми наборами группировок.
     *
     * @throws SAXException
     */
    protected void generateDocument()
            throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "", "version", "CDATA", GroupingSet.VERSION);
        getContentHandler().startElement("", "", "ArchGrouping", attrs);

        // Every map value must be a List of GroupingSet; sets are written in the map's iteration
        // order.
        Iterator it = groupingSets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            List gslist = (List) entry.getValue();
            generateGroupingSet(gslist);
        }

        getContentHandler().endElement("", "", "ArchGrouping");
    }

    private void generateGroupingSet(List gslist) throws SAXException {
        Iterator iter = gslist.iterator();
        while (iter.hasNext()) {
            GroupingSet gs = (GroupingSet) iter.next();
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", "", "name", "CDATA", gs.getName());
            attrs.addAttribute("", "", "orgName", "CDATA", gs.getOrgName());
            getContentHandler().startElement("", "", "GroupingSet", attrs);
            // The grouping order stored by setGrouping, with periods already gathered together, is
            // written as is.
            generateGroupings(gs.getGrouping());
            getContentHandler().endElement("", "", "GroupingSet");
        }
    }

    private void generateGroupings(List groupings) throws SAXException {
        Iterator iter = groupings.iterator();
        while (iter.hasNext()) {
            Grouping grouping = (Grouping) iter.next();

            AttributesImpl attrs = new AttributesImpl();
            // Only the two identifiers are written; a grouping element has no child content.
            attrs.addAttribute("", "", "systemID", "CDATA", grouping.getSystemID());
            attrs.addAttribute("", "", "id", "CDATA", grouping.getID());
            getContentHandler().startElement("", "", "grouping", attrs);
            getContentHandler().endElement("", "", "grouping");
        }
    }
}
