package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.intf.IChapter;
import com.priretec.mns.formatchecker.intf.IMNSConditionScript;
import com.priretec.mns.formatchecker.intf.IMNSDocSchema;
import com.priretec.mns.formatchecker.intf.IMaskChecker;
import com.priretec.mns.formatchecker.intf.IRequisite;
import com.priretec.mns.formatchecker.intf.IRequisiteBlock;
import com.priretec.mns.formatchecker.mask.MaskCheckerBuilder;
import com.priretec.mns.formatchecker.script.MNSConditionScript;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.xmlchecker.MNSXMLFile;
import com.priretec.mns.xmlchecker.MNSXMLScriptChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Класс для хранения информации о схеме формата отчета - порядка и структуры реквизитов, правил, разделов и т.д.
 * Для каждой версии формата находится свой ХМЛ файл с описанием схемы формата
 */
public class MNSDocSchema extends DefaultHandler implements IMNSDocSchema {

	/**
	 * код вида отчета 
	 */
	protected String knd;
	
	/**
	 * версия отчета
	 */
	protected String version;

	/**
	 * дата начального действия формата
	 */
	protected Date start;

	/**
	 * дата конечного действия формата отчета
	 */
	protected Date finish;
	
	/**
	 * ссылка на кэш для хранения списков значений и других ресурсов
	 */
	protected MNSFormatCache schemaCache;
	
	/**
	 * флаг, показывающий, что схема формата отчета загружена
	 */
	protected boolean schemaLoaded = false;
	
	/**
	 * имя файла, из которого берется описание схемы формата (дополнительное поле, используется только при парсинге описания схемы)
	 */
	protected String filename;
	
	/**
	 * корень (корневой раздел) структуры схемы формата
	 */
	protected IChapter rootChapter;
	
	/**
	 * текущий реквизит (служебный атрибут, используется только при парсинге xml-файла с описанием схемы формата)
	 */
	protected IRequisite currReq = null;
	
	/**
	 * текущий блок реквизитов (служебный атрибут, используется только при парсинге xml-файла с описанием схемы формата)
	 */
	protected IRequisiteBlock currentBlock = null;
	
	/**
	 * список разделов схемы формата (используется только при парсинге xml-файла с описанием схемы формата)
	 */
	protected List<IChapter> chapters = new ArrayList<IChapter>();
	
	/**
	 * список блоков реквизитов внутри разделов (используется только при парсинге xml-файла с описанием схемы формата)
	 */
	protected List<IRequisiteBlock> blocks = new ArrayList<IRequisiteBlock>();
	
	/**
	 * список элементов "граф раздела" (используется только при парсинге xml-файла с описанием схемы формата)
	 */
	protected List<MNSGraphArc> arcs = new ArrayList<MNSGraphArc>();
	
	/**
	 * хэш-таблица для сопоставления реквизита с блоком реквизитов, в котором он должен быть
	 */
	protected CaseInsensitiveHashMap<IRequisiteBlock> reqBlockMap = new CaseInsensitiveHashMap<IRequisiteBlock>(111);
	
	/**
	 * хэш-таблица для сопоставления имени реквизита с его описанием (используется только при парсинге xml-файла с описанием схемы формата)
	 */
	protected CaseInsensitiveHashMap<IRequisite> reqMap = new CaseInsensitiveHashMap<IRequisite>(111);
	
	/**
	 * хэш-таблица для сопоставления имени списка значений с его содержимым (используется только при парсинге xml-файла с описанием схемы формата)
	 */
	protected CaseInsensitiveHashMap<Set<String>> lovs = new CaseInsensitiveHashMap<Set<String>>(7);
	
	/**
	 * список значений, который читается в данный момент (используется только при парсинге xml-файла с описанием схемы формата)
	 */
	protected Set<String> currentLOV = null;
	
