/*
 * Reads a pension XML file through PensXMLReader into a flat map of property values keyed by
 * element names, plus a list of per-code maps used for RSV checks, and answers the IPensFileParser
 * getters from that map. Set the file through the constructor or setFile, call setSZV3SVODParser
 * if needed, then call parse() before any getter. Until parse() runs, the map is empty, so the
 * getters return null or their "" defaults. isNullRaschetSZV is separate: it opens the file again
 * and streams it with StAX, without using the map.
 */
package ru.priretec.pens.parser;

import com.priretec.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import ru.priretec.core.Log;

public class PensFileParserXML implements IPensFileParser
{
  private File file;
  /**
   * Set by parse(): true only when the document's "ТипДокумента" matches attrSvedType.
   */
  private boolean isPack;
  private String typeSved;
  /**
   * Starts true and is overwritten by the result of readXML() on each parse().
   */
  private boolean isParse = true;
  
  public static final String TYPE_VEDUPL = "ВЕДОМОСТЬ_УПЛАТЫ";
  public static final String TYPE_SZV3SVOD = "СВОДНАЯ_ВЕДОМОСТЬ";
   
  /**
   * The document type that marks a file as a pack; setSZV3SVODParser switches it, and it must be
   * called before parse() to take effect.
   */
  private String attrSvedType = TYPE_VEDUPL;
  
  /**
   * Replaced wholesale by readXML(), so values from an earlier parse do not carry over.
   */
  private Map<String, String> propertyFile = new HashMap<String, String>(1);
  
  private String typeForm;
  
  private List<HashMap> nachStartPeriodList;

  public PensFileParserXML(final File pensFile)
  {
    file= pensFile;
  }

  public PensFileParserXML()
  {
    
  }
  
  public void setSZV3SVODParser()
  {
    attrSvedType = TYPE_SZV3SVOD;
  }
  
  @Override
  public void setFile(final File pensFile)
  {
    file= pensFile;
  }
  
  @Override
  public boolean parse() throws Exception
  { 
    // Reset first so that a failed read leaves typeSved empty rather than holding the previous
    // file's type.
    typeSved = "";
    isParse = readXML();
    if(!isParse)
    {
      isPack = false;
      return false;
    }
    
    isPack = isPackFile();
      
    typeSved = getTypeSvedFile();
      
    typeForm = getTypeSvedForm();
    return isParse;
  }
  
  private String getTypeSvedForm() throws IOException
  {
    String result = propertyFile.get("ВидФормы");
    return (result != null) ? result : "";
  }

  @Override
  public String getPeriod()
  {
    String result;
    // "РасчетныйПериод" wins; otherwise quarter and year are joined only when both exist, e.g.
    // Квартал "3" and Год "Y" give "3-Y".
    result = propertyFile.get("РасчетныйПериод");
    if (result == null)
      if (propertyFile.get("ОтчетныйПериод.Квартал") != null && propertyFile.get("ОтчетныйПериод.Год") != null)
        result = propertyFile.get("ОтчетныйПериод.Квартал") + "-" + propertyFile.get("ОтчетныйПериод.Год");
    return (result != null) ? result : "";
  }
  
  @Override
  public String getYear()
  {
    String result = propertyFile.get("РасчетныйПериод");
    if(result == null)
      result = propertyFile.get("ОтчетныйПериод.Год"); 
    return result;
  }

  @Override
  public String getPeriodRSV()
  { 
    String kod = propertyFile.get("КодОтчетногоПериода");
    String year = propertyFile.get("КалендарныйГод");
    
    if(kod == null) 
    { 
      // A missing period code becomes "0", so the result always has the form code-year.
      kod = "0";
    }
    return kod+"-"+year;
  }
  
  @Override
  public String getPeriodPachIS()
  {
    return (propertyFile.get("ОтчетныйГод") != null) ? propertyFile.get("ОтчетныйГод") : "";
  }
  
