/*
 * Groups documents by the Doc.Org field. The protected constructor lets subclasses reuse that
 * field under their own system name.
 */
package com.priretec.courier.grouping;

public class ByOrgCreated extends ByOrganization
{
  public static final String SYSTEM_ID = "ByOrgCreated";

  public ByOrgCreated()
  {
    super("ByOrgCreated", "По организации-создателю", "Doc.Org");
  }

  protected ByOrgCreated(String systemID, String aName)
  {
    super(systemID, aName, "Doc.Org");
  }
}
