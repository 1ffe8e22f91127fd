/*
 * Root of the document, the element add, holding repeated org children such as <add><org
 * name=...>...</org><org .../></add>, each mapped to an OrgProperty in list order.
 */
package com.priretec.courier.update.tasks.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="add")
public class OrgPropertyFile
{

   private List<OrgProperty> orgPropertyListProperty = new ArrayList<OrgProperty>();
   
   
   @XmlElement(name="org")
   public List<OrgProperty> getOrg()
   {
      return orgPropertyListProperty;
   }
   
   /**
    * Appends one org, recreating the list first if it is null.
    */
   public void addOrg(OrgProperty orgProperty)
   {
      if(orgPropertyListProperty == null)  orgPropertyListProperty = new ArrayList<OrgProperty>();
      orgPropertyListProperty.add(orgProperty);
   }
}
