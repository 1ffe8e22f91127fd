/*
 * Offers a selection editor whose choices are the abonent groups returned by the organization
 * manager at construction.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.courier.app.Session;

public class AbonentGroupEditor extends SelectEditor
{
    public AbonentGroupEditor() throws Exception
    {
        super(Session.getCoreManager().getOrgManager().getAbonentGroups());
    }
}
