package com.priretec.courier.proc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.model.DescriptorReader;
import com.priretec.courier.process.DocCheckResult;
import com.priretec.ui.IStateable;
import com.priretec.util.ConfigProp;
import com.priretec.util.SoftHashtable;
import com.priretec.util.xml.DOMTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Группа проверок, выполняющихся совместно.*/
public class CheckGroup implements IStateable {
	public static final String CHECKGROUP_CONFIGFILENAME = "Checkgroup.Configfilename";

	public static final String DEFAULT_CONFIGFILENAME = "config/chkstate.cfg";

	/**
	 * Символ-разделитель, используемый в качестве разделителя идентификаторов
	 * элементов конфигурационного файла.
	 */
	private static final char DOT_CHARACTER = '.';

	/** Кэш уже прочитанных из файлов и созданных гр. проверок*/
	private static Map cgroups = new SoftHashtable();

	/** Текущее состояние групп проверок*/
	private static ConfigProp state;

	/** Проверить, существует ли группа проверок для заданного типа документа.
	 * Сначала ищет группу в кэше, затем среди описаний проверок.
	 * @return Существует ли группа проверок
	 * */	
	public static boolean isCheckGroupExist(DocType type) {
		CheckGroup cg = (CheckGroup)cgroups.get(type.getID());
		if (cg != null) {
			return true;
		}
		return DescriptorReader.getInstance(type).existCheck(type.getID());
	}
	
	/** Получить заданную группу проверок. Возвращает либо существующую
	  * в кэше группу проверок, либо читает ее из файла и создаёт в памяти*/
	public static CheckGroup getCheckGroup(DocType type) throws Exception {
		String typeID = type.getID();
		CheckGroup cg = (CheckGroup)cgroups.get(typeID);
		if (cg != null) {
			return cg;
		}
                InputStream inputStream = DescriptorReader.getInstance(type).getCheck(type.getID());
        try {
            Document xdoc = DOMTools.createDocument(false, inputStream);
            Element xroot = xdoc.getDocumentElement();

            // По умолчанию используется кэш.
            String paramCache = ConfigProp.getDefaultConfig().
                getProperty("CacheDescription", "auto");

            // Если кэш снят, то все выравнивается по описанию.
            // Если не задано - дается значение атрибута из файла описания.
            if (paramCache.equalsIgnoreCase("auto")) {
				paramCache = xroot.getAttribute("cache");
            }
            // Any value other than "false" caches the group, including a missing cache attribute,
            // which reads as "". A group that is not cached is rebuilt, and its state reread, on
            // every call.
            boolean useCache = !paramCache.equalsIgnoreCase("false");
            cg = new CheckGroup(type, xroot);
            if (useCache) {
                cgroups.put(typeID, cg);
            }
        } finally {
            // The descriptor stream is closed even when parsing or construction fails.
            inputStream.close();
        }
				return cg;
	}

	/** Тип документа, для проверки которого предназначена данная группа*/
	private DocType type;
	/** Список вложенных проверок и групп проверок*/
	private List checks = new ArrayList();
	/** Имя пакета, содержащего Java-классы проверок, выполняемых в рамках
	  * данной группы проверок*/
	private String pkg;
	/** Данную проверку следует выполнить (да/нет)?*/
	private boolean enabled;
	private String name;


	private boolean breakOnFirstError = false;

	static {
		// Загрузить состояние групп проверок
		try {
			// If the state file cannot be read, an empty ConfigProp is used, so every group and
			// check restores as enabled.
			state = ConfigProp.getDefaultConfig().getProperties(CHECKGROUP_CONFIGFILENAME, DEFAULT_CONFIGFILENAME);
		} catch (IOException e) {
			state = new ConfigProp();
		}
	}

	CheckGroup(DocType _type, Element el) throws Exception {
		type = _type;
		init(el);
	}