  protected boolean readXML() throws Exception 
  {
    PensXMLReader reader = new PensXMLReader();
    boolean ok = reader.runParse(file);
    // The reader's map and list are taken even when runParse reports failure.
    propertyFile = reader.getPropertyFile();
    nachStartPeriodList = reader.getNachStartPeriodList();
    return ok;
  }
  
  private String getTypeSvedFile() throws IOException
  {
    return propertyFile.get("ТипДокумента");
  }

  private boolean isPackFile() throws IOException
  {
    String buff = propertyFile.get("ТипДокумента");
    // Compared ignoring case, so "ведомость_уплаты" also counts as a pack.
    if (buff != null && buff.equalsIgnoreCase(attrSvedType)) 
    {
      return true;
    }  else
      return false;
  }

  public boolean isParse()
  {
    return isParse;
  }

  /**
   * Takes the part after the last '-', e.g. "087-012-004512" gives "004512", then skips leading
   * zeros to "4512". Type 0 passes that to StringTools.padLeft with width 6 and '0'; any other
   * type returns "4512". It returns null when there is no dash or the tail is all zeros.
   */
  public String getRegNumber6(int type)
  {
    String regNumber = getRegNumber();
    int index = (regNumber != null) ? regNumber.lastIndexOf("-") : -1;
    if (index < 0) {
      return null;
    }
    String regNum = regNumber.substring(index + 1);
    int i = 0;
    for (;;)
    {
      if (i >= regNum.length()) {
        return null;
      }
      String sym = regNum.substring(i, i + 1);
      if (!sym.equals("0"))
        break;
      i++;
    }
    if (type == 0)
      return StringTools.padLeft(regNum.substring(i), 6, '0');
    return regNum.substring(i);
  }


  @Override
  public String getRegNumber6(boolean flag)
  {
    return getRegNumber6(0);
  }
  
  @Override
  public String getRegNumber6(boolean flag, boolean flag2)
  {
    return getRegNumber6(1);
  }

  @Override
  public String getRegNumber()
  {
    // "РегистрационныйНомер" takes precedence over "РегистрационныйНомерПФР".
    return propertyFile.get("РегистрационныйНомер") != null ? 
            propertyFile.get("РегистрационныйНомер") : propertyFile.get("РегистрационныйНомерПФР");
  }

  @Override
  public String getName()
  {
    return propertyFile.get("НаименованиеОрганизации") != null ? propertyFile.get("НаименованиеОрганизации") : propertyFile.get("НаименованиеКраткое");
  }

  @Override
  public boolean isPack()
  {
    return isPack;
  }

  @Override
  public String getTypeSved()
  {
    return typeSved;
  }
  @Override
  public String getNumberPack()
  {
    return propertyFile.get("Основной");
  }
  @Override
  public String getTypeSZV()
  {
    return propertyFile.get("ТипСведений");
  }
  @Override
  public String getKodRegion2()
  {
    String buff = getRegNumber();
    // The first three characters are the region code, e.g. "087" becomes "87" after the zeros are
    // stripped, and is then padded to two places.
    buff = buff.substring(0, 3);
    buff =  deleteFirstZero(buff);
    return StringTools.padLeft(buff, 2, '0');
  }
  @Override
  public String getKodRain2()
  {
    String buff = getRegNumber();
    // Characters 4 to 6, after the first dash in a "XXX-XXX-..." number, are the district code,
    // handled the same way as the region code.
    buff = buff.substring(4, 7);
    buff =  deleteFirstZero(buff);
    return StringTools.padLeft(buff, 2, '0');
  }
  @Override
  public String getFileNameTag()
  {
    return propertyFile.get("ИмяФайла");
  }
  @Override
  public String getDocCount()
  {
    return propertyFile.get("Количество");
  }
  public String deleteFirstZero(String value)
  {
    String buff = value;
    // Strips every leading zero, so "000" becomes an empty string.
    while(buff.startsWith("0"))
    buff = buff.substring(1);
    return buff;
  }

  @Override
  public String getPeriodKvartal()
  {
    return (propertyFile.get("ОтчетныйПериод.Квартал") != null ? propertyFile.get("ОтчетныйПериод.Квартал") : "");
  }

