/*
 * Supplies the reporting year for a payment statement as a computed document field, choosing its
 * source by the type of the document that owns the given content. For an OPISSVED owner it follows
 * the document's links to the first receivable document that is not a main file, and repeats the
 * lookup there. For the three other listed types it reads the year from the first attachment whose
 * file name fits a known pattern. Every failure or unmatched case yields an empty string rather
 * than null.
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

public class GetVedUplYear extends AbstractVFieldProc
{
    /**
     * Constructor
     */
    public GetVedUplYear()
    {
        super("Получение отчетного периода у ведомости уплаты");
    }

    public String getFieldValue(Doc doc, DocContent dc)
    {
        if(dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("OPISSVED"))
        {
            List links = doc.getContent().getLinkList();
            Using: 
            for(Iterator it = links.iterator(); it.hasNext(); )
            {
                Link link = (Link) it.next();
                // Links that are null, whose document cannot be loaded, or whose type has no
                // property record are skipped rather than ending the search.
                if(link == null) continue;
                
                Doc linkDoc;
                try
                {
                    linkDoc = link.getLinkDoc();
                }
                catch(Exception e)
                {
                    continue Using;
                }
                if(linkDoc == null) continue;

                PFRDocumentProperty linkDocProp;
                try
                {
                    linkDocProp = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
                }
                catch(SQLException e)
                {
                    continue Using;
                }
                
                if(linkDocProp != null)
                {
                    // Only the first link passing both checks is used, and its answer is returned
                    // even when empty, so later links are never tried.
                    if( !linkDocProp.isMainFile() 
                        && linkDoc.getType().canBeReceived() )
                    {
                        // The linked document's own content is passed, so the branch taken depends
                        // on that document's owner type, and any unlisted type gives "".
                        String period = new GetVedUplYear().getFieldValue(linkDoc, linkDoc.getContent());
                        return (period == null ? "" : period);
                    }
                }
            }
            return "";
        }
        
        if(    dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("PACHADV")
            || dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("PACHIS") 
            || dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("ZAPISKA") )
        {
            List attaches = dc.getAttachList();
            for(Iterator it = attaches.iterator(); it.hasNext();)
            {
                DocAttach da = (DocAttach) it.next();
                
                String fileName = (String) da.getParam(AttachParam.getParam("FileName"));
                // Matches names such as "pfr-12-y-2005-org-x.xml" after lowercasing; the captured
                // year is not used, because the period comes from parsing the XML file itself.
                Pattern p = Pattern.compile("pfr-[0-9]{1,}-y-([0-9]{4})-org-.*");
                Matcher m = p.matcher(fileName.toLowerCase());
                
                if(m.matches())
                {
                    IPensFileParser pfp = new PensFileParserXML();
                    pfp.setFile(da.getDataFile());
                    try
                    {
                        pfp.parse();
                    }
                    catch(Exception e)
                    {
                        // A parse failure ends the whole search with "", without trying the
                        // remaining attachments.
                        return "";
                    }
                    String period = pfp.getPeriod();
                    return (period == null ? "" : period);
                }

                // Matches "pzapiska" followed by ten digits and then two more digits that give a
                // two-digit year.
                p = Pattern.compile("pzapiska[0-9]{10}([0-9]{2}).*");
                m = p.matcher(fileName.toLowerCase());
                
                if(m.matches())
                {
                    try
                    {
                        int year = Integer.parseInt(m.group(1)) + 1900;
                        // Two-digit years map into 1997 to 2096: "05" gives 5 + 1900 = 1905, which
                        // is below 1997, so it becomes 2005, while "98" stays 1998.
                        if(year < 1997) year += 100;
                        return String.valueOf(year);
                    }
                    catch(Exception e)
                    {
                        return "";
                    }
                }
            }
            return "";
        }
        // Any other owner type has no known source for the year.
        return "";
    }
}
