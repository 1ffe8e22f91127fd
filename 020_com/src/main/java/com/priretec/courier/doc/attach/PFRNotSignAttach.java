/*
 * Attachment type whose data PFRSignFormat leaves out of signed content.
 */
package com.priretec.courier.doc.attach;

public class PFRNotSignAttach extends PFRAttach
{

  public PFRNotSignAttach()
  {
    super();
  }

  public PFRNotSignAttach( AttachData attrDef )
  {
    super( attrDef );
  }

}
