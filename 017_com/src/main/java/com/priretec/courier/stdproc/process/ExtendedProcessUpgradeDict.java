/*
 * Variant of ProcessUpgradeDict that sends every attachment whose type system name starts with
 * BinaryFile to the inherited processAttach. One reader is created per document and shared by all
 * those attachments.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.util.xml.SAXTools;

import java.util.Iterator;
import java.util.List;

import org.xml.sax.XMLReader;

public class ExtendedProcessUpgradeDict extends ProcessUpgradeDict {
    private static final String ATTACH_TYPE = "BinaryFile";

    public ExtendedProcessUpgradeDict() {
        super();
    }

    public ExtendedProcessUpgradeDict(String desc) {
        super(desc);
    }



    public void processDoc(Doc doc) throws Exception {
        List list = doc.getContent().getAttachList();
        XMLReader reader = SAXTools.createReader(false, "xml");
        for (Iterator i = list.iterator(); i.hasNext();) {
            DocAttach docAttach = (DocAttach) i.next();
            String systemName = docAttach.getAttachType().getSystemName();
            // This is a prefix match, so any type name beginning with BinaryFile qualifies; all
            // other attachments are skipped.
            if (systemName.startsWith(ATTACH_TYPE))
                processAttach(reader, docAttach);
        }

    }

}