	void init(Element el) throws Exception {
		setDesc(el.getAttribute("name").trim());
		// Only this element's own package attribute is used; a nested group does not inherit its
		// parent's package.
		setPakage(el.getAttribute("package"));
		// "true" in any letter case enables breaking; an absent attribute means false.
		setBreakOnFirstError(Boolean.valueOf(el.getAttribute("break")).booleanValue());
		NodeList xlist = el.getChildNodes();
		for (int i = 0; i < xlist.getLength(); i++) {
			Node node = xlist.item(i);
			// Text, comments and elements other than check/checkgroup (in any letter case) are
			// skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = node.getNodeName();
				if (nodeName.equalsIgnoreCase("check")) {
					addCheck(new Check(getPakage(), (Element)node));
				} else if (nodeName.equalsIgnoreCase("checkgroup")) {
					addCheckGroup(new CheckGroup(type, (Element)node));
				}
			}
		}
		// Nested groups restore here under the bare org/type part. The outermost group's restore
		// then recurses and reapplies each child under its full path.
		restoreState();
	}

	/** Добавить в группу заданную проверку*/
	void addCheck(Check c) {
		checks.add(c);
	}

	/** Добавить в группу заданную группу проверок*/
	void addCheckGroup(CheckGroup cg) {
		checks.add(cg);
	}

	/** Установить признак, что при встрече первой же ошибки, следует прервать
	  * дальнейшее выполнение проверок.
	  * По умолчанию не устанавливается.*/
	void setBreakOnFirstError(boolean value) {
		breakOnFirstError = value;
	}

	/** Задать имя пакета, содержащего Java-классы проверок, выполняемых в рамках
	  * данной группы проверок*/
	void setPakage(String _pkg) {
		pkg = _pkg;
	}

	/** Получить имя пакета, содержащего Java-классы проверок, выполняемых в рамках
	  * данной группы проверок*/
	String getPakage() {
		return pkg;
	}

	/** Задать строковое описание группы проверок*/
	void setDesc(String _name) {
		name = _name;
	}

	/** Получить строковое описание группы проверок*/
	public String getDesc() {
		return name;
	}
	
	/**
	 * Вызывать данную группу проверок в любом случае.
	 */
	public boolean isCallAlways() {
		boolean result = false;
		Iterator it = getChilds();
		while(it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof Check) {
				// True if any check anywhere below this group is callAlways.
				result |= ((Check)obj).isCallAlways();
			} else
				if (obj instanceof CheckGroup) {
					result |= ((CheckGroup)obj).isCallAlways();
				}
		}
		return result;
	}

	/** Получить признак, выполнять ли в дальнейшем эту проверку?
	  * @return True, если выполнять, false - в противном случае*/
	public boolean isEnabled() {
		return enabled;
	}

	/** Задать признак, выполнять ли в дальнейшем данную проверку*/
	public void setEnabled(boolean v) {
		enabled = v;
		// Overwrites the flags of direct Check children only. Nested groups keep their own flag
		// and are gated through ownerEnabled in checkDoc.
		setGroupEnabled(enabled);
	}
	// устанавливает isEnabled для всех проверок
	private void setGroupEnabled(boolean value) {
		Iterator it = getChilds();
		while(it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof Check) {
				((Check)obj).setEnabled(value);
			}
		}
	}

	public int getCheckCount() {
		return checks.size();
	}

	/**
	 * Returns either a Check or a CheckGroup.
	 */
	public Object getObjectAt(int n) {
		return checks.get(n);
	}

	/** Выполнить данную проверку на заданном документе*/
	public DocCheckResult checkDoc(Doc doc) throws Exception {
		return checkDoc(doc.getContent());
	}

	public Iterator getChilds() {
		return checks.iterator();
	}

	/** Выполнить данную проверку на заданном содержимом документа* @param docContent Содержимое заданного документа* @return Выполнив проверку, список ошибок и предупреждений об ошибках либо пустой список (все ОК)*/	
	public DocCheckResult checkDoc(DocContent docContent) throws Exception {
		return checkDoc(docContent,true);
	}

	/** Выполнить данную проверку на заданном содержимом документа* @param dc Содержимое заданного документа* @return Выполнив проверку, список ошибок и предупреждений об ошибках либо пустой список (все ОК)*/
	public DocCheckResult checkDoc(DocContent dc, boolean ownerEnabled) throws Exception {
		DocCheckResult result = new DocCheckResult(dc.getOwnedDoc(), null);
		Iterator it = checks.iterator();
		while(it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof Check) {
				boolean isNotContinue = processCheck((Check)obj, result, dc, ownerEnabled);
				if (isNotContinue) {
					break;
				}
			} else
				if (obj instanceof CheckGroup) {
					CheckGroup cg = (CheckGroup)obj;
					// A disabled subgroup still runs when this group's tree holds a callAlways
					// check. The subgroup's own disabled flag then lets only its callAlways checks
					// through.
					if (cg.isEnabled() || isCallAlways()) {
						// A break inside the subgroup stops only that subgroup; this loop
						// continues.
						result.addAll(cg.checkDoc(dc,enabled&&ownerEnabled));
					}
				}
		}
		return result;
	}
	
	private boolean processCheck(Check check, DocCheckResult result, DocContent dc, boolean ownerEnabled) {
		boolean returnRresult = false;
		// A check runs when it, this group and every enclosing group are enabled, or when it is
		// callAlways.
		boolean checkIsEnabled = check.isEnabled() && enabled && ownerEnabled;
		if (checkIsEnabled || check.isCallAlways()) {
			try {
				// Only ECheckFailed is recorded; any other exception propagates out of checkDoc.
				check.checkDoc(dc);
			} catch (ECheckFailed exc) {
				if (check.isCritical()) {
					result.addError(new CheckResult(exc, true));
					// Only a critical failure can stop the loop, and only when break is set.
					// Non-critical failures become warnings.
					returnRresult = breakOnFirstError;
				} else {
					result.addWarning(new CheckResult(exc, false));
				}
			}
		}
		return returnRresult;
	}

	public void saveState(Properties prop, String part) {
		// An unnamed group adds no key segment, so its children are keyed directly under part.
		// Example: part "ORG.T", group "G" and check "C" give the keys "ORG.T.G" and "ORG.T.G.C".
		String id = (getDesc().length() != 0) ? part + DOT_CHARACTER + getDesc() : part;
		prop.put(id, "" + isEnabled());
		Iterator it = checks.iterator();
		while (it.hasNext()) {
			((IStateable)it.next()).saveState(prop, id);
		}
	}

	public void restoreState(Properties prop, String part) {
		String id = (getDesc().length() != 0) ? part + DOT_CHARACTER + getDesc() : part;
		// The group flag must be set before the children are restored, because setEnabled
		// overwrites the flags of the direct checks.
		setEnabled(((ConfigProp) prop).getProperty(id, true));
		Iterator it = checks.iterator();
		while (it.hasNext()) {
			((IStateable)it.next()).restoreState(prop, id);
		}
	}

	// Store & restore in global ConfigProp, but without
	// saving to disk.
	public void saveState() {
		String statePart = getCurrentOrgStatePart();
		saveState(state, statePart);
	}

	public void restoreState() {
		String statePart = getCurrentOrgStatePart();
	        restoreState(statePart);
	}

	public void restoreState(String statePart) {
		restoreState(state, statePart);
	}

	public void saveState(String statePart) {
		saveState(state, statePart);
	}

	// save to global ConfigProp and save it to disk
	public void save() throws IOException {
		String statePart = getCurrentOrgStatePart();
		saveState(state, statePart);
		String stateFile = ConfigProp.getDefaultConfig().
			getProperty(CHECKGROUP_CONFIGFILENAME, DEFAULT_CONFIGFILENAME);
		// The whole shared state is written, including the parts of other organizations and types.
		state.save(stateFile, stateFile);
	}

	private String getCurrentOrgStatePart() {
		StringBuffer systemName = new StringBuffer(10);
		// State is kept per organization. Type ID "T" gives "ORG.T" when there is a current
		// organization, and just "T" when there is none.
		if (LocalOrg.getCurrentOrg() != null) {
			systemName.append(LocalOrg.getCurrentOrg().getSystemName()).
				append(DOT_CHARACTER);
		}
		return systemName.append(type.getID()).toString();
	}

}
