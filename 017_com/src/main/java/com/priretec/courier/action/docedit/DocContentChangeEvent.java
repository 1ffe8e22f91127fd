/*
 * Event whose source is the DocContent now being edited.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.DocContent;

import java.util.EventObject;

public class DocContentChangeEvent extends EventObject
{
    public DocContentChangeEvent(DocContent source)
    {
        super(source);
    }
}
