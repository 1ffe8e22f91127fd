/*
 * Bean holding a list of document type entries, starting as an empty list until setDocTypeList
 * replaces it.
 */
package ru.priretec.courier.deploy.common.automate;

import java.util.ArrayList;
import java.util.List;

public class DocTypeListConfig
{
    public void setDocTypeList(List _docTypeList)
    {
        docTypeList = _docTypeList;
    }

    public List getDocTypeList()
    {
        return docTypeList;
    }

    private List docTypeList = new ArrayList();

}
