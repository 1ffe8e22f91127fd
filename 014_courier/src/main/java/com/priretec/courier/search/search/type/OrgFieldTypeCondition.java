/*
 * Builds the text shown for an organisation filter. The constructor fixes the field type as "Org",
 * and getDescription is the only method overridden.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.util.Iterator;
import java.util.List;

/**
 * Класс, содержащий условие для фильтрации по организации.
 *
 */
@SuppressWarnings("unused")
public class OrgFieldTypeCondition extends DocAttributeFieldTypeCondition {

    public OrgFieldTypeCondition() {
        super("Org");
    }

    /**
     * Writes "Одна из: " and then the sources joined by ", ", so A and B give "Одна из: A, B". An
     * empty list gives "", and a null source prints as "null".
     */
    @Override
    public String getDescription(List<IComparator> cList) {
        StringBuffer sb = new StringBuffer(cList.size() == 0 ? "" : "Одна из: ");
        for (Iterator<IComparator> it = cList.iterator(); it.hasNext();) {
            IComparator iComparator = it.next();
            sb.append(iComparator.getSource());
            if (it.hasNext())
                sb.append(", ");
        }

        return sb.toString();
    }
}
