/*
 * Document-change message for a deletion; TaskFactory makes no update task for it.
 */
package com.priretec.courier.sml.jms;

import com.priretec.courier.doc.Doc;

public class DocDeletedMessage extends DocChangedMessage
{
    static final long serialVersionUID = -5543999114934217872L;

    public DocDeletedMessage( Doc doc )
    {
        super( doc );
    }
}