	/**
	 * StringBuilder для конкатенации TEXT-полей из xml-файла (используется только при парсинге xml-файла с описанием схемы формата)
	 */
	protected StringBuilder valueBuilder = new StringBuilder();
	
	/**
	 * список реквизитов, для которых могут использоваться таблицы списков значений (используется только при парсинге xml-файла с описанием схемы формата)
	 */
	protected List<ExtendedMNSRequisite> extReqs = new ArrayList<ExtendedMNSRequisite>();

	/**
	 * указатель на локатор при парсинге xml-файла с описанием схемы формата
	 */
	protected Locator docLocator = null;
	
	/**
	 * фиктивный начальный блок реквизитов (в разделе с номером -1)
	 */
	protected IRequisiteBlock dummyStartBlock = null;
	
	/**
	 * фиктивный конечный блок реквизитов (в разделе с номером -2)
	 */
	protected IRequisiteBlock dummyStopBlock = null;
	
	/**
	 * скриптовые условия реквизитов (экземпляры класса MNSConditionScript) по имени реквизита
	 */
	protected CaseInsensitiveHashMap<IMNSConditionScript> conditions = new CaseInsensitiveHashMap<IMNSConditionScript>(11);
	
	/**
	 * список постпроверок формата (атрибут expr тега aftercheck)
	 */
	protected List<IMNSConditionScript> afterchecks = new ArrayList<IMNSConditionScript>();

	/**
	 * список имен реквизитов, которые встречаются в скриптовых выражениях в форматах для текущей версии отчета
	 * временное хранилище, используется только во время разбора описания структуры отчета
	 */
	protected List<String> reqsInScript = new ArrayList<String>();

	/**
	 * маска реквизита "Адрес" (используется для определения реквизита "Адрес", для которого нет template="Address")
	 */
	public static final String ADDRESS_MASK = "K(3),N(6),K(2),T1(40),T1(40),T1(40),T1(40),T1(7),T1(7),T1(7)";
	
	/**
	 * список имен реквизитов ФИО, которые всегда помечаются как используемые в скриптовых правилах
	 */
	public static Set<String> fioReqs = new HashSet<String>(7);
	
	static {
		fioReqs.add("ФИОРук");
		fioReqs.add("ФИОБух");
		fioReqs.add("ФИОУпПред");
		fioReqs.add("УпПред");
		fioReqs.add("ФИО");
	}
	
	/**
	 * имя файла XSD-схемы
	 */
	protected String xsdSchemaName = null;
	
	/**
	 * список кодов отчетных периодов, допустимых для данной версии формата. null - разрешены все коды периодов.
	 */
	protected Set<String> allowedPeriods = null;

	public MNSDocSchema() {
	}
	
	public MNSDocSchema(String knd, String version, Date start, Date finish, MNSFormatCache schemaCache) {
		this.knd = knd;
		this.version = version;
		this.start = start;
		this.finish = finish;
		this.schemaCache = schemaCache;
		// The file name is built from knd and version, for example 1151001_5.01 gives
		// 1151001_5.01.xml.
		filename = knd + "_" + version + ".xml";
		
		// для КНД 11520x с четырехсимвольной версией имя файла имеет префикс "a_"
		if (knd.startsWith("11520") && version.length() == 4)
			filename = "a_" + filename;
	}

	public String getKnd() {
		return knd;
	}
	public String getVersion() {
		return version;
	}
	public Date getStart() {
		return start;
	}
	public Date getFinish() {
		return finish;
	}
	
	public MNSFormatCache getSchemaCache() {
		return this.schemaCache;
	}

	public boolean isLoaded() {
		// Both the flag and a built tree are needed.
		return schemaLoaded && rootChapter != null;
	}
	
