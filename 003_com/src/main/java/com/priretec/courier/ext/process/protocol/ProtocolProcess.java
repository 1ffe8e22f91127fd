/*
 * Base for processes that build procurement protocol documents from a source document. doBefore
 * files the source in one of the document fields by its type, resolves the linked purchase card,
 * then checks the placement mode against the allowed modes. Subclasses then call the find methods
 * to fetch linked protocols from the purchase card, generateNumber to set a counter-based number,
 * and fillFields to copy data from the demand or the purchase. doAfter shows the protocol and
 * stops the process if it was not saved. The document fields are the shared state, so doBefore
 * must run before anything that reads demand or purchase.
 */
package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.Cell;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.ext.tools.DictionaryValueDefault;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A null field means that document takes no part in the current process; the fields are set by
 * initDocument, findPurchase and the find methods, and read by the validate and fill methods.
 */
abstract class ProtocolProcess extends AbstractDocumentProcess implements ProtocolConstants
{
    // Регистрируемые в процессах документы
    protected Document demand;
    /**
     * Set directly when the source is a purchase card; otherwise findPurchase resolves it through
     * a link from the source.
     */
    protected Document purchase;
    protected Document protocolOpening;
    protected Document protocolConsideration;
    /**
     * Holds a PR_SESSION document, either the source itself or one found through the PR_SESSION2
     * link; protocolSession3 has the same document type but is reached only through the
     * PR_SESSION3 link.
     */
    protected Document protocolSession2;
    protected Document protocolSession3;
    protected Document protocolRaiting;
    protected Document protocolAuction;
    protected Document docissue;
    protected Document protocolAdmittance;

    /**
     * Type names are matched exactly and case-sensitively; any other type leaves every field
     * unchanged, so later steps see no source.
     */
    protected void initDocument(Document document) {
        String type = document.getType();

        if ("DEMANDAGREEMENT".equals(type))
            demand = document;
        else if ("PURCHASECARD".equals(type))
            purchase = document;
        else if ("PR_OPENING".equals(type))
            protocolOpening = document;
        else if ("PR_SESSION".equals(type))
            protocolSession2 = document;
    }

    /**
     * initDocument must come first so findPurchase knows the source, and findPurchase must come
     * before the mode check because getModePlacing reads purchase when there is no demand.
     */
    protected void doBefore(Document document) throws Exception {
        initDocument(document);
        findPurchase();

        // По умолчанию проверяем диапазон значений Способ размещения
        // определяемый в подклассах.
        validateModePlacing();
    }

    /**
     * Runs only in the interactive case; after show() an id still equal to 0 means the protocol
     * was not saved, and the given message becomes the ECheckFailed text.
     */
    protected void doAfter(Document protocol, String message) throws Exception {
        if (isShowDocument()) {
            protocol.show();

            if (protocol.getId() == 0)
                // Документ не сохранен, поэтому останавливаем процесс.
                throw new ECheckFailed(message);
        }
    }

    /**
     * True only when the rule's action access and its parent component both exist.
     */
    protected boolean isShowDocument() {
        return getRule().getActionAccess() != null &&
            getRule().getActionAccess().getParentComponent() != null;
    }

    /**
     * Проверяет, что способ размещения (ModePlacing) допустим для протокола.
     * Если способ размещения не допустим, создает исключение.
     * @throws Exception если способ размещения не допустим.
     */
    protected void validateModePlacing() throws Exception {
        // Keys are the allowed placement modes, matched case-insensitively; values are the phrases
        // joined into the error message.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Открытый конкурс", "открытого конкурса");
        map.put("Конкурс СМП", "конкурса СМП");

        validateModePlacing(map);
    }

    /**
     * Shortcut for subclasses that allow a single mode.
     */
    protected void validateModePlacing(String modeType, String modeMessage)
        throws Exception
    {
        Map<String, String> mapMode = new HashMap<String, String>();
        mapMode.put(modeType, modeMessage);

        validateModePlacing(mapMode);
    }

    protected void validateModePlacing(Map<String, String> mapMode)
        throws Exception
    {
        // The demand branch wins because findPurchase also sets purchase when the source is a
        // demand; with neither set, no check is made.
        if (isFromDemand())
            validateModePlacingFromDemand(mapMode);
        else if (isFromPurchase())
            validateModePlacingFromPurchase(mapMode);
    }

