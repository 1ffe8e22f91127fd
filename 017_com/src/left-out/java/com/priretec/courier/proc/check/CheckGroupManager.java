/*
 * Builds check-group trees for document types and caches them. getCheckGroup fetches the type's
 * check descriptor through DescriptorReader, parses it into a DOM root, and lets
 * readCheckGroupParameters recurse into nested checks and groups. It then caches the result only
 * when the descriptor allows it and restores enable flags from a lazily loaded state file. save
 * writes a group's flags back into that shared in-memory state and, if asked, into the file as
 * well.
 */
package com.priretec.courier.proc.check;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.DescriptorReader;
import com.priretec.courier.util.CacheParameterReader;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.util.ConfigProp;
import com.priretec.util.SoftHashMap;
import com.priretec.util.xml.DOMTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckGroupManager
{
  private static CheckGroupManager instance;
  //HashMap (getSystemName() as key -> CheckGroup)
  private static Map<String, CheckGroup> cgroups = new SoftHashMap(50);
  //состояние флагов индивидуальной настройки доступности отдельных проверок и групп проверок для Документа
  private ConfigProp state;

  public final static String CHECKGROUP_CONFIGFILENAME = "CheckGroup.ConfigFileName";
  public final static String DEFAULT_CONFIGFILENAME = "chkstate.cfg";

  //состояние
  private ConfigProp getState()
  {
    // If the state file cannot be read, this falls back to an empty ConfigProp instead of failing;
    // since state is then non-null, the read is not retried.
    if (state == null)
      try
      {
        state = new ConfigProp(getStateFileName());
      }
      catch (IOException e)
      {
        state = new ConfigProp();
      }
      return state;
   }


  private CheckGroupManager(){}

  public static CheckGroupManager getInstance()
  {
    if (instance == null) instance = new CheckGroupManager();
    return instance;
  }

  public boolean isCheckGroupExist(DocType type)
  {
    CheckGroup cg = cgroups.get(type.getSystemName());
    // A cache hit answers without consulting the descriptor; otherwise this asks whether the
    // descriptor holds a check entry for the type's system name.
    return cg != null || DescriptorReader.getInstance(type).existCheck(type.getSystemName());
  }


  public CheckGroup getCheckGroup(DocType docType) throws Exception
  {
    String typeID = docType.getSystemName();
    CheckGroup result =  cgroups.get(typeID);
    if (result == null)
    {
      Element xroot = this.getRootElement(docType);

      result = new CheckGroup(typeID);
      readCheckGroupParameters(result, typeID, xroot);

      // When the descriptor disallows caching, every call parses the descriptor again and builds a
      // fresh group.
      if (CacheParameterReader.getInstance().isUseCache(xroot))
        cgroups.put(typeID, result);

      // Flags are restored only on newly built groups; a cached group is returned as is, keeping
      // any state changed since.
      result.restoreState(getState(), "");
    }
    return result;
  }

  private static final String ATTR_PACKAGE = "package";
  private static final String ATTR_NAME = "name";
  private static final String ATTR_BREAK = "break";
  private static final String TAG_CHECK = "check";
  private static final String TAG_CHECKGROUP = "checkgroup";

  public void readCheckGroupParameters(CheckGroup checkGroup, String stateName, Element params)
      throws Exception
  {
    checkGroup.setDesc(params.getAttribute(ATTR_NAME).trim());
    checkGroup.setPakage(params.getAttribute(ATTR_PACKAGE));
    // Boolean.valueOf is true only for "true" in any case; an absent attribute gives an empty
    // string from DOM and so false.
    checkGroup.setBreakOnFirstError(Boolean.valueOf(params.getAttribute(ATTR_BREAK)));

    NodeList xlist = params.getChildNodes();
    for (int i = 0; i < xlist.getLength(); i++)
    {
      Node node = xlist.item(i);
      // Text and comment nodes between elements are skipped; only element children become checks.
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        String nodeName = node.getNodeName();
        ICheck check = null;
        if (TAG_CHECK.equalsIgnoreCase(nodeName))
          check = new Check(checkGroup.getPakage(), (Element)node);
        else if (TAG_CHECKGROUP.equalsIgnoreCase(nodeName))
        {
          // Nested groups take the parent's stateName, not a name of their own.
          check = new CheckGroup(stateName);
          readCheckGroupParameters((CheckGroup)check, stateName, (Element)node);
        }
        checkGroup.addCheck(check);
      }
    }
  }

  private Element getRootElement(DocType docType) throws Exception
  {
    InputStream inputStream = DescriptorReader.getInstance(docType).getCheck(docType.getSystemName());

    Element result;
    try
    {
      Document xdoc = DOMTools.createDocument(false, inputStream);
      result = xdoc.getDocumentElement();
    }
    finally
    {
      // The stream is closed in finally even when parsing throws; the DOM is already fully built
      // by then.
      inputStream.close();
    }
    return result;
  }

  /**
   * Сохраняет состояние группы проверок в кэше и, при saveToFile, в
   * текущий файл параметров
   * @param checkGroup CheckGroup
   * @throws IOException
   */
  public void save(CheckGroup checkGroup, boolean saveToFile) throws IOException
  {
    // The shared in-memory state is updated first, so later restoreState calls see the new flags
    // even without writing to the file.
    ConfigProp configProp = getState();
    checkGroup.saveState(configProp, "");
    if (saveToFile)
    {
      String stateFile = getStateFileName();
      // The file is read afresh and only this group's keys are written over it before saving.
      ConfigProp tmpState = new ConfigProp(stateFile);
      checkGroup.saveState(tmpState, "");
      tmpState.save(stateFile, stateFile);
    }
  }

  private String stateFileName;
  private String getStateFileName()
  {
    // The path is resolved once through ConfigHelper and kept as an absolute path.
    if (stateFileName == null)
      stateFileName = ConfigHelper.getInstance().getConfigFile(CHECKGROUP_CONFIGFILENAME, DEFAULT_CONFIGFILENAME).getAbsolutePath();
    return stateFileName;
  }
}
