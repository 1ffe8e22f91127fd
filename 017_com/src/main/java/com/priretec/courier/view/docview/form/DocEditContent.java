/*
 * Content used while a document is being edited. It replaces the inherited field slot and
 * attachment slot with edit versions, and when copying it also assigns fields by the type's field
 * info.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.attach.AttachEditContent;

public class DocEditContent extends DocContent
{


    public DocEditContent( DocType type )
    {
        super( type );
        content[0] = new DocFieldContent( type );
        content[2] = new AttachEditContent();
    }

    public DocEditContent( DocContent dc )
    {
        // The edit slots are created for the source's type before assign copies into them.
        this( dc.getType() );
        assign( dc );
    }

    public void setOwnedDoc(Doc doc) {
        super.setOwnedDoc(doc);
        ((AttachEditContent)content[2]).setOwnedDoc(doc);
    }

    public void assign( DocContent dc )
    {
        super.assign( dc );
        getFields().assignByInfo( getType().getVFieldsInfo(),
                dc.getFields() );
    }
}