    private void validateModePlacingFromDemand(Map<String, String> mapMode)
        throws Exception
    {
        String mode = getModePlacing();
        String subject = getModePlacingSubject();

        // The check passes only when the mode is listed and the subject names one of the three
        // stage values, compared case-insensitively; every other case falls through to the throw.
        if (containsModeType(mode, mapMode))
            if ("Вскрытие".equalsIgnoreCase(subject) ||
                    "Подведение итогов конкурса".equalsIgnoreCase(subject) ||
                    "Подведение итогов".equalsIgnoreCase(subject))
                return;

        throw new ECheckFailed("Протокол формируется для " +
            getModeMessages(mapMode) + "\n" +
            "на этапе вскрытия или подведения итогов.");
    }

    private void validateModePlacingFromPurchase(Map<String, String> mapMode)
        throws Exception
    {
        defaultValidateModePlacing(mapMode);
    }

    /**
     * Checks the mode alone, with no stage condition; used for any source other than a demand.
     */
    protected void defaultValidateModePlacing(Map<String,String> mapMode)
        throws Exception, ECheckFailed
    {
        String mode = getModePlacing();

        if (!containsModeType(mode, mapMode))
            throw new ECheckFailed("Протокол формируется для " +
                getModeMessages(mapMode));
    }

    /**
     * An empty map gives false; a null modeType throws NullPointerException on the first key.
     */
    protected boolean containsModeType(String modeType, Map<String, String> mapMode) {
        for (String value : mapMode.keySet())
            if (modeType.equalsIgnoreCase(value))
                return true;

        return false;
    }

    /**
     * Joins the values in HashMap iteration order, not insertion order: one value A gives "A", two
     * give "A или B", three give "A или B, или C", because the comma is added only from the second
     * separator on. An empty map gives "".
     */
    protected String getModeMessages(Map<String, String> mapMode) {
        StringBuffer buf = new StringBuffer();
        boolean first = true;

        Iterator<String> it = mapMode.values().iterator();

        while (it.hasNext()) {
            buf.append(it.next());

            if (it.hasNext()) {
                if (first)
                    first = false;
                else
                    buf.append(',');

                buf.append(" или ");
            }
        }

        return buf.toString();
    }

    protected boolean isFromDemand() {
        return demand != null;
    }

    protected boolean isFromPurchase() {
        return purchase != null;
    }

    protected boolean isFromOpening() {
        return protocolOpening != null;
    }

    protected boolean isFromSession2() {
        return protocolSession2 != null;
    }

    protected boolean isFromAdmittance() {
        return protocolAdmittance != null;
    }

    /**
     * Unlike the other mode tests, which need an exact match, this one ignores case.
     */
    protected boolean isQuotation() throws Exception {
        String mode = getModePlacing();
        return "Запрос котировок".equalsIgnoreCase(mode);
    }

    protected boolean isEAuction() throws Exception {
        String mode = getModePlacing();
        return "Аукцион (электронный)".equals(mode);
    }

    protected boolean isAuction() throws Exception {
        String mode = getModePlacing();
        return "Аукцион".equals(mode);
    }

    protected boolean isAuctionSMP() throws Exception {
        String mode = getModePlacing();
        return "Аукцион СМП".equals(mode);
    }

    protected boolean isQuerySpecQuotation() throws Exception {
        String mode = getModePlacing();
        return "Запрос котировок по ЧС".equals(mode);
    }

    protected boolean isSpecQuotation() throws Exception {
        String mode = getModePlacing();
        return "Котировки по ЧС".equals(mode);
    }

    protected boolean isConcursSMP() throws Exception {
        String mode = getModePlacing();
        return "Конкурс СМП".equals(mode);
    }

    /**
     * Needs demand or purchase to be set, or doc is null; the demand's value is preferred when
     * both exist.
     */
    protected String getModePlacing() throws Exception {
        Document doc = isFromDemand() ? demand : purchase;
        return doc.getField("ModePlacing").getStringValue();
    }

    /**
     * Only a demand carries a subject, so the stage check in validateModePlacingFromDemand is the
     * only one that sees a non-empty value.
     */
    protected String getModePlacingSubject() throws Exception {
        return isFromDemand() ?
            demand.getField("SubjectAgreement").getStringValue() : "";
    }

