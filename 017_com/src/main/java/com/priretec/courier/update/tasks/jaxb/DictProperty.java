/*
 * Holds one dictionary entry of the XML read or written through JAXB: three string attributes
 * (dictName, keyFieldName and keyFieldValue) plus repeated dictRow child elements, all mapped by
 * annotations on the getters.
 */
package com.priretec.courier.update.tasks.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DictProperty
{
   private String dictName;
   private String keyFieldName;
   private String keyFieldValue;
   private List<DictRow> dictRow = new ArrayList<DictRow>();
   
   public void setDictName(String dictName)
   {
      this.dictName = dictName;
   }

   @XmlAttribute(name="dictName")
   public String getDictName()
   {
      return dictName;
   }
   
   public void setKeyFieldName(String name)
   {
      keyFieldName = name;
   }
   
   @XmlAttribute(name="keyFieldName")
   public String getKeyFieldName()
   {
      return keyFieldName;
   }
   
   public void setKeyFieldValue(String name)
   {
      keyFieldValue = name;
   }
   
   @XmlAttribute(name="keyFieldValue")
   public String getKeyFieldValue()
   {
      return keyFieldValue;
   }
   
   /**
    * Appends one row, and each row becomes its own dictRow element in the order added.
    */
   public void addDictRow(DictRow dictRowProp)
   {
      if(dictRow == null)
         dictRow = new ArrayList<DictRow>();
      dictRow.add(dictRowProp);
   }
   
   /**
    * There is no setter for this list, so the live list returned here is the one that gets filled
    * or written.
    */
   @XmlElement(name="dictRow")
   public List<DictRow> getDictRow()
   {
      return dictRow;
   }
   
}
