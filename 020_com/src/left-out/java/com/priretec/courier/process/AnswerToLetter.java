/*
 * Builds a reply to the given letter as a new TEXT document whose subject is the letter's subject
 * prefixed with "RE: " and whose category is copied from the letter. The reply is saved, gets a
 * text attachment, and carries the letter's AnswerID and PACKET_ID values taken from its
 * attachments. For the category "Ретроконверсия", each TEXTENCLOSURE linked to the letter is
 * copied into a new enclosure. The reply is then linked to the letter, and each copy is linked to
 * the reply. Finally the reply is addressed to the letter's organization and opened in an editor
 * window.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.PFRAttach;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.ui.UITools;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.priretec.pens.PensUtil;

public class AnswerToLetter extends DocProcess {

    private static final String docTypeCreate = "TEXT";
    private static final String linkdocTypeCreate = "TEXTENCLOSURE";
    
    public AnswerToLetter(){
        super();
    }

    public boolean execute( Doc doc )
    throws Exception{

        DocType          docType  = DocType.getDocTypeBySystemName( docTypeCreate );
        DocType          linkdocType  = DocType.getDocTypeBySystemName( linkdocTypeCreate );
        Doc              newMainDoc  = DocumentFactory.getInstance().createDocument( docType );

        // Defaults of the "New" fill group are applied before any field is copied, so the copied
        // subject and category override them.
        FillGroup.getFillGroup( docType, "New" ).processDoc( newMainDoc.getContent() );


        newMainDoc.getField("TEXTSUBJECT").setValue("RE: "+doc.getField("TEXTSUBJECT").getValue());//$NON-NLS-1$
        newMainDoc.getField("TEXTCATEGORY").setValue(doc.getField("TEXTCATEGORY").getValue());//$NON-NLS-1$
        //пометим ответ. если есть такой реквизит
        if (newMainDoc.getContent().getFields().have("AnswerID")) {
  		  Iterator it = doc.getContent().getAttachList().iterator();
  		  while( it.hasNext() ){
  		  	DocAttach docAttach = (DocAttach)it.next();
  			if( docAttach == null || docAttach instanceof PFRNotSignAttach ) 
  				continue;
  			
  		  	newMainDoc.getField("AnswerID").setValue(docAttach.getTextFromParam("ID_FILE"));//$NON-NLS-1$
  		  }	
        }
        
        newMainDoc.save();
        // At this point the reply has been saved once. The next loop writes into attachment 0 of
        // the reply.
        PensUtil.createTextDocAttach( newMainDoc.getContent() );
        // заполнение тегов
        Iterator it = doc.getContent().getAttachList().iterator();
        // As with AnswerID, each qualifying attachment overwrites PACKET_ID, so the last one in
        // the list wins.
        while( it.hasNext() ){
		  	DocAttach docAttach = (DocAttach)it.next();
			if( docAttach == null || docAttach instanceof PFRNotSignAttach ) 
				continue;
			
			  newMainDoc.getContent().getAttaches().getAttach(0).setParamFromText(PFRAttach.PACKET_ID,docAttach.getTextFromParam(PFRAttach.PACKET_ID));
        }
        
        List copyDocs = new ArrayList();
        
        //если основание Ретроконверсия
        if (doc.getField("TEXTCATEGORY").getValue().equals("Ретроконверсия")) {
        	//скопируем связи если нужно
        	List mainDocLink = Link.getLinkList(doc );
        	Iterator it1 = mainDocLink.iterator();
        	while( it1.hasNext() ){
        		Link link = (Link)it1.next();
        		// Each such link yields one new enclosure, saved empty and addressed to the
        		// letter's organization. The cast throws ClassCastException if that organization
        		// is not an ExternalOrg.
        		if (link.getLinkDoc().getType().getSystemName().equals("TEXTENCLOSURE")) {
        			Doc newLinkDoc = DocumentFactory.getInstance().createDocument( linkdocType );
        			newLinkDoc.save();
        			List dests = new ArrayList();
        	        dests.add( new DocDestination( (ExternalOrg)((Doc)doc) .getOrg() ) );
        	        newLinkDoc.setDestinations( dests );
        			copyDocs.add(newLinkDoc);

		  		  Iterator iter = link.getLinkDoc().getContent().getAttaches().iterator();
		  		  while( iter.hasNext() ){
		  			  DocAttach da = (DocAttach)iter.next();

		  			// Every source attachment is copied, with no filtering by type, and the
		  			// enclosure is saved after each copy.
		  			newLinkDoc.getContent().getAttaches().setAttach(da.copy());
		  			newLinkDoc.save();
		  			
		  		  }
        		}
        		
        	}	
        }

        PensUtil.createLink(newMainDoc, doc);
        
        Iterator iterator = copyDocs.iterator();
        while (iterator.hasNext()) {
			Doc copyDoc = (Doc) iterator.next();
			// Copied enclosures are linked only after the reply-to-letter link exists. Link errors
			// propagate to the caller.
			createTextenClosure( ((Doc)newMainDoc), copyDoc );
		}
        
        List dests = new ArrayList();
        dests.add( new DocDestination( (ExternalOrg)((Doc)doc) .getOrg() ) );
        newMainDoc.setDestinations( dests );

        // The editor is owned by the window of the action's parent component. Its layout is
        // restored from the state holder under the key "DocEditFrame".
        Window owner = UITools.getComponentOwner( getRule().getActionAccess().getParentComponent() );
        DocEditController controller = DocEditController.createDocEditFrameController( newMainDoc, owner );
        // The reply is flagged as modified. Subject and category are locked because they come from
        // the letter.
        controller.setModified(true);
        controller.restoreState(getRule().getActionAccess().getStateHolder(), "DocEditFrame");
		controller.getEditPanel().setEnabled("TEXTSUBJECT", false);
	    controller.getEditPanel().setEnabled("TEXTCATEGORY", false);
        controller.setVisible( true );
        // The reply is saved once more, after setVisible returns.
        newMainDoc.save();

        return true;
    }
    
	/**
	 * A failed link is rethrown as an unchecked exception.
	 */
	public void createTextenClosure(final Doc doc, final Doc linkDoc) {
		try {
			PensUtil.createLink(doc, linkDoc);
			// Only the link content of the first argument is saved here.
			doc.getContent().getLinks().save();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
