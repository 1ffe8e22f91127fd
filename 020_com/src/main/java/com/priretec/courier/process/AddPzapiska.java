/*
 * Creates ZAPISKA documents with an explanatory-note attachment, reusing AddFile's flow. After
 * each new note is saved and linked, afterSave replaces all of the parent's attachments with one
 * generated description file. That file is built from a packet of every sendable linked document,
 * with ZAPISKA documents flagged as attachments. The attachment type and the presence of document
 * properties come from PFRDocumentProperty for the parent's type.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.EPFRDocumentPropertyUnknown;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import ru.priretec.pens.PensUtil;

public class AddPzapiska extends AddFile  {

	private static final String attachType = "PFRПояснительная записка";
	private static final String docType    = "ZAPISKA";

	public AddPzapiska() {
		super();
	}
	
    public String getDocType(){
    	return docType;
    }
    
    public String getAttachType(){
    	return attachType;
    }

    protected void afterSave( Doc doc )
    throws Exception{
    	    	
        PFRPacketOut pfrPacketOut = new PFRPacketOut();
        
        List mainDocLinkList = Link.getLinkList(doc);
        Iterator it = mainDocLinkList.iterator();
        while( it.hasNext() ){
            Link link = (Link)it.next();
            if( link == null )
                continue;
            
            Doc linkDoc = link.getLinkDoc();
            if( linkDoc == null )
                continue;
            

            // Linked documents whose type cannot be sent are left out of the packet.
            if(!linkDoc.getType().canBeSended()){
            	continue;
            }
            
        	PFRDocumentOut pfrDocumentOut = new PFRDocumentOut( linkDoc, "xml" );
        	// The ZAPISKA check ignores case.
        	if(linkDoc.getType().getSystemName().equalsIgnoreCase("ZAPISKA")){
        		pfrDocumentOut.setAttachment(true);
        	}
        	
        	pfrPacketOut.addDocument( pfrDocumentOut );        
        	
        }

        PFRDocumentProperty prop =  PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
        // An unknown document type throws here, before the description is built and the old
        // attachments are removed.
        if(prop==null){
        	throw new EPFRDocumentPropertyUnknown(doc.getType().getSystemName());	
        }
        File fileAttach = PensUtil.getOpisSved(doc, pfrPacketOut);
        
        DocAttachContent docAttachContent = doc.getContent().getAttaches();
        //удалим все вложения
        docAttachContent.delete(doc);
        docAttachContent.save(doc);
        docAttachContent.load();
        String attachType = prop.getAttachType();
        // The description file is attached with removeSource set to true. The user's files in
        // AddFile keep false.
        DocAttach docAttach = addAttach2Doc( fileAttach, doc, true, attachType );
        
        // The attachment gets the file name, the kind "описаниеСведений" and a new generated ID.
        PensUtil.setPFRAttachParams( docAttach, fileAttach.getName(), "описаниеСведений", UUIDString.getID(), (String)null );     
        doc.save();
    }
}
