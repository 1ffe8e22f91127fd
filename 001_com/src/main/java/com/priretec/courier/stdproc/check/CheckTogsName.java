/*
 * Requires TOGSNAME to be filled when TYPEREG is "респондент" or "органФСГС" in any letter case;
 * other registration types are not checked.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
 * Проверка заполнения поля TOGSNAME для респондента и органа ФСГС
 *
 */
public class CheckTogsName extends AbstractCheckProc{
    public CheckTogsName() {
        super("Заполнение поля Наименование ТОГС");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
    }

    @Override
    public void checkDoc(DocContent dc) throws ECheckFailed {
        if (
              dc.getField("TYPEREG").getValue().equalsIgnoreCase("респондент")||
              dc.getField("TYPEREG").getValue().equalsIgnoreCase("органФСГС")
           )
        {
            String value = dc.getField("TOGSNAME").getValue();
            // A null or whitespace-only value fails with an empty message text.
            if (value == null || value.trim().length()==0) fail(dc, "");
        }
    }
}
