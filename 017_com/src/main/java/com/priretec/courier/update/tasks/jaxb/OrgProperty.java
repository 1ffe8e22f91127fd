/*
 * Models one org element: scalar attributes (isLocalOrg, replaceOrg, orgSystemName, name and
 * exchangeAgreement) and repeated child elements for folder and user access, abonent and recepient
 * groups, signatures and dictionaries. Each list starts empty and is exposed by its annotated
 * getter. The add methods append one item and recreate the list if it is null, while the List
 * setters swap in a whole list as given. Nested SignProp and DictProperty objects carry their own
 * attributes and lists.
 */
package com.priretec.courier.update.tasks.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class OrgProperty
{
   /**
    * This is a primitive, so a missing isLocalOrg attribute reads as false.
    */
   private boolean isLocalOrg;  
   private String replaceOrg;  
   private String orgSystemName; 
   private String name;  
   private String exchangeAgreement;  
   private List<PropertyTag> orgFolderAccess = new ArrayList<PropertyTag>();
   private List<PropertyTag> orgUserAccess = new ArrayList<PropertyTag>();
   private List<PropertyTag> abonentGroup = new ArrayList<PropertyTag>();
   private List<PropertyTag> recepientGroup = new ArrayList<PropertyTag>();
   /**
    * Each list keeps insertion order, which is also the order of the matching child elements in
    * the XML.
    */
   private List<SignProp> sign = new ArrayList<SignProp>();
   private List<DictProperty> dictProperty = new ArrayList<DictProperty>();

   
   @XmlElement(name="sign")
   public List<SignProp> getSign()
   {
      return sign;
   }
   public void addSign(SignProp sig)
   {
      if(sign == null) sign = new ArrayList<SignProp> ();
      sign.add(sig);
   }
   
   @XmlElement(name="orgUserAccess")
   public List<PropertyTag> getOrgUserAccess()
   {
      return orgUserAccess;
   }
   /**
    * Despite the set prefix, this overload appends one entry like the add methods instead of
    * replacing the list; the List overload further down replaces it.
    */
   public void setOrgUserAccess( PropertyTag prop)
   {
      if(orgUserAccess == null) orgUserAccess = new ArrayList<PropertyTag>();
      orgUserAccess.add(prop);
   }

   @XmlElement(name="abonentGroup")   
   public List<PropertyTag> getAbonentGroup()
   {
      return abonentGroup;
   }
   public void addAbonentGroup( PropertyTag prop)
   {
      if(abonentGroup == null) abonentGroup = new ArrayList<PropertyTag>();
      abonentGroup.add(prop);
   }

   @XmlElement(name="recepientGroup")
   public List<PropertyTag> getRecepientGroup()
   {
      return recepientGroup;
   }
   public void addRecepientGroup(PropertyTag prop)
   {
      if(recepientGroup == null) recepientGroup = new ArrayList<PropertyTag>();
      recepientGroup.add(prop);
   }
   
   /**
    * Together with setLocalOrg this forms the boolean property, while the XML attribute name is
    * fixed here as isLocalOrg.
    */
   @XmlAttribute(name="isLocalOrg")  
   public boolean isLocalOrg()
   {
      return isLocalOrg;
   }
   public void setLocalOrg(boolean isLocalOrg)
   {
      this.isLocalOrg = isLocalOrg;
   }
   
   @XmlAttribute(name="replaceOrg")  
   public String getReplaceOrg()
   {
      return replaceOrg;
   }
   public void setReplaceOrg( String org)
   {
      this.replaceOrg = org;
   }
   
   @XmlAttribute(name="orgSystemName")   
   public String getOrgSystemName()
   {
      return orgSystemName;
   }
   public void setOrgSystemName( String val)
   {
      this.orgSystemName = val;
   }
   
   @XmlAttribute(name="name")   
   public String getName()
   {
      return name;
   }
   
   public void setName( String val)
   {
      this.name = val;
   }
   
   @XmlAttribute(name="exchangeAgreement")  
   public String getExchangeAgreement()
   {
      return exchangeAgreement;
   }
   
   public void setExchangeAgreement( String val)
   {
      this.exchangeAgreement = val;
   }
   
   @XmlElement(name="orgFolderAccess")  
   public List<PropertyTag> getOrgFolderAccess()
   {
      return orgFolderAccess;
   }
   public void addOrgFolderAccess( PropertyTag prop)
   {
      if(orgFolderAccess == null) orgFolderAccess = new ArrayList<PropertyTag>();
      orgFolderAccess.add(prop);
   }

   /**
    * These setters keep the caller's list itself, not a copy, and accept null; the add methods
    * then recover from null by making a new list.
    */
   public void setOrgUserAccess(List<PropertyTag> orgUserAccess)
   {
      this.orgUserAccess = orgUserAccess;
   }   
   public void setOrgFolderAccess(List<PropertyTag> orgFolderAccess)
   {
      this.orgFolderAccess = orgFolderAccess;
   }
   public void setAbonentGroup(List<PropertyTag> abonentGroup)
   {
      this.abonentGroup = abonentGroup;
   }
   public void setRecepientGroup(List<PropertyTag> recepientGroup)
   {
      this.recepientGroup = recepientGroup;
   }
   
   /**
    * Each DictProperty nests as a dict element; inside an org, this name applies instead of the
    * class's own root name.
    */
   @XmlElement(name="dict")
   public List<DictProperty> getDictProperty()
   {
      return dictProperty;
   }
   
   public void addDictProperty(DictProperty dictPropertyVal)
   {
      if(dictProperty == null) dictProperty = new ArrayList<DictProperty>();
      dictProperty.add(dictPropertyVal);
   }
}
