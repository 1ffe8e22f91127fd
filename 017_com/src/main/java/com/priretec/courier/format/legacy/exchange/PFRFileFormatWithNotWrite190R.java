/*
 * Sends nothing: writeDoc leaves the stream empty, and only a temporary file name is supplied. The
 * name is taken from the first send batch of the first linked document that is a sendable main
 * file, or is a UUID-based name if that document has no batch. No answer document is created.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;

import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Формат, не записывающий содержимое документа
 */
public class PFRFileFormatWithNotWrite190R extends PFRFileFormatMain190R{

    public void writeDoc(OutputStream os, Doc doc, Org correspondent, PFRDocumentProperty prop ) throws Exception
    { 
	}

    public File createFileName(File dir, Doc doc, PFRDocumentProperty prop) throws Exception {
    	LinkContent linkContent = doc.getContent().getLinks(); 		
    	Doc mainDoc = null;
    	File result = null;
        // The first linked document whose property marks it as a main file and whose type can be
        // sent is taken; mainDoc stays null when no link qualifies.
        for(Iterator it = linkContent.iterator(); it.hasNext();){
        	Link link = (Link)it.next();
        	if (link == null) continue;
        	Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) continue;
            PFRDocumentProperty newProp = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
            if(newProp != null && newProp.isMainFile() && linkDoc.getType().canBeSended()){
            	mainDoc = linkDoc;
            	break;
            }
            	
        }
        
		List sendBatchList = SendBatch.getSendBatchListByDoc(mainDoc);
		if (!sendBatchList.isEmpty()) {
			SendBatch sendBatch = (SendBatch) sendBatchList.get(0);
			// The file lies under the relative "TMP" directory whatever `dir` is, and is deleted
			// when the JVM exits.
			result = new File("TMP", sendBatch.getFileName());
		}
		if (result != null) {
			result.deleteOnExit();
			return result;
		}

		// Fallback when the main document has no send batch: the name is still placed under "TMP"
		// rather than `dir`.
		result = new File("TMP", getUUIDFileName( dir,  doc ) );
		result.deleteOnExit();
		return result;
    }
    
    
    /**
     * Ответный документ для этого формата не создаётся.
     */
    public void createAnswerDoc(Doc doc, 
                                List jeDocuments, 
                                PFRPacketIn packet,
                                PFRDocumentProperty prop) throws Exception { }
}
