/*
 * Computes a reporting-period string for a document, choosing the source by the system type name
 * of the owning document of the given content. For an OPISSVED owner it follows the document's
 * links: a linked PACHADV document is tried first, then the first linked document whose type can
 * be received and whose PFR property is not a main file. Each of these is evaluated by a fresh
 * instance of this class, recursively. For the package types it parses the first attachment with a
 * pension-file parser and picks the period getter by the document's own type. Unmatched types and
 * parse failures give an empty string.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.model.CommonUtils;

import java.sql.SQLException;
import java.util.List;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;

public class GetVedUplYear extends AbstractVFieldProc {

    public GetVedUplYear() {
        super("Получение отчетного периода у ведомости уплаты");
    }
    
    public String getFieldValue(Doc doc, DocContent dc) {
        if (dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("OPISSVED")){        
        	List<Link> links = doc.getContent().getLinkList();
            
        	// The advance package takes priority, but an empty period from it falls through to the
        	// scan of the remaining links.
        	Doc advDoc = getADVDoc(links);
        	if(advDoc != null){
        		String period = new GetVedUplYear().getFieldValue(advDoc, advDoc.getContent());
        		if(period != null && period.length() > 0){
        			return period==null ? "" : period;        			
        		}
        	}        	
            
            // The scan returns at the first qualifying link, even when that link's period is
            // empty.
            for (Link l : links) {
                if (l == null) {
                    continue;
                }
                
                Doc linkedDoc = null;
                try {
                    linkedDoc = l.getLinkDoc();
                } catch (Exception ex) {
                    continue;
                }
                
                if (linkedDoc == null) {
                    continue;
                }
                              
                PFRDocumentProperty linkedDocProperty;
    			try {
    				// A failed property lookup skips only this link, not the whole scan.
    				linkedDocProperty = PFRDocumentProperty.getInstanceByJEDocType(linkedDoc.getType().getSystemName());
    			} catch (SQLException e) {
    				continue;
    			}
                
                if ((linkedDocProperty!=null)&&(!linkedDocProperty.isMainFile())&&linkedDoc.getType().canBeReceived()){
                	String returnString = new GetVedUplYear().getFieldValue(linkedDoc, linkedDoc.getContent());
                	return returnString==null ? "" : returnString;
                }
                
            }
            return "";

        }else
        	if(dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("PACHOPIS")
        			||dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("PACHSVV")
        			||dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("PACHADV")
        			||dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("PACHIS")
        			||dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("ZAPISKA")
        			||dc.getOwnedDoc().getType().getSystemName().equalsIgnoreCase("PACHRSV")
        			){
        		
        		// An empty attachment list leaves the loop unrun and ends at the final empty
        		// return.
        		List<DocAttach> attaches=dc.getAttachList();
        		// only the first attachment is examined
        		for(DocAttach da:attaches){
        			IPensFileParser parser;
					try {
						parser = PensUtil.getParser(CommonUtils.getAttachDataFile(da));
						parser.parse();
					} catch (Exception e) {
	        			return "";
					}
        			
        			String returnString=parser.getPeriod();
        			
        			if(doc.getType().getSystemName().equals("PACHOPIS")
        					||doc.getType().getSystemName().equals("PACHSVV")){
        				// The quarter and year are joined with a dash, for example quarter 3 and
        				// year 2010 give "3-2010".
        				returnString=String.valueOf(parser.getPeriodKvartal())+"-"+parser.getPeriodYear();
        			}
        			
        			if(doc.getType().getSystemName().equals("PACHRSV")){
        				returnString=parser.getPeriodRSV();
        			}
        			
        			// The PACHIS-specific period is used only as a fallback when the generic
        			// period is blank.
        			if(doc.getType().getSystemName().equals("PACHIS")
        					&&(returnString.trim().length()==0)	){
        				returnString=parser.getPeriodPachIS();        					
        			}
        			
        			return returnString==null ? "" : returnString;
        		}
            }
        return "";
    }
	/**
	 * Returns the first linked PACHADV document, skipping null links and links whose document
	 * cannot be loaded, or null if there is none. The type match is case-sensitive, unlike the
	 * owner-type checks above.
	 */
	private Doc getADVDoc(List<Link> links) {
		for(Link l : links){
			if(l==null){
				continue;
			}
			
			Doc connectedDoc=null;
			try {
				connectedDoc=l.getLinkDoc();
			} catch (Exception e) {
				continue;
			}
			
			if(connectedDoc==null){
				continue;
			}
			if(connectedDoc.getType().getSystemName().equals("PACHADV")){
				return connectedDoc;
			}
		}
		return null;
	}
}
