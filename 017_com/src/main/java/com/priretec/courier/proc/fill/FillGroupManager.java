/*
 * Builds fill groups for a document type and state variant from the fill links in the type's
 * on-create descriptor XML, and caches them when the descriptor allows it. One shared instance
 * holds the cache and a lazily loaded state property set. Newly built groups restore their state
 * from that set, and save writes a group's state back to it and, on request, to the state file.
 */
package com.priretec.courier.proc.fill;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.DescriptorReader;
import com.priretec.courier.util.CacheParameterReader;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.util.ConfigProp;
import com.priretec.util.SoftHashMap;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillGroupManager {
	private static FillGroupManager instance;

	/**
	 * Keyed by getKey. getFillGroup adds a group only when the descriptor's cache setting allows
	 * it.
	 */
	private Map<String, FillGroup> fgroups = new SoftHashMap(20);
	private ConfigProp state;
	
	private static final String ATTR_PACKAGE = "package";
	private static final String TAG_LINK = "link";
	private static final char DOT_CHAR = '.';
	
	private String stateFileName;
	
	private FillGroupManager(){
		//empty - for singleton incapsulation
	}
	
	public static FillGroupManager getInstance(){
		if(instance==null)
			instance = new FillGroupManager();
		return instance;
	}
	
	/**
	 * If the state file is missing or unreadable, an empty property set is kept, so later calls do
	 * not try to read the file again.
	 */
	private ConfigProp getState() {
		if (state == null) {
			try {
				state = new ConfigProp(getStateFileName());
			}
			catch (IOException ex) {
				//если файла нет, то создаем пустой ConfigProp		
				state = new ConfigProp();	
			}
		}
		return state;
	}
	
	/**
	 * True on a cache hit, or otherwise when the descriptor reports an on-create entry for the
	 * type. The variant only matters for the cache lookup.
	 */
	public boolean isFillGroupExist(DocType docType, String stateVariant){
		String key = getKey(docType, stateVariant ); 
		
		FillGroup fg = fgroups.get(key);
		boolean result = (fg!=null);
		if(!result){
			result = DescriptorReader.getInstance(docType).existOnCreate(docType.getSystemName());            
		}			
		return result;
	}
	
	public FillGroup getFillGroup(DocType docType, String stateVariant ) throws Exception{
		String key = getKey(docType, stateVariant ); 
		
		FillGroup result = fgroups.get(key);
		if (result == null) {
			try {
				
				// The descriptor depends only on the type, so different variants build groups from
				// the same links under different keys.
				Element xroot = getRootElement(docType);
				result = new FillGroup(docType, key);
				readFillGroupParameters(result, xroot);
				if(CacheParameterReader.getInstance().isUseCache(xroot))
					fgroups.put (key, result);
			}
			catch (FileNotFoundException ex) {
				// Rethrown unwrapped, so callers can tell a missing descriptor from a bad one.
				throw ex;
			}
			catch (Exception ex) {
				throw new FillConfigurationException ("Ошибка конфигурирования процедур заполнения", ex);
			}
			// Runs only for newly built groups; a cache hit returns the group as it is.
			result.restoreState(getState());
		}
		return result;		
	}

	@SuppressWarnings("unchecked")
	public void readFillGroupParameters(FillGroup result, Element xroot)
			throws Exception {
		// Matches link elements at any depth, in document order, and gives each Fill the root's
		// package attribute.
		NodeList xlinklist = xroot.getElementsByTagName(TAG_LINK);
		int n=xlinklist.getLength();
		String pkg = xroot.getAttribute(ATTR_PACKAGE);
		
		for (int i=0; i<n; i++) {
			result.addFill (new Fill (pkg, (Element)xlinklist.item (i)));
		}			
	}
	
	private String getKey(DocType docType, String stateVariant) {
		// Type name "invoice" with variant "draft" gives the key "invoice.draft".
		return new StringBuffer(docType.getSystemName()).append(DOT_CHAR).append(stateVariant).toString();
	}
	
	private Element getRootElement(DocType docType) throws Exception {
		InputStream inputStream = DescriptorReader.getInstance(docType).getOnCreate(docType.getSystemName());
		Element result;
		try {
			Document xdoc = DOMTools.createDocument (false, inputStream);
			result = xdoc.getDocumentElement();			
		}
		finally {
			// The stream is closed even when parsing fails.
			inputStream.close();
		}
		return result;
	}	
	
	public void save(FillGroup fillGroup, boolean saveToFile) throws IOException {
		ConfigProp configProp = getState();
		fillGroup.saveState(configProp);
		if(saveToFile){
		    String stateFile = getStateFileName();
			// The file is reloaded rather than written from the shared state, so this group's
			// state is merged into the file's current contents.
			ConfigProp tmpState = new File(stateFile).exists() ? new ConfigProp(stateFile) : new ConfigProp();
			fillGroup.saveState(tmpState);
			tmpState.save(stateFile, stateFile);
		}		
	}

	/**
	 * Возвращает имя конфигурационного файла, в котором хранится текущее состояние правил заполнений
	 * @return
	 */
	private String getStateFileName() {
	    // Resolved once from the FillGroup.ConfigFileName setting, with fillstate.cfg as the
	    // default.
	    if (stateFileName == null) {
	        //получить путь к файлу состояния из настроек (по умолчанию fillstate.cfg)
            stateFileName = ConfigHelper.getInstance().getConfigFile(
                    "FillGroup.ConfigFileName", "fillstate.cfg").getAbsolutePath();

}
	    return stateFileName;
	}
	
	
}
