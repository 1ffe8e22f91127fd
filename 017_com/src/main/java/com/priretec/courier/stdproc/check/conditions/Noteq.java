/*
 * Inverts the inherited equality check for the same arguments, so any case where Eq.check returns
 * false passes here.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

public class Noteq extends Eq
{
    public boolean check(DocField field, DocFieldInfo fi, Object value, boolean stringType)
    {
        return !super.check(field, fi, value, stringType);
    }
}
