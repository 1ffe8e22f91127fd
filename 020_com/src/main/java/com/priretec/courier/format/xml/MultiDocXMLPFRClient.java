/*
 * Reads a multi-document XML stream and passes each parsed document to the handler; for protocol
 * documents it also builds and saves an answer document. The answer carries copies of the
 * protocol's attachments, its links and its signatures, plus a link back to the protocol and its
 * package number. It is addressed to the protocol's organisation.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.model.DocumentSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.priretec.pens.PensUtil;

public class MultiDocXMLPFRClient extends MultiDocXML {

    private String dFormat;
    
    public MultiDocXMLPFRClient(){
        // Default pattern the XML reader uses to parse date values.
        this("yyyy/MM/dd HH:mm:ss");
    }
    
    public MultiDocXMLPFRClient(String _dateFormat){
        dFormat = _dateFormat;
    }
    public void read(DocumentSource source, IDocReadHandler h) throws Exception {
        XMLDocReader reader = new XMLDocReader(dFormat);
        reader.runParse(source.getStream());
        List listDocs = reader.getListDoc();

        Iterator i = listDocs.iterator();
        for(;i.hasNext();) {
            Doc doc = (Doc)i.next();
            
            // The handler sees each document before its answer is created.
            h.docReaded(doc);

            //создаем документ-ответ
            createAnswerDoc(doc);
        }
    }

    private void createAnswerDoc(Doc doc) throws Exception{
        // Only documents whose type system name is VEDUPLPROTOCOL, in any letter case, get an
        // answer; all others return here with nothing created.
        if(!doc.getType().getSystemName().equalsIgnoreCase("VEDUPLPROTOCOL"))
            return; //это не протокол   
        List localOrgs = LocalOrg.getLocalOrgsByUser(User.getCurrentUser());
        String docTypeStr = "PFRANSWERDOC";// $NON-NLS-1$

        Org org = doc.getOrg();
        
        DocType type = DocType.getTypeForSystem(docTypeStr);
        Doc res = DocumentFactory.getInstance().createDocument(type);
        // The answer belongs to the protocol's owning organisation and is filed in that
        // organisation's default folder.
        res.setOrg(doc.getOrgOwned());
        res.setFolder(doc.getOrgOwned().getDefaultFolder());
        if(doc.getContent().getAttaches().size()>0) {
            for(int i=0;i<doc.getContent().getAttaches().size();i++) {
                // Each attachment is copied, so the answer holds its own attachment objects rather
                // than the protocol's.
                DocAttach docAttach = doc.getContent().getAttaches().getAttach(i).copy();
                DocAttachContent attaches = res.getContent().getAttaches();
                attaches.addAttach(docAttach);
            }
        }
        //надо передать ссылки исходного документа дальше
        List links = doc.getContent().getLinkList();
        Iterator iLinks = links.iterator();
        while(iLinks.hasNext()) {
            Link link = (Link)iLinks.next();
            // Every document the protocol links to is linked from the answer as well.
            PensUtil.createLink(res,link.getLinkDoc());
        }       
        //перенос подписи 
        PensUtil.copySigns(doc, res);
        
        //установим ссылку на новый документ c исходным
        PensUtil.createLink(res,doc);
        
        //установим номер пачки с текущего документа
        if (doc.getContent().getFields().have("NUMBERPACHAGE")&&//$NON-NLS-1$
            res.getContent().getFields().have("NUMBERPACHAGE")) {//$NON-NLS-1$
          // Copied only when both document types define this field.
          res.getField("NUMBERPACHAGE").setValue(  //$NON-NLS-1$
          doc.getField("NUMBERPACHAGE").getValue());//$NON-NLS-1$
        }                            
        res.save();
        
        // Runs after the save. If the answer has no destinations yet, it is addressed to the
        // protocol's organisation, which must be an ExternalOrg or the cast fails.
        if(res.getDestinations().size()==0){
            List destList = new ArrayList(1);

            DocDestination dest = new DocDestination((ExternalOrg)org);
            destList.add(dest);
            
            res.setDestinations(destList);
        }
    }
}
