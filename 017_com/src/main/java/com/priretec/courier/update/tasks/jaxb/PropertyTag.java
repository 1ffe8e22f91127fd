package com.priretec.courier.update.tasks.jaxb;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A named entry of a list (access, group): <tag name="..."/>.
 */
public class PropertyTag
{
   private String name;

   public PropertyTag()
   {
   }

   public PropertyTag(String name)
   {
      this.name = name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   @XmlAttribute(name="name")
   public String getName()
   {
      return name;
   }
}