	/**
	 * Основной метод, загружающий описание структуры формата для версии из файла filename.
	 * Читает xml-файл стандартными средствами и разбирает его для заполнения внутренних коллекций описанием схемы формата.
	 * После завершения разбора соответствующие коллекции, предназначенные для создания внутренней структуры разделов и блоков, очищаются
	 * @throws Exception
	 */
	public synchronized void loadDescription() throws Exception {
		// The method is synchronized and returns at once after the first successful load, so
		// concurrent callers parse the file only once.
		if (schemaLoaded)
			return;
		
		// для версий, не начинающихся с 2 или 3, описание структуры здесь не загружается
		boolean isOldFormat = version.startsWith("2") || version.startsWith("3");
		// Versions not starting with 2 or 3 are marked loaded without parsing. rootChapter stays
		// null for them, so isLoaded still returns false.
		if (! isOldFormat) {
			this.schemaLoaded = true;
			return;
		}
		
		// Resets anything left partly filled by an earlier failed attempt. After a successful load
		// these collections may be null, but the schemaLoaded check above returns before reaching
		// here.
		this.blocks.clear();
		this.chapters.clear();
		this.arcs.clear();
		this.reqBlockMap.clear();
		this.reqMap.clear();
		this.reqsInScript.clear();
		this.extReqs.clear();
		this.conditions.clear();
		this.afterchecks.clear();
		rootChapter = null;
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        // External general and parameter entities are turned off, so the parser does not fetch
        // outside content named in the schema file.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser saxParser = spf.newSAXParser();
        File file = new File(schemaCache.getXsdFolder() + "/" + filename);
        if (! file.exists()) {
        	throw new Exception("Файл " + filename + " отсутствует.");
        }
        saxParser.parse(file, this);

        // The tree can only be built once the whole file has been read, because arcs, chapters and
        // blocks may appear in any order.
        this.rebuildFormatStructure();

        this.schemaLoaded = true;
	}
	
	public Locator getDocLocator() {
	    return docLocator;
	}
	
	@Override
	public void setDocumentLocator(Locator loc) {
	    this.docLocator = loc;
	}

	@Override
	public void error(SAXParseException e) throws SAXParseException {
	    // Recoverable parse errors are rethrown, so any schema error stops loading and reports the
	    // line.
	    throw new SAXParseException("Ошибка парсинга схемы в строке " + e.getLineNumber() + ": " + e.getMessage(), this.docLocator);
	}

