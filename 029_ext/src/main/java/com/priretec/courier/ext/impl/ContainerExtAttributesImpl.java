/*
 * Gives access to a document's extended attributes: names come from the global
 * DocAttributesManager list, so they are the same for every document, and each lookup pairs this
 * document with a name in a new ExtAttributeImpl.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.ExtendedDocAttribute;
import com.priretec.courier.ext.oapi.ContainerExtAttributes;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.ExtAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContainerExtAttributesImpl implements ContainerExtAttributes {

    private DocumentImpl impl;

    public ContainerExtAttributesImpl(DocumentImpl impl) {
        this.impl = impl;
    }

    public Document getDocument() {
        return impl;
    }

    /**
     * Copies each attribute name in the manager's order into a new list, so callers may change the
     * result freely.
     */
    public java.util.List<String> getNames() {
        List<ExtendedDocAttribute> attrs =
            DocAttributesManager.getInstance().getAttributes();

        List<String> result = new ArrayList<String>(attrs.size());

        Iterator<ExtendedDocAttribute> it = attrs.iterator();
        while (it.hasNext()) {
            ExtendedDocAttribute attribute = it.next();
            result.add(attribute.getName());
        }

        return result;
    }
    /**
     * Each call returns a new wrapper; the name is not checked against getNames here.
     */
    public ExtAttribute getAttribute(String name) {
        return new ExtAttributeImpl(impl, name);
    }
    public ExtAttribute attribue(String name) {
        return getAttribute(name);
    }
}
