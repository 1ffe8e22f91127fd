/*
 * Processes incoming documents according to a per-user setup. Documents are batched, grouped by
 * document type and locked, then passed to an IncomeProcessExecutor with the setup for their type
 * and unlocked again. The accepted, wrong and nonprinted counts accumulate across runs until
 * clearCounters is called. The constructor restores the setup from a per-user config file or from
 * the fallbacks. The getters and setters edit the all-types setup in allTypesCfg, and
 * saveConfiguration writes everything back under the state name. Per-type setups apply only when
 * processAll is false; otherwise allTypesCfg governs every type.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.User;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.ui.calendar.model.HolydayFactory;
import com.priretec.ui.timetable.TimeTable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class IncomeDocProcess {
    /**
     * State names under which a setup is stored; the invoker uses AUTO_ID.
     */
    public static final String AUTO_ID = "IncomeDocProcess";
    public static final String MANUAL_ID = "IncomeDocProcessManual";

    private static final String CONFIG_FILE_NAME = "incomdocprocess.cfg";

    /**
     * Separator between the state name and a type's system name in config keys.
     */
    private static final char DOC_CHARACTER = '.';

    /**
     * Stays null when the constructor fell back to the default config; saveConfiguration then
     * creates it.
     */
    private ConfigProp configHolder;

    private String userLoginName;
    private String stateName;

    /**
     * Настройки, определяющие, как обрабатывать все типы входящих документов. При этом настройки некоторых задач могут
     * иметь более высокий приоритет.
     */
    private IncomeDocTypeSetupHolder allTypesCfg = new IncomeDocTypeSetupHolder();

    /**
     * Список типов входящих документов и их настроек, определяющих, как обрабатывать данный тип документов. Содержит
     * элементы типа IncomeDocTypeSetupHolder.
     */
    private Map processTypes;

    /**
     * Задачи для всех типов.
     */
    private boolean processAll;

    /**
     * Счетчики для вывода итоговой статистики после работы процесса.
     */
    private transient int accepted;
    private transient int wrong;
    private transient int nonprinted;


    /**
     * Uses the login name of the current user to locate the config file.
     */
    public IncomeDocProcess(String stateName) throws IOException {
        this(User.getCurrentUser().getLoginName(), stateName);
    }

    public IncomeDocProcess(String userLoginName, String stateName) throws IOException {
        this.userLoginName = userLoginName;
        this.stateName = stateName;

        // A missing user file falls back to the "UserProgramState" section of the default config,
        // and a missing program state file (first run) to the defaults.
        // Other IO errors propagate to the caller.
        try {
            configHolder = new ConfigProp(getFullConfigFileName());
            //Создаем список настроек по типам документов.
            processTypes = new TreeMap();
            restoreState(configHolder, this.stateName);
        } catch (FileNotFoundException e) {
            //Файла конфигурации пользователя нет - берем настройки из основной конфигурации.
            ConfigProp mainConfig;
            try {
                mainConfig = ConfigProp.getDefaultConfig().getProperties("UserProgramState");
            } catch (FileNotFoundException first) {
                // no saved program state yet (first run): the defaults apply
                mainConfig = new ConfigProp();
            }
            //Создаем список настроек по типам документов.
            processTypes = new TreeMap();
            restoreState(mainConfig, this.stateName);
        }

        //Указываем HolydayFactory путь к настройкам праздников
        String configFilePath = ConfigProp.getDefaultConfig().getProperty("HolidayConfigFilePath", "Config");
        // Each construction points the shared HolydayFactory at the holiday config directory,
        // which defaults to "Config".
        HolydayFactory.getInstance().setFilePath(configFilePath);
    }

    public void setUserLoginName(String userLoginName) {
        this.userLoginName = userLoginName;
    }

    public boolean isPerformCheck() {
        return allTypesCfg.isPerformCheck();
    }

    public void setPerformCheck(boolean performCheck) {
        allTypesCfg.setPerformCheck(performCheck);
    }

    public boolean isReturnBadDocs() {
        return allTypesCfg.isReturnBad();
    }

    public void setReturnBadDocs(boolean returnBadDocs) {
        allTypesCfg.setReturnBad(returnBadDocs);
    }

    public boolean isProcessDocs() {
        return allTypesCfg.isProcess();
    }

    public void setProcessDocs(boolean processDocs) {
        allTypesCfg.setProcess(processDocs);
    }

    public boolean isArchiveDocs() {
        return allTypesCfg.isArchive();
    }

    public void setArchiveDocs(boolean archiveDocs) {
        allTypesCfg.setArchive(archiveDocs);
    }

    public boolean isAcceptRepeated() {
        return allTypesCfg.isAcceptRepeated();
    }

    public void setAcceptRepeated(boolean acceptRepeated) {
        this.allTypesCfg.setAcceptRepeated(acceptRepeated);
    }

    public TimeTable getTimeTable() {
        return allTypesCfg.getTimeTable();
    }

    public void setTimeTable(TimeTable timeTable) {
        allTypesCfg.setTimeTable(timeTable);
    }

    public boolean isDoPrint() {
        return allTypesCfg.isDoPrint();
    }

    public void setDoPrint(boolean doPrint) {
        allTypesCfg.setDoPrint(doPrint);
    }

    public boolean isOneByOne() {
        return allTypesCfg.isOneByOne();
    }

    public void setOneByOne(boolean oneByOne) {
        allTypesCfg.setOneByOne(oneByOne);
    }

    public DocState getDocState() {
        return allTypesCfg.getUserDefinedState();
    }

    public void setDocState(DocState state) {
        allTypesCfg.setUserDefinedState(state);
    }

    public FolderType getFolderType() {
        return allTypesCfg.getUserDefinedFolderType();
    }

    public void setFolderType(FolderType fType) {
        allTypesCfg.setUserDefinedFolderType(fType);
    }

    public boolean isUseHolidays() {
        return allTypesCfg.isUseHolidays();
    }

    public void setUseHolidays(boolean useHolidays) {
        allTypesCfg.setUseHolidays(useHolidays);
    }

    /**
     * Returns the values of the live map, so the collection follows later changes to processTypes.
     */
    public Collection getProcessTypes() {
        return processTypes.values();
    }

    /**
     * With processAll set, every type uses allTypesCfg. Otherwise a type without its own holder,
     * such as one outside Input and InputOutput, also falls back to allTypesCfg.
     */
    private IncomeDocTypeSetupHolder getProcessType(DocType docType) {
        IncomeDocTypeSetupHolder holder = null;
        if (!isProcessAll()) {
            holder = (IncomeDocTypeSetupHolder) processTypes.get(docType);
        }
        if (holder == null) {
            holder = allTypesCfg;
        }
        return holder;
    }

    /**
     * Each holder is keyed by its own type, so a later holder for the same type replaces an
     * earlier one. Types absent from the collection then fall back to allTypesCfg.
     */
    public void setProcessTypes(Collection newProcessTypes) {
        processTypes.clear();
        for (Iterator it = newProcessTypes.iterator(); it.hasNext();) {
            IncomeDocTypeSetupHolder holder = (IncomeDocTypeSetupHolder) it.next();
            processTypes.put(holder.getType(), holder);
        }
    }

    public boolean isProcessAll() {
        return processAll;
    }

    public void setProcessAll(boolean processAll) {
        this.processAll = processAll;
    }

    /**
     * Counters only grow during execute calls, so call this before any run whose totals are
     * wanted.
     */
    public void clearCounters() {
        accepted = 0;
        wrong = 0;
        nonprinted = 0;
    }

    public int getAccepted() {
        return accepted;
    }

    public int getWrong() {
        return wrong;
    }

    public int getNonPrinted() {
        return nonprinted;
    }

    public String getStateName() {
        return stateName;
    }

    /**
     * A batch is flushed when it reaches batchSize or when the iterator is exhausted, so 7
     * documents with batchSize 3 go out as 3, 3 and 1. A batchSize of zero or less flushes after
     * every document, and an empty iterator processes nothing.
     */
    public void execute(DocIterator iter, ProcessResultHandler handler, int batchSize, IProgressIndicator pi)
            throws Exception {
        List docList = new ArrayList();
        IProgressIndicator indicator = getProgressIndicator(pi);
        while (iter.hasNext()) {
            docList.add(iter.next());
            if (docList.size() >= batchSize || (!iter.hasNext() && !docList.isEmpty())) {
                processDocList(indicator, docList, handler);
                docList.clear();
            }
        }
    }

    /**
     * Each type's failure list is passed to the handler and then cleared; with a null handler the
     * lists are dropped.
     */
    private void processDocList(IProgressIndicator pi, List docList, ProcessResultHandler handler) throws Exception {
        Map byType = getDocsByType(docList);
        for (Iterator it = byType.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            List results = execute((DocType) entry.getKey(), (List) entry.getValue(), pi);
            if (handler != null) {
                handler.handleResults(results);
                results.clear();
            }
        }
    }

    private IProgressIndicator getProgressIndicator(IProgressIndicator pi) {
        return (pi == null)
                ? new NullProgressIndicator()
                : pi;
    }

    /**
     * The HashMap is keyed by type, so the order of types is unspecified, while documents of one
     * type keep their input order.
     */
    private Map getDocsByType(List docs) {
        Map result = new HashMap();
        for (Iterator it = docs.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            List tlist = (List) result.get(doc.getType());
            if (tlist == null) {
                tlist = new ArrayList(5);
                result.put(doc.getType(), tlist);
            }
            tlist.add(doc);
        }
        return result;
    }

    /**
     * When the type's setup is not due to activate, nothing is locked or processed and the
     * listener's list is returned as it is. Otherwise lock failures and executor failures end up
     * together in the returned list. The counters grow only if processDocs returns normally.
     */
    public List execute(DocType docType, List docList, IProgressIndicator pi) throws Exception {
        IncomeDocTypeSetupHolder holder = getProcessType(docType);
        com.priretec.courier.action.multiaction.DefaultProcessListener listener = new com.priretec.courier.action.multiaction.DefaultProcessListener();
        if (holder.isTimeToActivate()) {
            IProgressIndicator indicator = getProgressIndicator(pi);
            indicator.setProcessedInfo("Устанавливаем блокировку на документы...");
            listener.getFailedResults().addAll(DocumentFactory.getInstance().lockingDocumentList(docList));
            // The copy is taken before processing so that the unlock in finally covers the
            // documents as they were passed in, whatever the executor does to docList.
            final List docsCopyToUnlock = new java.util.ArrayList(docList);
            try {
                IncomeProcessExecutor executor = new IncomeProcessExecutor(holder, listener);
                indicator.setProcessedInfo("Начинаем обработку документов...");
                executor.processDocs(docList, indicator);
                accepted += executor.getAccepted();
                wrong += executor.getWrong();
                nonprinted += executor.getNonprinted();
            } finally {
                // Runs in finally, so the unlock step also happens when processing throws.
                DocumentFactory.getInstance().unlockingOnlyClosedDocumentList(docsCopyToUnlock);
            }
        }
        return listener.getFailedResults();
    }

    /**
     * Reloads the file on disk first so that keys stored under other state names survive. Then it
     * overwrites this state's keys and writes the whole file back.
     */
    public void saveConfiguration() throws Exception {
        if (configHolder == null)
            configHolder = new ConfigProp();

        if (new File(getFullConfigFileName()).exists()) {
            configHolder.load(getFullConfigFileName());
        }
        saveState(configHolder, stateName);

        configHolder.save(getFullConfigFileName(), "Конфигурация обработчиков");
    }

    /**
     * Each type's holder writes under the prefix <state>.<system name>, for example
     * IncomeDocProcess.T for state IncomeDocProcess and a type named T. processAll goes to
     * <state>.processAll, and the all-types setup is written under <state> itself.
     */
    private void saveState(Properties prop, String part) {
        for (Iterator it = processTypes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            DocType type = (DocType) entry.getKey();
            IncomeDocTypeSetupHolder holder = (IncomeDocTypeSetupHolder) entry.getValue();
            holder.saveState(prop, getPart(part, type));
        }
        prop.put(getProcessAllKey(part), Boolean.toString(processAll));
        allTypesCfg.saveState(prop, part);
    }

    /**
     * Builds a fresh holder from the properties for each Input or InputOutput type. processAll
     * defaults to true when its key is absent.
     */
    private void restoreState(Properties prop, String part) {
        List docTypes = DocType.leaveTypesInList(DocType.getTypeList(), new String[]{
                    "Input",
                    "InputOutput"});
        for (Iterator it = docTypes.iterator(); it.hasNext();) {
            DocType type = (DocType) it.next();

            IncomeDocTypeSetupHolder holder = new IncomeDocTypeSetupHolder(type);
            holder.restoreState(prop, getPart(part, type));
            processTypes.put(type, holder);
        }
        processAll = ConfigProp.getProperty(prop, getProcessAllKey(part), true);
        allTypesCfg.restoreState(prop, part);
    }

    private String getProcessAllKey(String part) {
        return new StringBuffer(part).append(".processAll").toString();
    }

    private String getPart(String part, DocType type) {
        return new StringBuffer(part).append(DOC_CHARACTER).append(type.getSystemName()).toString();
    }

    /**
     * With the default ProfileDir, the login u1 and a '/' separator, this gives
     * Config/Profiles/u1/incomdocprocess.cfg.
     */
    private String getFullConfigFileName() {
        return new StringBuffer(ConfigProp.getDefaultConfig().getProperty("ProfileDir", "Config/Profiles")).append(File.separator).append(userLoginName).
                append(File.separator).append(CONFIG_FILE_NAME).toString();
    }

    /**
     * Returns the live all-types setup, the same object the setters above change.
     */
    public IncomeDocTypeSetupHolder getConfig() {
        return allTypesCfg;
    }
}