	/**
	 * Метод, вызываемый при обнаружении события "открытие тега" при парсинге xml-файла с описанием структуры формата
	 */
	@Override
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
		if (sName.equals("fmt")) {
			if (this.currentBlock == null) {
				throw new SAXException("Ошибка парсинга схемы в строке " + this.docLocator.getLineNumber() + ":  тэг fmt обнаружен вне контекста блока!");
			}
			String mask = attrs.getValue("mask");
			String mnd = attrs.getValue("mnd");
			int mndType = 0;
			
			// Both the Cyrillic and the Latin letter O map to 0. A missing or empty mnd throws a
			// runtime exception here rather than a SAXException.
			switch (mnd.charAt(0)) {
				case 'О':
				case 'O': mndType = MNSRequisite.TYPE_O; break;
				
				case 'П': mndType = MNSRequisite.TYPE_P; break;
				
				case 'Н': mndType = MNSRequisite.TYPE_N; break;
				
				case 'У': mndType = MNSRequisite.TYPE_U; break;
				
				default: throw new SAXException("Ошибка парсинга схемы в строке " + this.docLocator.getLineNumber() + ": неизвестный тип атрибута mnd=" + mnd);
			}
			
			String prop = attrs.getValue("prop");
			String fixed = attrs.getValue("fixed");
			String taboo = attrs.getValue("taboo");
			String template = attrs.getValue("template");
			String lov = attrs.getValue("lov");
			
			IRequisite req = null;
			IMaskChecker checker = null;
			try {
				mask = MaskCheckerBuilder.trimMask(mask);
				checker = this.schemaCache.getCheckerForMask(mask);
			} catch (Exception e) {
				throw new SAXException("Ошибка парсинга схемы в строке " + this.docLocator.getLineNumber() + ": " + e.getMessage() + " (реквизит: " + prop + ")");
			}
			
			// реквизит с маской адреса без указанного шаблона считаем адресом
			if (template == null && mask.length() == 60 && mask.equals(ADDRESS_MASK)) {
				// The length test of 60 equals ADDRESS_MASK's length and only short-cuts the
				// string comparison.
				template = "Address";
			}
			
			// A plain requisite is built only when none of fixed, taboo, template or lov is
			// present. Extended ones are kept in extReqs so their value lists can be attached
			// after parsing.
			if (fixed == null && taboo == null && template == null && lov == null) {
				req = new MNSRequisite(prop, mndType, checker);
			} else {
				ExtendedMNSRequisite req1 = new ExtendedMNSRequisite(prop, mndType, checker);
				if (fixed != null)
					req1.setFixedValue(fixed);
				if (taboo != null)
					req1.setTaboo(taboo);
				if (template != null)
					req1.setTemplate(template);
				if (lov != null) {
					req1.setLovName(lov);
				}
				
				req = req1;
				extReqs.add(req1);
			}

			// ФИО requisites are always needed in scripts. Any taboo set above is dropped for
			// them, so this must run after the extended requisite is built.
			if (fioReqs.contains(prop)) {
				req.setNeededInScript(true);
				if (req instanceof ExtendedMNSRequisite)
					((ExtendedMNSRequisite)req).setTaboo(null);
			}

			this.currentBlock.addRequisite(req);
			// A repeated prop overwrites both map entries, so the last fmt wins. The block still
			// holds every copy added to it.
			this.reqBlockMap.put(prop, this.currentBlock);
			this.reqMap.put(prop, req);
			this.currReq = req;
		} else if (sName.equals("block")) {
			// начало блока реквизитов
			this.currentBlock = new MNSRequisiteBlock(null);
			this.blocks.add(this.currentBlock);
			
			String expr = attrs.getValue("expr");
			// A script that fails to compile is logged and skipped, and the block is kept without
			// it. Requisite names used in any script are collected in reqsInScript.
			if (expr != null) {
				try {
					IMNSConditionScript script = new MNSConditionScript(expr, this.reqsInScript);
					String complex = attrs.getValue("complex");
					script.setComplex(complex != null && complex.equalsIgnoreCase("true"));
					this.currentBlock.setBlockStartScript(script);
				} catch (Exception e) {
					System.err.println("Ошибка парсинга схемы, доп.условие в строке " + this.docLocator.getLineNumber() + ": " + e.getMessage() + "\r\n[" + expr + "], условие будет игнорировано!");
				}
			}
			
			expr = attrs.getValue("expr2");
			if (expr != null) {
				try {
					IMNSConditionScript script = new MNSConditionScript(expr, this.reqsInScript);
					String complex = attrs.getValue("complex2");
					script.setComplex(complex != null && complex.equalsIgnoreCase("true"));
					this.currentBlock.setBlockEndScript(script);
				} catch (Exception e) {
					System.err.println("Ошибка парсинга схемы, доп.условие в строке " + this.docLocator.getLineNumber() + ": " + e.getMessage() + "\r\n[" + expr + "], условие будет игнорировано!");
				}
			}
		} else if (sName.equals("node")) {
			// описание раздела
			String name = attrs.getValue("name");
			String mnd = attrs.getValue("mnd");
			// Only the exact value "1" counts as true. A missing mnd or rep attribute throws a
			// NullPointerException.
			boolean mndType = mnd.equals("1");
			String rep = attrs.getValue("rep");
			boolean repeatable = rep.equals("1"); 
			String prop = attrs.getValue("prop");
			String nid = attrs.getValue("nid");
			
			// nid must parse as a long. Values -1 and -2 are also used by the dummy chapters.
			Long id = Long.parseLong(nid);
			IChapter chapter = new MNSChapter(id, name, prop, mndType, repeatable, this);
			this.chapters.add(chapter);
		} else if (sName.equals("arc") || sName.equals("xarc")) {
			String src = attrs.getValue("src");
			String dst = attrs.getValue("dst");
			// The arc is stored with dst as node1 and src as node2. findArcToParent matches a
			// chapter against node2, so in the file dst names the parent and src the child. An
			// xarc marks the child as exclusive.
			MNSGraphArc arc = new MNSGraphArc(Integer.parseInt(dst), Integer.parseInt(src), sName.equals("xarc"));
			this.arcs.add(arc);
		} else if (sName.equals("lov")) {
			this.currentLOV = new HashSet<String>();
			// A second lov with the same name replaces the first one.
			this.lovs.put(attrs.getValue("name"), this.currentLOV);
		} else if (sName.equals("cond")) {
			String prop = attrs.getValue("prop");
			String expr = attrs.getValue("expr");
			try {
				IMNSConditionScript script = new MNSConditionScript(expr, this.reqsInScript);
				this.conditions.put(prop, script);
			} catch (Exception e) {
				System.err.println("Ошибка парсинга схемы, условие в строке " + this.docLocator.getLineNumber() + ": " + e.getMessage() + "\r\n[" + expr + "], реквизит " + prop + ", условие будет игнорировано!");
			}
		} else if (sName.equals("aftercheck")) {
			String expr = attrs.getValue("expr");
			try {
				IMNSConditionScript script = new MNSConditionScript(expr, this.reqsInScript);
				String complex = attrs.getValue("complex");
				script.setComplex(complex != null && complex.equalsIgnoreCase("true"));
				this.afterchecks.add(script);
			} catch (Exception e) {
				System.err.println("Ошибка парсинга схемы, доп.условие в строке " + this.docLocator.getLineNumber() + ": " + e.getMessage() + "\r\n[" + expr + "], условие будет игнорировано!");
			}
		}
	}

	/**
	 * Метод, вызываемый при парсинге TEXT-поля в формате. Конкатенирует TEXT-поле в StringBuilder, который читается при встрече события "конец тега"
	 */
	@Override
	public void characters(char[] buf, int offset, int len) throws SAXException {
		this.valueBuilder.append(buf, offset, len);
	}

	@Override
	public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
		// Читаем сложившийся текст
		String s = this.valueBuilder.toString();
		// The buffer is reset at every closing tag. Text therefore collects from the previous
		// closing tag onward and may include whitespace between tags, which the trim on <it>
		// removes.
		this.valueBuilder.setLength(0);
		
		if (sName.equals("block")) {
			this.currentBlock = null;
		} else if (sName.equals("lov")) {
			this.currentLOV = null;
		} else if (sName.equals("it")) {
			if (this.currentLOV == null)
				throw new SAXException("Ошибка парсинга схемы в строке " + this.docLocator.getLineNumber() + ": элемент <it> " + s + " находится вне контекста <lov>!");
			// Values are stored trimmed and in upper case, and isValueInLOV uppercases the value
			// it looks up, so matching ignores case.
			this.currentLOV.add(s.trim().toUpperCase());
		}
		
	}
	
	protected IChapter findChapterById(long id) {
		for (IChapter chapter : this.chapters) {
			if (chapter.getId() == id)
				return chapter;
		}
		
		return null;
	}
	
	protected MNSGraphArc findArcToParent(IChapter chapter) {
		long id = chapter.getId();
		for (MNSGraphArc arc : this.arcs) {
			if (id == arc.getNode2())
				return arc;
		}
		
		return null;
	}
	
	/**
	 * Метод, формирующий иерархическую структуру разделов отчета на основании разобранного ранее графа.
	 * При обнаружении несоответствия или ошибки в описании генерирует исключение
	 * @throws Exception
	 */
	protected void rebuildFormatStructure() throws Exception {
		if (this.arcs.size() == 0) {
			throw new Exception("Не обнаружена информация о структуре графа!");
		}
		
		long root = this.arcs.get(0).getNode1();
		this.rootChapter = findChapterById(root);

		MNSChapter dummyStartChapter = new MNSChapter(-1L, "DUMMYSTARTCHAPTER", "###DUMMYSTART###", false, false, this);
		this.dummyStartBlock = new MNSRequisiteBlock(dummyStartChapter);
		dummyStartChapter.addBlock(this.dummyStartBlock);

		MNSChapter dummyStopChapter = new MNSChapter(-2L, "DUMMYSTOPCHAPTER", "###DUMMYSTOP###", false, false, this);
		this.dummyStopBlock = new MNSRequisiteBlock(dummyStopChapter);
		dummyStopChapter.addBlock(this.dummyStopBlock);
		
		for (IChapter chapter : this.chapters) {
			MNSGraphArc arc = findArcToParent(chapter);
			if (arc != null) {
				IChapter c2 = findChapterById(arc.getNode1());
				if (c2 == null)
					throw new Exception("Ошибка описания графа, ребро " + arc.getNode1() + "-" + arc.getNode2());
				
				// A second parent is only logged, and the link is still made.
				if (chapter.getParentChapter()  != null) {
					System.err.println("Ошибка построения графа! У раздела " + chapter.getId() + " более одного родителя!");
				}
				
				// связываем разделы, образуя дерево
				c2.addSubchapter(chapter);
				
				chapter.setExclusive(arc.isExclusive());
			}
			
			String signal = chapter.getSignalRequisite();
			if (signal == null)
				continue;
			
			// Every chapter with a signal requisite must find that requisite in some block, or
			// loading fails.
			IRequisiteBlock block = this.reqBlockMap.get(signal);
			if (block == null) {
				throw new Exception("Ошибка описания раздела ["+chapter.getName()+"], не найден сигнальный реквизит " + signal);
			}
			
			block.setChapter(chapter);
		}
		
		IChapter currChapter = null;
		// Blocks are attached in document order. A block with no chapter of its own joins the
		// chapter of the nearest preceding block that has one. Only blocks holding a signal
		// requisite get a chapter in the loop above, so the first block in the file must hold one,
		// or an exception is thrown.
		for (IRequisiteBlock block : this.blocks) {
			IChapter c = block.getChapter();
			if (c == null)
				c = currChapter;
			else
				currChapter = c;
			
			if (c == null)
				throw new Exception("Неверная структура блоков (для начала списка невозможно найти родительский раздел)");
			
			c.addBlock(block);
		}
		
		// подключаем таблицы значений
		for (ExtendedMNSRequisite req : extReqs) {
			String lov = req.getLovName();
			if (lov == null)
				continue;

			// A list defined in this file takes precedence over the global list of the same name.
			// If neither exists, the requisite loses its lov name and is checked without one. The
			// message is printed only in stats mode.
			Set<String> set = this.lovs.get(lov);
			if (set == null)
				set = MNSXMLScriptChecker.loadGlobalLOV(lov, schemaCache.getXsdFolder(), null);
			
			if (set == null) {
				req.setLovName(null);
				if (MNSXMLFile.showStatsMode)
					System.err.println("Не обнаружен LOV '" + lov +"', реквизит " + req.getName());
				continue;
			}
			
			req.setLov(set);
		}

		// помечаем реквизиты, которые встретились в скриптовых правилах
		for (String prop : this.reqsInScript) {
			IRequisite req = this.reqMap.get(prop);
			if (req != null)
				req.setNeededInScript(true);
		}
		
		// The first arc's parent is only a starting point, so climb to the topmost chapter. The
		// loop also stops on a chapter that is its own parent, so a self-loop cannot spin forever.
		while (rootChapter.getParentChapter() != null && rootChapter.getParentChapter() != rootChapter) {
			rootChapter = rootChapter.getParentChapter();
		}

		// The dummy chapters -1 and -2 become the first and last children of the root.
		// isCorrectSequence uses their blocks to stand for the start and end of the document.
		rootChapter.addSubchapterFirst(dummyStartChapter);
		rootChapter.addSubchapter(dummyStopChapter);
		
		// очищаем уже ненужные временные коллекции
		this.lovs = null;
		this.blocks = null;
		this.chapters = null;
		this.arcs = null;
		this.extReqs = null;
		// reqsInScript is emptied rather than nulled, so the clear call in loadDescription still
		// works on a later load.
		this.reqsInScript.clear();
	}

	public IChapter getRootChapter() {
		return rootChapter;
	}

	public Map<String, IRequisiteBlock> getReqBlockMap() {
		return this.reqBlockMap;
	}

	public IRequisiteBlock getBlockForRequisite(String name) {
		return this.reqBlockMap.get(name);
	}
	
	/**
	 * A null block1 means the start of the document and a null block2 means its end, so both are
	 * replaced by the dummy blocks before the order check.
	 */
	public boolean isCorrectSequence(IRequisiteBlock block1, IRequisiteBlock block2) {
		if (block1 == null)
			block1 = this.dummyStartBlock;
		if (block2 == null)
			block2 = this.dummyStopBlock;
		
		return block2.isSuitableAfter(block1);
	}
	
	public boolean isValueInLOV(String value, String lov) {
		// An unknown list name yields false rather than an error.
		Set<String> set = lovs.get(lov);
		if (set == null)
			return false;
		
		return set.contains(value.toUpperCase());
	}

	public IMNSConditionScript getConditionScript(String reqName) {
		return this.conditions.get(reqName);
	}

	public List<IMNSConditionScript> getAfterchecks() {
		return this.afterchecks;
	}

	public String getXsdSchemaName() {
		return xsdSchemaName;
	}

	public void setXsdSchemaName(String s) {
		xsdSchemaName = s;
	}

	public Set<String> getAllowedPeriods() {
		return allowedPeriods;
	}
	
	public static final String MONTH_CODES = "01,02,03,04,05,06,07,08,09,10,11,12";
	public static final String MONTH_CODES_LIQ = "71,72,73,74,75,76,77,78,79,80,81,82";
	public static final String MONTH_CODES_ACC = "35,36,37,38,39,40,41,42,43,44,45,46";
	public static final String QUATER_CODES = "21,22,23,24";
	public static final String ALL_CODES = "01,02,03,04,05,06,07,08,09,10,11,12,20,21,22,23,24,31,33,34,35,36,37,38,39,40,41,42,43,44,45,46,50,51,52,53,54,55,56,90,91,92,93,94,99";
	
	public void setAllowedPeriods(String periods) {
		// A null or empty list means all codes. Placeholders are then expanded; for example,
		// "{Q},31" becomes "21,22,23,24,31". Codes are not trimmed, so "01, 02" stores " 02".
		if (periods == null || periods.length() == 0)
			periods = ALL_CODES;
		
		periods = periods.replace("{M}", MONTH_CODES).replace("{M*}", MONTH_CODES_ACC).replace("{Q}", QUATER_CODES).replace("{ML}", MONTH_CODES_LIQ);
		
		String[] ss = periods.split(",");
		// A string made only of commas splits into nothing, so allowedPeriods keeps its old value,
		// which is null (all allowed) unless it was set before.
		if (ss.length == 0)
			return;
		
		allowedPeriods = new HashSet<String>();
		allowedPeriods.addAll(Arrays.asList(ss));
	}
	
	public boolean isPeriodAllowed(String periodCode) {
		// null means any period code is accepted.
		if (allowedPeriods == null)
			return true;
		return allowedPeriods.contains(periodCode);
	}
}
