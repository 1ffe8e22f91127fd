/*
 * Document-change message for changed links; TaskFactory handles it with a content refresh.
 */
package com.priretec.courier.sml.jms;

import com.priretec.courier.doc.Doc;

public class DocLinksChangedMessage extends DocChangedMessage
{
    static final long serialVersionUID = 3173409391906360414L;
    public DocLinksChangedMessage( Doc doc )
    {
        super( doc );
    }

}