    /**
     * Находит карту закупки, связанную с исходным документом процесса.
     * Если связь не найдена, создает исключение.
     * @throws Exception в случае ошибки.
     */
    private void findPurchase() throws Exception {
        // Sources are tried in the order demand, opening, session, admittance, and only the first
        // present one is used; when the source is itself a purchase card no branch matches and
        // purchase keeps the value set by initDocument.
        if (isFromDemand()) {
            purchase = ToolsOAPI.getLinkDocument(demand, "PURCHASECARD", "PURCHASECARD");

            if (purchase == null)
                throw new ECheckFailed("Карта рассмотрения не связана с " +
                    "картой закупки.");
        } else if (isFromOpening()) {
            purchase = ToolsOAPI.getLinkDocument(protocolOpening, "PR_OPENING",
                "PURCHASECARD");

            if (purchase == null)
                throw new ECheckFailed("Протокол вскрытия не связан с " +
                    "картой закупки.");
        } else if (isFromSession2()) {
            purchase = ToolsOAPI.getLinkDocument(protocolSession2,
                "PR_SESSION2", "PURCHASECARD");

            if (purchase == null)
                throw new ECheckFailed("Протокол заседания не связан с " +
                    "картой закупки.");
        } else if (isFromAdmittance()) {
            purchase = ToolsOAPI.getLinkDocument(protocolAdmittance,
                "PR_ADMITTANCE", "PURCHASECARD");

            if (purchase == null)
                throw new ECheckFailed("Протокол допуска не связан с " +
                    "картой закупки.");
        }
    }

    /**
     * With validate true the opening protocol must exist; with validate false a found one must
     * belong to the current demand, else the process stops.
     */
    protected void findProtocolOpening(boolean validate) throws Exception {
        String linkType = "PR_OPENING";
        String docType = "PR_OPENING";
        String msgNoFind = "нет протокола вскрытия.";
        String msgFind = "протокол вскрытия уже создан по этому вопросу.";

        protocolOpening = findLink(validate, linkType, docType, msgNoFind, msgFind);
    }

    protected void findProtocolAdmittance(boolean validate) throws Exception {
        String linkType = "PR_ADMITTANCE";
        String docType = "PR_ADMITTANCE";
        String msgNoFind = "нет протокола допуска.";
        String msgFind = "протокол допуска уже создан по этому вопросу.";

        protocolAdmittance = findLink(validate, linkType, docType, msgNoFind, msgFind);
    }

    protected void findProtocolSession2(boolean validate) throws Exception {
        String linkType = "PR_SESSION2";
        String docType = "PR_SESSION";
        String msgNoFind = "нет протокола заседания.";
        String msgFind = "протокол заседания уже создан по этому вопросу.";

        protocolSession2 = findLink(validate, linkType, docType, msgNoFind, msgFind);
    }

    /**
     * Uses the same PR_SESSION document type as findProtocolSession2 and differs only in the link
     * name.
     */
    protected void findProtocolSession3(boolean validate) throws Exception {
        String linkType = "PR_SESSION3";
        String docType = "PR_SESSION";
        String msgNoFind = "нет протокола заседания.";
        String msgFind = "протокол заседания уже создан по этому вопросу.";

        protocolSession3 = findLink(validate, linkType, docType, msgNoFind, msgFind);
    }

    protected void findProtocolConsideration(boolean validate) throws Exception {
        String linkType = "PR_CONSIDERATION";
        String docType = "PR_CONSIDERATION";
        String msgNoFind = "нет протокола рассмотрения.";
        String msgFind = "протокол рассмотрения уже создан по этому вопросу.";

        protocolConsideration = findLink(validate, linkType, docType, msgNoFind, msgFind);
    }

    protected void findProtocolRaiting(boolean validate) throws Exception {
        String linkType = "PR_RATING";
        String docType = "PR_RATING";
        String msgNoFind = "нет протокола оценки.";
        String msgFind = "протокол оценки уже создан по этому вопросу.";

        protocolRaiting = findLink(validate, linkType, docType, msgNoFind, msgFind);
    }

    protected void findProtocolAuction(boolean validate) throws Exception {
        String linkType = "PR_AUCTION";
        String docType = "PR_AUCTION";
        String msgNoFind = "нет протокола аукциона.";
        String msgFind = "протокол аукциона уже создан по этому вопросу.";

        protocolAuction = findLink(validate, linkType, docType, msgNoFind, msgFind);
    }

    /**
     * No validation here: docissue may stay null, and fillFieldsFromIssue then falls back to other
     * sources.
     */
    protected void findIssue() throws Exception {
        String linkType = "DOCISSUE";
        String docType = "DOCISSUE";
        docissue = ToolsOAPI.getLinkDocument(purchase, linkType, docType);
    }

    /**
     * Always searches from purchase, so findPurchase must have set it. Validate true with nothing
     * found throws msgNoFind; validate false with a find checks ownership; the other two cases
     * return the result as is, which may be null.
     */
    protected Document findLink(boolean validate, String linkType, String docType,
        String msgNoFind, String msgFind) throws Exception
    {
        Document find = ToolsOAPI.getLinkDocument(purchase, linkType, docType);

        if (validate && find == null)
            throw new ECheckFailed(msgNoFind);

        if (!validate && find != null)
            checkFindDocument(find, msgFind);

        return find;
    }

