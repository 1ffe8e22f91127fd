/*
 * Document-change message for changed signs; TaskFactory handles it with a content refresh.
 */
package com.priretec.courier.sml.jms;

import com.priretec.courier.doc.Doc;

public class DocSignsChangedMessage extends DocChangedMessage
{
    static final long serialVersionUID = -5840274818555750873L;
    public DocSignsChangedMessage( Doc doc )
    {
        super( doc );
    }

}
