/*
 * Describes one signature entry inside an org: string attributes type, certFile, mscapiType and
 * mscapiName, a boolean isCrypto attribute, and repeated userAccess child elements.
 */
package com.priretec.courier.update.tasks.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SignProp
{
   private String type;
   private String certFile;
   /**
    * This is a primitive, so an absent isCrypto attribute leaves it false.
    */
   private boolean isCrypto;
   private String mscapiType;
   private String mscapiName;
   private List<PropertyTag> userAccess = new ArrayList<PropertyTag>();
   
   @XmlAttribute(name="certFile")
   public String getCertFile()
   {
      return certFile;
   }
   
   public void setCertFile(String name)
   {
      certFile = name;
   }
   
   @XmlAttribute(name="type")
   public String getType()
   {
      return type;
   }
   
   public void setType(String name)
   {
      type = name;
   }
   
   /**
    * As a boolean is-getter this pairs with setCrypto, so both names must stay matched for the
    * attribute to be read back into the object.
    */
   @XmlAttribute(name="isCrypto")
   public boolean isCrypto()
   {
      return isCrypto;
   }
   
   public void setCrypto( boolean val)
   {
      isCrypto=val;
   }
   
   @XmlElement(name="userAccess")
   public List<PropertyTag> getUserAccess()
   {
      return userAccess;
   }
   /**
    * Appends one entry; the null check covers a list that was replaced with null through
    * setUserAccess.
    */
   public void addUserAccess(PropertyTag prop)
   {
      if(userAccess == null)
         userAccess = new ArrayList<PropertyTag>();
      this.userAccess.add(prop);
   }
   /**
    * Replaces the whole list with the caller's list without copying it, so later changes by either
    * side are shared.
    */
   public void setUserAccess(List<PropertyTag> a)
   {
      this.userAccess=a;
   }
 
   @XmlAttribute(name="mscapiName")
   public String getMscapiName()
   {
      return mscapiName;
   }
   public void setMscapiName( String name)
   {
      this.mscapiName = name;
   }
   
   @XmlAttribute(name="mscapiType")
   public String getMscapiType()
   {
      return mscapiType;
   }
   
   public void setMscapiType( String val)
   {
      this.mscapiType=val;
   }
}