    protected void checkFindDocument(Document find, String msgFind) throws Exception {
        if (!isCurrentDemand(find))
            // Документ принадлежит другой карте рассмотрения.
            throw new ECheckFailed(msgFind);
    }

    /**
     * Passing null as the second argument to getFatherDocument, only the DEMANDAGREEMENT parent is
     * compared with the current demand; a document with no such parent counts as foreign.
     */
    protected boolean isCurrentDemand(Document find) throws Exception {
        if (!isFromDemand())
            // Если переход формируется не от карты рассмотрения, проверять нечего.
            return true;

        // Иное, документ уже может принадлежать другой карте рассмотрения.
        // Убедимся окончательно, что он принадлежит текущей.
        Document findDemand = ToolsOAPI.getFatherDocument(find, null, "DEMANDAGREEMENT");
        return findDemand != null && findDemand.equals(demand);
    }

    /**
     * Only unsaved protocols get a number, so a saved protocol keeps the one it has.
     */
    protected void generateNumber(Document protocol) throws Exception {
        if (protocol.getId() == 0) {
            String nextValue = createNextNumber(protocol);
            protocol.getField("Number").setStringValue(nextValue);
        }
    }

    /**
     * The counter key is the protocol type, organisation and year, plus the demand's NumberDoc
     * when the source is a demand, or else the customer and committee code; the value is read from
     * the valuedata field of the DemandCounters dictionary.
     */
    private String createNextNumber(Document protocol) throws Exception {
        DictionaryValueDefault generator = new DictionaryValueDefault();
        Map<String, String> params = new HashMap<String, String>();
        params.put("docname", protocol.getAttributes().getType());
        params.put("orgname", protocol.getAttributes().getOrg());
        params.put("year", protocol.getField("Year").getStringValue());

        if (isFromDemand())
            params.put("protocol", demand.getField("NumberDoc").getStringValue());
        else {
            params.put("customer", getCustomer(protocol));
            params.put("committee", purchase.getField("KomitetCode").getStringValue());
        }

        generator.setParameters(params);
        generator.setField("valuedata");
        generator.setDictionary("DemandCounters");

        return generator.getCounterValue();
    }

    /**
     * The publication fields are copied last, after the source-specific fields.
     */
    protected void fillFields(Document protocol) throws Exception {
        if (isFromDemand())
            fillFieldsFromDemand(protocol);
        else
            fillFieldsFromPurchase(protocol);

        fillFieldsFromIssue(protocol);
    }

    protected void fillFieldsFromDemand(Document protocol) throws Exception {
        ToolsOAPI.copyFields(protocol, demand, new String[] {
            "NumberAgreement",
            "NumberDoc",
            "DateDoc",
            "Year",
            "ManagerCode",
            "Client",
            "ClientCode",
            "PROCNUMBERSYSTEM",
            "KomitetCode",
            "ModePlacing",
            "NamePurchase"
        });

        // Even on the demand path, ReestrNum comes from the purchase card, which findPurchase has
        // already made non-null.
        ToolsOAPI.copyFields(protocol, purchase, new String[] {
            "ReestrNum"
        });

        fillFieldSystemOffer(protocol, demand, "DA_GENERAL");
        fillFieldConsolidation(protocol, demand);
    }

    protected void fillFieldsFromPurchase(Document protocol) throws Exception {
        ToolsOAPI.copyFields(protocol, purchase, new String[] {
            "NumberAgreement",
            "Year",
            "ManagerCode",
            "Client",
            "ClientCode",
            "PROCNUMBERSYSTEM",
            "KomitetCode",
            "ModePlacing",
            "NamePurchase",
            "ReestrNum"
        });

        fillFieldSystemOffer(protocol, purchase, "PC_GENERAL");
        fillFieldConsolidation(protocol, purchase);
    }

    /**
     * Looks at the source document (demand or purchase), not at the document later passed to
     * fillFieldSystemOffer.
     */
    protected boolean isHaveGeneral() {
        if (isFromDemand())
            return demand.getContent().getTables().getNames().contains("DA_GENERAL");
        else
            return purchase.getContent().getTables().getNames().contains("PC_GENERAL");
    }

    protected void fillFieldSystemOffer(Document protocol, Document document,
        String tableName) throws Exception
    {
        if (isHaveGeneral())
            fillFieldSystemOffer(protocol, document.getTable(tableName));
        else
            ToolsOAPI.copyFields(protocol, document, new String[] { "SystemOffer" });
    }

