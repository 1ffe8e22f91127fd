/*
 * Builds and caches the fill groups run on new documents, keyed by document type ID and state
 * variant as "typeID.variant". getFillGroup parses the type's on-create descriptor, turns each
 * link element into a Fill, applies the persisted enabled flags and caches the group unless
 * caching is switched off. processDoc then runs the enabled fills in descriptor order. The enabled
 * flags of all groups live in one shared ConfigProp that is loaded lazily. saveState and
 * restoreState read and write it under keys of the form "part.field.procClass", and save writes it
 * to the configured file.
 */
package com.priretec.courier.proc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.DescriptorReader;
import com.priretec.util.ConfigProp;
import com.priretec.util.SoftHashtable;
import com.priretec.util.xml.DOMTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillGroup {

    private static Map fgroups = new SoftHashtable(); /* тип документа.вариант -> группа заполнения */
    private static ConfigProp state; /* состояние заполнения (enabled) */

	public static final String FILL_GROUP_CONFIG_FILE_NAME = "FillGroup.ConfigFileName";
	public static final String DEFAULT_CONFIG_FILE_NAME    = "config/fillstate.cfg";

    /**
     * Loaded on first use only. If reading fails with IOException, an empty ConfigProp is used
     * instead, so every fill then reads as enabled.
     */
    private static ConfigProp getState() {
        if( state == null ) {
			try {
				state = ConfigProp.getDefaultConfig().
										getProperties(FILL_GROUP_CONFIG_FILE_NAME,
												DEFAULT_CONFIG_FILE_NAME);
			} catch( IOException ex ) {
				state = new ConfigProp();
			}
		}
        return state;
    }

    /**
     * Does not load the group. On a cache miss it only asks the descriptor reader whether an
     * on-create descriptor exists for the type, so it can return true for a group that has never
     * been built.
     */
    public static boolean isFillGroupExist(DocType docType, String stateVariant) {
		StringBuffer sb = new StringBuffer(docType.getID());
		sb.append(".").append(stateVariant);
		FillGroup fg = (FillGroup)fgroups.get(sb.toString());
		boolean result = fg != null;
		if( ! result ) {
			result = DescriptorReader.getInstance(docType).existOnCreate(docType.getID());
		}
		return result;
	}

    /**
     * Returns the cached group when present. Otherwise it builds one, and a failure while parsing
     * or instantiating a procedure propagates and leaves nothing cached.
     */
    public static FillGroup getFillGroup(DocType docType, String stateVariant)
		throws Exception
    {
        String typeID = docType.getID();
		String key = new StringBuffer(typeID)
					.append(".").append(stateVariant)
					.toString();
		FillGroup fg = (FillGroup)fgroups.get(key);
		if( fg == null ) {
			InputStream inputStream = DescriptorReader.getInstance(docType).getOnCreate(docType.getID());
            try {
                Document xdoc = DOMTools.createDocument(false, inputStream);
                Element xroot = xdoc.getDocumentElement();
                // The global CacheDescription setting overrides the descriptor, and only "auto"
                // defers to the root's cache attribute. Caching is off only for "false" in any
                // case, so an empty or missing attribute still caches.
                String paramCache = ConfigProp.getDefaultConfig().getProperty("CacheDescription", "auto");
                if( paramCache.equalsIgnoreCase("auto")) {
                    paramCache = xroot.getAttribute("cache");
                }
                boolean useCache = ! paramCache.equalsIgnoreCase("false");
                String pkg = xroot.getAttribute("package");
                NodeList xlinklist = xroot.getElementsByTagName("link");
                fg = new FillGroup(docType, key);
                // Fills are added in the document order of the link elements, and processDoc runs
                // them in that same order.
                for( int i = 0, n = xlinklist.getLength(); i < n; i++ ) {
                    fg.addFill( new Fill(pkg, (Element)xlinklist.item(i)) );
                }
                // The flags are restored before the group is cached, so the cached instance
                // already carries the persisted flags. The state section name is the same key as
                // the cache key, for example "INV.draft".
                fg.restoreState(getState(), key);
                if( useCache ) {
                    fgroups.put(key, fg);
                }
			}
			finally {
				// Runs even when parsing or a Fill constructor throws, so the descriptor stream is
				// always released.
				inputStream.close();
			}
        }
		return fg;
    }

    static FillGroup createTestInstance(Vector fillsVector) {
        FillGroup fillGroup = new FillGroup();
        fillGroup.fills = fillsVector;
        return fillGroup;
    }

    private Vector fills             = new Vector();
    private DocType type;
    private String stateName;

    private FillGroup() {
    }

	FillGroup(DocType _type, String _stateName) {
		type = _type;
		stateName = _stateName;
	}

	void addFill(Fill f)
	{
		fills.addElement(f);
	}

	public Vector getFills()
	{
		return fills;
	}

	public int getFillCount()
	{
		return fills.size();
	}

	public Fill getFillAt(int n)
	{
		return (Fill)fills.elementAt(n);
	}

	public DocType getDocType()
	{
		return type;
	}

	public void processDoc(DocContent dc)
				throws Exception
	{
		for( Enumeration e = fills.elements(); e.hasMoreElements(); ) {
			Fill f = (Fill)e.nextElement();
			if( f.isEnabled() )
				f.fillDoc(dc);
		}
	}

	/**
	 * Writes one entry per fill, with the value "true" or "false". For example, with part
	 * "INV.draft", field "date" and procedure class "a.B", the key is "INV.draft.date.a.B". Two
	 * fills with the same field and procedure class share one key, and the later one wins.
	 */
	public void saveState(ConfigProp prop, String part)
	{
		for( Enumeration e = fills.elements(); e.hasMoreElements(); ) {
			Fill f = (Fill)e.nextElement();
			String fname = f.getFieldName()
						+ "."
						+ f.getProc().getClass().getName();
			prop.put(
					part + "." + fname,
					"" + f.isEnabled()
				);
		}
	}

	public void restoreState(ConfigProp prop, String part)
	{
		for( Enumeration e = fills.elements(); e.hasMoreElements(); ) {
			Fill f = (Fill)e.nextElement();
			String fname = f.getFieldName()
						+ "."
						+ f.getProc().getClass().getName();
			// A fill with no stored entry becomes enabled, so new links in a descriptor start
			// switched on.
			f.setEnabled(prop.getProperty(part + "." + fname, true));
		}
	}

	public void saveState()
	{
		saveState(getState(), stateName);
	}

	public void saveState(ConfigProp prop)
	{
		saveState(prop, stateName);
	}

	public void restoreState(ConfigProp prop)
	{
		restoreState(prop, stateName);
	}

    /**
     * Copies this group's flags into the shared state first, so the file also keeps every other
     * group's flags already loaded. The file name comes from the default config, with the built-in
     * path as fallback.
     */
    public void save() throws IOException {
        saveState();
		ConfigProp defaultConfig = ConfigProp.getDefaultConfig();
        String stateFile = defaultConfig.getProperty(FILL_GROUP_CONFIG_FILE_NAME, DEFAULT_CONFIG_FILE_NAME);
        getState().save(stateFile, stateFile);
    }


}