  @Override
  public String getPeriodYear()
  {
    return (propertyFile.get("ОтчетныйПериод.Год") != null ? propertyFile.get("ОтчетныйПериод.Год") : "");
  }
  @Override
  public String getCorrectionsNumber()
  {
    return propertyFile.get("НомерКорректировки");
  }
  
  @Override
  public Map<String, String> getProperties()
  {
    return propertyFile;
  }

  @Override
  public String getTypeForm()
  {
    return typeForm;
  }

  @Override
  public boolean isNullRaschetRSV()
  {
     // With no list, there are no start-period accruals, so the result counts as zero.
     if (nachStartPeriodList == null )
     {
       return true;
     }
    
     for (HashMap<String, String> hashMap : nachStartPeriodList) 
     {
       String codeStr = hashMap.get(PensXMLReader.RSV_CODE_STR);
       if (codeStr!=null) 
       {
         
         // Only entries whose code is one of the two start-period codes are checked; every other
         // value in such an entry must parse as zero, and the first non-zero value gives false.
         if (codeStr.equals(PensXMLReader.RSV_NACH_START_PERIOD_CODE) || codeStr.equals(PensXMLReader.RSV_UPL_START_PERIOD_CODE) )
         { 
          Set<String> keySet = hashMap.keySet();
          for (String key : keySet) 
          {
            // The code entry itself is skipped because it holds the code, not an amount.
            if (key.equalsIgnoreCase(PensXMLReader.RSV_CODE_STR)) 
            {
              continue;
            }
            
            String value = hashMap.get(key);
            if (!isZeroString(value.trim())) 
            {
              return false;
            }
          }
         }
       }
     }
     return true;
  }
  
  private boolean isZeroString(String string)
  {
    // Parsed as a double, so "0", "0.00" and "-0.0" all count as zero.
    Double result = Double.parseDouble(string);
    if (result == 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isNullRaschetSZV()
  {  
    
    FileInputStream in = null;
    XMLEventReader reader = null;
    try
    {
      in = new FileInputStream(file);
      XMLInputFactory factory = XMLInputFactory.newInstance();
      // External entities and DTD processing are turned off before this second, independent pass
      // over the file.
      factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      reader = factory.createXMLEventReader(in);
      while(reader.hasNext())
      {  
        final XMLEvent event = (XMLEvent)reader.next();
        
        if (event.isStartElement()) 
        {
          String name = event.asStartElement().getName().toString();
          
          // Only the event right after the start tag is examined. If it is character data with a
          // non-zero value, the check stops with false.
          if (name.equals("Начислено") && reader.hasNext()) 
          {
            final XMLEvent subEvent = (XMLEvent)reader.next();

            if (subEvent.isCharacters()) 
            {
              String data =  subEvent.asCharacters().getData();
              if (!isZeroString(data))
              { 
                return false;
              }
            }
            
          }
          
          if (name.equals("Уплачено") && reader.hasNext()) 
          {
            final XMLEvent subEvent = (XMLEvent)reader.next();

            if (subEvent.isCharacters()) 
            {
              String data =  subEvent.asCharacters().getData();
              if (!isZeroString(data))
              { 
                return false;
              }
            }
            
          }

        }
          
        }
    } 
    catch (Exception e)
    {
      Log.error("Ошибка загрузки конфига пропуска документов по типам для удаления", e);
      // Any failure, including a value that is not a number, is logged and treated as zero.
      return true;
    } 
    finally
    {
      // Both the stream and the reader are closed here on every exit path, and close errors are
      // logged without being thrown.
      if(in!=null)
      {
        try
        {
          in.close();
        } catch (IOException e)
        {
          Log.error("Ошибка загрузки конфига пропуска документов по типам для удаления", e);
        }
      }
      if(reader!=null)
      {
        try
        {
          reader.close();
        } catch (XMLStreamException e)
        {
          Log.error("Ошибка загрузки конфига пропуска документов по типам для удаления", e);
        }
      }
      
    }
    return true;

  }

}