    /**
     * Takes CRITERION from the first row only and cuts it to 250 characters, so a 300-character
     * text keeps its first 250; an empty table leaves SystemOffer unchanged.
     */
    protected void fillFieldSystemOffer(Document protocol, Table table) throws Exception {
        if (table.getCountRows() > 0) {
            String text = table.cell("CRITERION", 0).getStringValue();
            int max = 250;

            if (text.length() > max) 
                text = text.substring(0, max);

            protocol.field("SystemOffer").setValue(text);
        }
    }

    private void fillFieldsFromIssue(Document protocol) throws Exception {
        // Source priority: the issue document if found; else, when filling the rating protocol,
        // the consideration protocol; else, when filling the consideration protocol, the opening
        // protocol; else nothing is copied. The protocol comparisons use reference identity.
        Document source = docissue != null ?
            docissue :
            protocol == protocolRaiting && protocolConsideration != null ?
            protocolConsideration : (protocol == protocolConsideration &&
            protocolOpening != null ? protocolOpening : null);

        if (source != null)
            ToolsOAPI.copyFields(protocol, source, new String[] {
                "PagePublic",
                "NumberPublic",
                "DatePublic"
            });
    }

    /**
     * Returns the index of the first row whose INN exactly equals inn, skipping null cells, or -1
     * when none matches.
     */
    protected int findSupplierByINN(Table tableSupplier, String inn) throws Exception {
        for (int i = 0; i < tableSupplier.getCountRows(); i++) {
            Cell cell = tableSupplier.getCell("INN", i);

            if (!cell.isNull() && cell.getStringValue().equals(inn))
                return i;
        }

        return -1;
    }

    /**
     * Returns the first row whose NUMBERLOT equals numberLot, skipping null cells, or -1 when none
     * matches.
     */
    protected int findLotByNumber(Table tableLot, int numberLot) throws Exception {
        for (int i = 0; i < tableLot.getCountRows(); i++) {
            Cell cell = tableLot.getCell("NUMBERLOT", i);

            if (!cell.isNull() && cell.getIntValue() == numberLot)
                return i;
        }

        return -1;
    }

    /**
     * The lot table's name depends on the source: DemandAgreement in a demand, PurchaseCard in a
     * purchase card.
     */
    protected Table getPrimaryTableLot() {
        return isFromDemand() ? demand.getTable("DemandAgreement") : purchase.getTable("PurchaseCard");
    }

    /**
     * As with numbering, dictionary filling is skipped for protocols that are already saved.
     */
    protected void fillFromDict(Document protocol, String tableName) throws Exception {
        if (protocol.getId() == 0)
            new FillFromDict().fill(protocol, tableName);
    }

    private String getCustomer(Document protocol) throws Exception {
        return new FillFromDict().getCustomer(protocol);
    }

    /**
     * Tests the field list of the source document; the result decides whether CONSPROCNUMBER is
     * copied at all.
     */
    protected boolean isHaveConsolidation() {
        return (isFromDemand() ? demand : purchase).getContent().
            getFields().getNames().contains("CONSPROCNUMBER");
    }

    protected void fillFieldConsolidation(Document protocol, Document document)
        throws Exception
    {
        if (isHaveConsolidation())
            ToolsOAPI.copyFields(protocol, document, new String[] {
                "CONSPROCNUMBER"
            });
    }

    protected boolean isHaveTableByName(Document document, String tableName) {
        return document.getContent().getTables().getNames().contains(tableName);
    }

    protected Map<String, String> createMapFieldsOrganizer() {
        // Each field name maps to itself; capacity 1 and load factor 1 only set the initial
        // sizing, and the map grows as the four entries go in.
        Map<String, String> fields = new HashMap<String,String>(1, 1F);
        fields.put("Organizer", "Organizer");
        fields.put("OrganizerCode", "OrganizerCode");
        fields.put("SpecOrganizer", "SpecOrganizer");
        fields.put("SpecOrganizerCode", "SpecOrganizerCode");
        return fields;
    }

    /**
     * The getters expose the shared document state; any of them may return null when that document
     * took no part in the process.
     */
    public Document getDemand() {
        return demand;
    }

    public Document getPurchase() {
        return purchase;
    }

    public Document getProtocolOpening() {
        return protocolOpening;
    }

    public Document getProtocolConsideration() {
        return protocolConsideration;
    }

    public Document getProtocolSession2() {
        return protocolSession2;
    }

    public Document getProtocolSession3() {
        return protocolSession3;
    }

    public Document getProtocolRaiting() {
        return protocolRaiting;
    }

    public Document getProtocolAuction() {
        return protocolAuction;
    }

    public Document getDocissue() {
        return docissue;
    }

    public Document getProtocolAdmittance() {
        return protocolAdmittance;
    }
}
