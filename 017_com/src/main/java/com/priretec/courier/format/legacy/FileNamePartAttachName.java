/*
 * Supplies the FileName parameter of the document's only attachment as a name part. A document
 * without attachments gives an empty string, and more than one attachment or a failure reading the
 * parameter is thrown as IllegalArgumentException, with the original error kept as the cause.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;

public class FileNamePartAttachName extends FileNamePart
{

    private static final String ERROR_DESCRIPTION = "Данный способ формирования имени не поддерживает более одного вложения";

    public String getNamePart( Doc doc )
    {
        if( ! doc.hasAttach() ) return "";
        DocAttachContent attaches = doc.getContent().getAttaches();
        if( attaches.size()>1 ) throw new IllegalArgumentException( ERROR_DESCRIPTION );
        DocAttach attach = attaches.getAttach(0);
        try {
        	// можно было бы сделать по общей схеме вычленения полей ,
        	// но будет больно смотреть
        	return attach.getTextFromParam("FileName");
        } catch( Exception ex )
        {
           throw (IllegalArgumentException) new IllegalArgumentException().initCause( ex );
        }
    }
}
