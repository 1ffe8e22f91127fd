/*
 * Computes the reporting-period virtual field of a payment statement; which path runs depends on
 * the type of the document that owns dc. For "OPISSVED" it walks the links of doc and recurses,
 * through a fresh instance, into the first linked document whose PFR property is not a main file
 * and whose type can be received. For "PACHADV", "PACHIS" and "ZAPISKA" it finds the first
 * attachment whose file name fits the PFR pattern, parses it with the XML pension-file parser and
 * returns that parser's period. Every other type, every miss and every parse failure yields an
 * empty string rather than null.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

/**
 * <p>Описание: Получение отчетного периода у ведомости уплаты</p>
 */
public class GetVedUplYear extends AbstractVFieldProc {
    public GetVedUplYear() {
        super("Получение отчетного периода у ведомости уплаты");
    }

    public String getFieldValue(Doc doc,DocContent dc) {
        if (dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("OPISSVED")) {
            List links = doc.getContent().getLinkList();
            for (Iterator it=links.iterator();it.hasNext();) {
                Link link = (Link) it.next();
                // Null links, links whose document cannot be loaded and types whose property
                // lookup fails are skipped, so the loop moves on to the next link.
                if (link==null)continue;
                Doc linkDoc;
                try {
                    linkDoc = link.getLinkDoc();    
                } catch (Exception e) {
                    continue;
                }
                if (linkDoc==null)continue;
                PFRDocumentProperty linkDocProp;
                try {
                    linkDocProp = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
                } catch (SQLException e) {
                    continue;
                }
                // The first qualifying link decides the result, even when its own period is empty;
                // later links are not tried.
                if ((linkDocProp!=null)&&(!linkDocProp.isMainFile())&&(linkDoc.getType().canBeReceived())) {
                    String period = new GetVedUplYear().getFieldValue(linkDoc,linkDoc.getContent());
                    return period==null?"":period;
                }        
            }
            return "";
        }
        else if (dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("PACHADV") ||
        		 dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("PACHIS"  ) ||
        		 dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("ZAPISKA" ))
        {
            List attaches = dc.getAttachList();
            
            Iterator it = attaches.iterator();
            // A name such as "pfr-123-y-2010-org-abc.xml" matches, because the name is lowercased
            // first and the trailing ".*" accepts any suffix.
            Pattern p = Pattern.compile("pfr-[0-9]{1,}-y-([0-9]{4})-org-.*");
            while (it.hasNext()){
                DocAttach da = (DocAttach)it.next();
                String fileName = (String)da.getParam(AttachParam.getParam("FileName"));
                Matcher m = p.matcher(fileName.toLowerCase());
                if(m.matches()){
                    IPensFileParser pfp = new PensFileParserXML();
                    pfp.setFile(da.getDataFile());
                    try {
                        pfp.parse();
                    } catch (Exception e) {
                        // A parse failure ends the search with an empty string instead of trying
                        // further attachments.
                        return "";
                    }
                    String period = pfp.getPeriod();

                    return period==null?"":period;	
                }       
            }
            return "";
        }	
        return "";
    }
}
