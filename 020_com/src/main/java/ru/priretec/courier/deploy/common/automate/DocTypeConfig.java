/*
 * Bean holding one document type name, null until setDocType is called.
 */
package ru.priretec.courier.deploy.common.automate;

public class DocTypeConfig
{
    public void setDocType(String docType)
    {
        this.docType = docType;
    }

    public String getDocType()
    {
        return docType;
    }

    private String docType;

}
