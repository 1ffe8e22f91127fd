-- Расширение для закупок: тип документа PURCHASE (FORM/PURCHASE.desc) и таблица его лотов.
CREATE TABLE IF NOT EXISTS PC_LOT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NUMBERLOT INT,
    LOTNAME VARCHAR(255),
    LOTSUM DECIMAL(18,2)
);
-- процедуры консолидированной закупки CONSPURCHASE и заявки CONSDEMAND
CREATE TABLE IF NOT EXISTS CP_PROC (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    PROCNUMBER INT,
    PROCNAME VARCHAR(255)
);
-- Обмен с системой исполнения бюджета (bssexchange.properties): счётчики, пакеты и сообщения.
CREATE TABLE IF NOT EXISTS BSS_COUNTER (
    ID INT NOT NULL,
    NAME VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS BSS_PACKAGE (
    ID INT NOT NULL,
    NAME VARCHAR(255),
    DIRECTION INT
);
CREATE TABLE IF NOT EXISTS BSS_MESSAGE (
    ID INT NOT NULL,
    PACKAGE_ID INT,
    NAME VARCHAR(255),
    TYPE VARCHAR(64),
    BUDGET_ID VARCHAR(64),
    CREATE_TIME DATETIME,
    DESCRIPTION VARCHAR(255),
    PROCESS_PRIORITY VARCHAR(16),
    QUEUE_NAME VARCHAR(64),
    RECEIVER_ID VARCHAR(64),
    REQUEST_DATA_LEN INT,
    RESET_QUEUE VARCHAR(16),
    SENDER_ID VARCHAR(64),
    SEQ_NUMBER INT,
    FORMAT VARCHAR(64),
    RECEIVE_TIME DATETIME,
    PROCESS_TIME DATETIME,
    DISPSTATUS VARCHAR(64)
);
-- исходящие сообщения о контрактах и их состояние в системе исполнения бюджета
CREATE TABLE IF NOT EXISTS T_RNK_OUT (
    SEQ_NUMBER INT NOT NULL,
    RNK VARCHAR(64),
    STATUS INT
);
-- загрузка выписок казначейства (./start ks, ksexchange.properties): реестр РНК из HTML, квитанции KVT
-- и таблица RNK_BO.DBF выгрузки базы в ARJ (колонки DBF - одноимённые колонки таблицы)
CREATE TABLE IF NOT EXISTS T_KS_IN_RNK_BO (
    IMPORT_DATE DATETIME,
    PACKAGE VARCHAR(255),
    MESSAGE VARCHAR(255),
    MESSAGE_TYPE INT,
    Komment VARCHAR(255),
    Remark_Type VARCHAR(16),
    BONumber VARCHAR(64),
    BODate DATE,
    DateINReestr DATE,
    Summa DECIMAL(18,2),
    Payer VARCHAR(255),
    REESTNUMCON VARCHAR(64),
    NUMGENCON VARCHAR(64),
    BOSUMMA DECIMAL(18,2),
    ALLCODES VARCHAR(255),
    REMARK VARCHAR(255)
);
-- остатки по счетам из файлов OST_<дата>.dbf выписки (EnterpriseImport; DBF-поля account, date, summa)
CREATE TABLE IF NOT EXISTS T_KS_IN_ENTERPRISE (
    IMPORT_DATE DATETIME,
    ACCOUNT VARCHAR(64),
    DATE_ DATE,
    SUMMA DECIMAL(18,2),
    PACKAGE VARCHAR(255),
    MESSAGE VARCHAR(255)
);
-- кассовые выписки из файлов PEN (PENImport): заголовок FROM/TO, выписка VKV, документ VKVST и его строки VKVSTBK;
-- строка ссылается на родительскую по её ID
CREATE TABLE IF NOT EXISTS T_KS_IN_LIST_CASH (
    ID INT IDENTITY NOT NULL PRIMARY KEY,
    IMPORT_DATE DATETIME,
    PACKAGE VARCHAR(255),
    MESSAGE VARCHAR(255),
    KOD_TOFK VARCHAR(64),
    NAME_TOFK VARCHAR(255),
    KOD_FO VARCHAR(64),
    NAME_FO VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS T_KS_IN_LIST_CASH_VKV (
    ID INT IDENTITY NOT NULL PRIMARY KEY,
    PERIOD VARCHAR(64),
    NOM_VED VARCHAR(64),
    DATE_VED DATE,
    OLD_DATE_VED DATE,
    MES VARCHAR(64),
    GOD VARCHAR(64),
    NAME_BUDG VARCHAR(255),
    ACC_NUM VARCHAR(64),
    VYPL_SUM_TTL DECIMAL(18,2),
    VOST_SUM_TTL DECIMAL(18,2),
    MES_SUM_TTL DECIMAL(18,2),
    GOD_SUM_TTL DECIMAL(18,2),
    DOL_ISP VARCHAR(255),
    NAME_ISP VARCHAR(255),
    TEL_ISP VARCHAR(64),
    CASH_ID INT
);
CREATE TABLE IF NOT EXISTS T_KS_IN_LIST_CASH_VKVST (
    ID INT IDENTITY NOT NULL PRIMARY KEY,
    NOM_DOK VARCHAR(64),
    DATE_DOK DATE,
    SUM DECIMAL(18,2),
    INN_PL VARCHAR(64),
    KPP_PL VARCHAR(64),
    NAME_PL VARCHAR(255),
    INN_OK_PL VARCHAR(64),
    NM_OK_PL VARCHAR(255),
    RS_PL VARCHAR(64),
    LS_PL VARCHAR(64),
    BIK_PL VARCHAR(64),
    BANK_PL VARCHAR(255),
    FILIAL_PL VARCHAR(255),
    KS_PL VARCHAR(64),
    INN_POL VARCHAR(64),
    KPP_POL VARCHAR(64),
    NAME_POL VARCHAR(255),
    INN_OK_POL VARCHAR(64),
    NM_OK_POL VARCHAR(255),
    RS_POL VARCHAR(64),
    LS_POL VARCHAR(64),
    BIK_POL VARCHAR(64),
    BANK_POL VARCHAR(255),
    FILIAL_POL VARCHAR(255),
    KS_POL VARCHAR(64),
    PURPOSE VARCHAR(255),
    CASH_VKV_ID INT
);
CREATE TABLE IF NOT EXISTS T_KS_IN_LIST_CASH_VKVSTBK (
    GLAVA VARCHAR(64),
    RAZDEL VARCHAR(64),
    STATIA VARCHAR(64),
    VID VARCHAR(64),
    E_KLASS VARCHAR(64),
    KKIVNF VARCHAR(64),
    KKIVF VARCHAR(64),
    KDOH VARCHAR(64),
    ADD_KLASS VARCHAR(64),
    KOD_FIN VARCHAR(64),
    VYPL_SUM DECIMAL(18,2),
    VOST_SUM DECIMAL(18,2),
    PRIM_STR VARCHAR(255),
    KASS_MES_SUM DECIMAL(18,2),
    KASS_GOD_SUM DECIMAL(18,2),
    NUMBER_BO VARCHAR(64),
    CASH_VKVST_ID INT
);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1501, 'PURCHASE', 'Закупка'),
    (1502, 'CONSPURCHASE', 'Консолидированная закупка'),
    (1503, 'CONSDEMAND', 'Заявка на закупку')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1501, 0), (1, 1502, 0), (1, 1503, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- связь заявки с консолидированной закупкой и операция "Свести заявки" (DemandUnify): заявки из подготовки
-- сводятся в свои закупки по Config/documents-circulation/contest/CPurchaseFromCDemand.xslt и переходят в хранилище
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1501, 'CONSDEMAND', 'Консолидированная закупка', 'Заявка на закупку')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1501, 'Свести заявки', 'Свести заявки в консолидированные закупки')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1501, 'Сведение заявок', 'com.priretec.courier.ext.contest.DemandUnify', 'Сведение заявок в консолидированную закупку')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1501, 1501, 1503, 2, 3)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1501, 0, 1501, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- маршруты отправки документов клиентов (RouteLoader, запрос Search.Route): центры маршрута клиента по порядку RANGE
CREATE TABLE IF NOT EXISTS qref_sendroute (
    CLIENTCODE VARCHAR(64) NOT NULL,
    SYSTEMNAME VARCHAR(64) NOT NULL,
    RANGE INT
);
-- заказчики с реквизитами организаций-абонентов (редактор пакетов обновления, ru.priretec.gz.tools.updates: уровень по коду
-- KOD, маршрут по qref_sendroute и org в одном запросе системной БД); справочник zak_pok базы справочников - отдельная таблица
CREATE TABLE IF NOT EXISTS qref_zak_pok (
    KOD VARCHAR(64) NOT NULL,
    NAME VARCHAR(255),
    SYSTEMNAME VARCHAR(64),
    INN VARCHAR(12),
    REPLICATIONCODE VARCHAR(64),
    PHONE VARCHAR(64),
    POSTINDEX VARCHAR(16),
    LEGALADDRESS VARCHAR(255),
    EMAIL VARCHAR(128),
    LS VARCHAR(64),
    CLOSEORG TIMESTAMP,
    FOURTH DECIMAL(18, 2)
);
-- операция "Отправить по маршруту" над закупками из подготовки (RuleByRoute): фильтр маршрута Config/Rule/route/purchase.xml
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1502, 'Отправить по маршруту', 'Отправить закупку по маршруту клиента')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1502, 'Правила по маршруту', 'com.priretec.courier.ext.process.RuleByRoute', 'Правила фильтра маршрута по положению организации в маршруте клиента')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1502, 1502, 1501, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1502, 0, 1502, 'route/purchase.xml')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- операция "Создать заявку" над консолидированными закупками из подготовки (CreateDoc): заявка по config/rule.xml
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1503, 'Создать заявку', 'Создать заявку на консолидированную закупку')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1503, 'Создание подчинённого документа', 'com.priretec.courier.ext.process.CreateDoc', 'Создание, заполнение и запись документа по правилу config/rule.xml')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1503, 1503, 1502, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1503, 0, 1503, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- операция "Восстановить справочники" над обновлениями справочников из подготовки (RestoreDictionary): изменения
-- справочников из вложения upgrade.xml записываются в справочники, которые тиражируются (replicate в config/dictreg.xml)
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1504, 'Восстановить справочники', 'Записать в справочники изменения из обновления справочников')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1504, 'Восстановление справочников', 'com.priretec.courier.ext.replicate.RestoreDictionary', 'Изменения справочников из вложений документа')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1504, 1504, 120, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1504, 0, 1504, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- перечни нужд REQUIREMENTSLIST (строки ReqList) и их сводная ведомость REQUIREMENTSVED (строки ReqListAll): операция
-- "Свести перечни нужд" (NewRequirementsVed) сводит перечни папки в том же состоянии, по заказчикам, целевым и экономическим статьям
CREATE TABLE IF NOT EXISTS ReqList (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_RawNumber INT,
    T_TargetItemCode VARCHAR(64),
    T_TargetItemName VARCHAR(255),
    T_Limits DECIMAL(18,2),
    T_EconomicItemCode VARCHAR(64),
    T_OKDPCode VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS ReqListAll (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_RawNumber INT,
    T_ClientCode VARCHAR(64),
    T_Client VARCHAR(255),
    T_ReceiverCode VARCHAR(64),
    T_Receiver VARCHAR(255),
    T_TargetItemCode VARCHAR(64),
    T_TargetItemName VARCHAR(255),
    T_Limits DECIMAL(18,2),
    T_EconomicItemCode VARCHAR(64),
    T_EconomicItemName VARCHAR(255),
    T_EcItemFinancing DECIMAL(18,2),
    T_OKDPCode VARCHAR(64),
    T_FinancialValue DECIMAL(18,2),
    T_OKDPKindName VARCHAR(255),
    T_OKDPClassName VARCHAR(255),
    T_PreciseSum_Req DECIMAL(18,2)
);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1504, 'REQUIREMENTSLIST', 'Перечень нужд'),
    (1505, 'REQUIREMENTSVED', 'Сводная ведомость нужд')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1504, 0), (1, 1505, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1502, 'Requirement', 'Сводная ведомость нужд', 'Перечень нужд')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1505, 'Свести перечни нужд', 'Свести перечни нужд папки в сводную ведомость')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1505, 'Сводная ведомость нужд', 'com.priretec.courier.ext.process.ved.NewRequirementsVed', 'Сведение перечней нужд в сводную ведомость')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1505, 1505, 1504, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1505, 0, 1505, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
-- пакет адресата под именем Destination.Packet, которое читают поиск по номеру пакета (SearchByPacketHandler)
-- и отбор документов пакета (SendBatchSelectCondition)
ALTER TABLE Destination ADD COLUMN IF NOT EXISTS Packet INT AS (SendPacket);
-- реестровые записи контрактов REGKKON (этапы оплаты PaymentStage) и их экспорт в бюджетную систему: операция
-- "Экспорт в бюджетную систему" (ContractExport) пишет контракт в RNK, его лицевые счета (платежи с одними кодами
-- сложены) в RNK_LS_KBK и платежи со ссылкой на свой лицевой счёт в RNK_PAYMENT (запросы exchangeFinance.*)
CREATE TABLE IF NOT EXISTS PaymentStage (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_PS_ReestrNum VARCHAR(64),
    T_PS_LS VARCHAR(64),
    T_PS_RawCodeZak VARCHAR(64),
    T_PS_TargetCode VARCHAR(64),
    T_PS_EconomicCode VARCHAR(64),
    T_PS_KodRas VARCHAR(64),
    T_PS_FuncCode VARCHAR(64),
    T_PS_VedCode VARCHAR(64),
    KDE VARCHAR(64),
    T_PS_SumPay DECIMAL(18,2),
    T_PS_DatePay DATETIME
);
CREATE TABLE IF NOT EXISTS RNK (
    REESTNUMCON VARCHAR(64) NOT NULL PRIMARY KEY,
    PACKAGE VARCHAR(16),
    PRICE DECIMAL(18,2),
    CLIENT VARCHAR(255),
    CLIENTINN VARCHAR(12),
    PROVIDER VARCHAR(255),
    INN VARCHAR(12),
    DATECONCLCON DATE,
    DATEEND DATE,
    TYPEPACT VARCHAR(64),
    NUMGENCON VARCHAR(64),
    SUBJECTCON VARCHAR(255),
    CONDITIONPAY VARCHAR(255),
    DATETIMEREGISTER DATETIME,
    REGISTERDATE DATETIME,
    DATEINREESTR DATE
);
CREATE TABLE IF NOT EXISTS RNK_LS_KBK (
    ID INT IDENTITY NOT NULL PRIMARY KEY,
    REESTNUMCON VARCHAR(64) NOT NULL,
    LS VARCHAR(64),
    RAWCODEZAK VARCHAR(64),
    TARGETCODE VARCHAR(64),
    ECONOMICCODE VARCHAR(64),
    KODRAS VARCHAR(64),
    FUNCCODE VARCHAR(64),
    VEDCODE VARCHAR(64),
    KDE VARCHAR(64),
    SUMPAYALL DECIMAL(18,2),
    YEARBUDGET INT
);
CREATE TABLE IF NOT EXISTS RNK_PAYMENT (
    ID_RNK_LS_KBK INT NOT NULL,
    REESTNUMCON VARCHAR(64) NOT NULL,
    LS VARCHAR(64),
    RAWCODEZAK VARCHAR(64),
    TARGETCODE VARCHAR(64),
    ECONOMICCODE VARCHAR(64),
    KODRAS VARCHAR(64),
    FUNCCODE VARCHAR(64),
    VEDCODE VARCHAR(64),
    KDE VARCHAR(64),
    SUMPAY DECIMAL(18,2),
    YEARBUDGET INT,
    DATEPAY DATE
);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1506, 'REGKKON', 'Реестровая запись контракта')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1506, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1506, 'Экспорт в бюджетную систему', 'Записать контракт, его лицевые счета и платежи для бюджетной системы')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1506, 'Экспорт контракта', 'com.priretec.courier.ext.process.exchange.finance.ContractExport', 'Контракт, лицевые счета и платежи для бюджетной системы')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1506, 1506, 1506, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1506, 0, 1506, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
-- протокол аукциона (CreateAuctionProtocol): карта отбора поставщиков PURCHASECARD (лоты table_contestcard с ценой и объёмом
-- текстом, общие сведения table_da_general), протокол PR_AUCTION со связью PR_AUCTION к карте, предложения участников аукциона
-- qref_auction_offer (DOCID - созданный по ним протокол) и сведения о поставщиках qref_supplier / qref_supplier_f
CREATE TABLE IF NOT EXISTS table_contestcard (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_NUMBERLOT VARCHAR(16),
    T_NAMELOT VARCHAR(255),
    T_PRICEOFFER VARCHAR(32),
    T_OFFERVOLUME VARCHAR(32),
    T_UNITVOLUME VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS table_da_general (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NAMEPURCHASE VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS AUCTION_LOT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NUMBERLOT INT,
    NAMELOT VARCHAR(255),
    LIMIT DECIMAL(18,2),
    VOLUME DECIMAL(18,2),
    CODEMEAS VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS AUCTION (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NUMBERLOT INT,
    PRICEOFFER DECIMAL(18,2),
    MOTION INT,
    NUMBER_SUP INT,
    INN VARCHAR(12),
    PROPERTY_KIND VARCHAR(64),
    SUPPLIER VARCHAR(255),
    RATING INT
);
CREATE TABLE IF NOT EXISTS AUCTION_SUP (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NUMBERLOT INT,
    INN VARCHAR(12),
    PRICEOFFER DECIMAL(18,2),
    NUMBER_SUP INT,
    NUMBER_ROW INT,
    PROPERTY_KIND VARCHAR(64),
    POSTADDRESS VARCHAR(255),
    KPP VARCHAR(9),
    SUPPLIER VARCHAR(255),
    REALADDRESS VARCHAR(255),
    PHONE VARCHAR(64),
    EMAIL VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS AUCTION_GENERAL (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NAMEPURCHASE VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS qref_auction_offer (
    NUMBERLOT INT NOT NULL,
    ORG VARCHAR(64) NOT NULL,
    CREATORID INT NOT NULL,
    OFFERTIME DATETIME,
    SUPPLIERID INT,
    NUMBER_SUP INT,
    PRICEOFFER DECIMAL(18,2),
    DOCID INT
);
CREATE TABLE IF NOT EXISTS qref_supplier (
    SUPPLIERID INT NOT NULL PRIMARY KEY,
    INN VARCHAR(12),
    PROPERTY_KIND VARCHAR(64),
    ADDROFFIC VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS qref_supplier_f (
    ID INT NOT NULL PRIMARY KEY,
    SUPPLIERID INT NOT NULL,
    NAME VARCHAR(255),
    KPP VARCHAR(9),
    REALINDEX VARCHAR(6),
    ADDRREAL VARCHAR(255),
    PHONE VARCHAR(64),
    FAX VARCHAR(64),
    EMAIL VARCHAR(64)
);
-- создатель документа под именем Doc.DBCreatorID и TO_NUMBER (текст в число), которые читают запросы CreateAuctionProtocol
ALTER TABLE Doc ADD COLUMN IF NOT EXISTS DBCreatorID INT AS (DBCreator);
CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR "java.lang.Double.valueOf(java.lang.String)";
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1507, 'PURCHASECARD', 'Карта отбора поставщиков'),
    (1508, 'PR_AUCTION', 'Протокол аукциона')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1507, 0), (1, 1508, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1503, 'PR_AUCTION', 'Протокол аукциона', 'Карта отбора поставщиков')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
COMMIT;
-- настройки модели (ModelSetting): значение SETTING настройки NAME видимой модели, напр. ORGANIZER_AUCTION, TYPE_BUDGET
CREATE TABLE IF NOT EXISTS qref_model (
    ID INT NOT NULL PRIMARY KEY,
    NAME VARCHAR(255),
    VISIBLE INT DEFAULT 1 NOT NULL
);
CREATE TABLE IF NOT EXISTS qref_modelsettings (
    MODEL INT NOT NULL,
    NAME VARCHAR(64) NOT NULL,
    SETTING VARCHAR(255)
);
-- протокол вскрытия (PR_OPENING) по карте отбора поставщиков и заявки участников (DOCISSUE), связанные с картой:
-- правило "Протокол вскрытия" (CreateProtocolOpening) над картами из подготовки
CREATE TABLE IF NOT EXISTS OPENING_SUPPLIER (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    FILTER INT,
    NUMBER_ROW INT,
    INN VARCHAR(12),
    PROPERTY_KIND VARCHAR(64),
    SUPPLIER VARCHAR(255),
    REALADDRESS VARCHAR(255),
    POSTADDRESS VARCHAR(255),
    PASSPORT VARCHAR(255),
    PHONE VARCHAR(64),
    PREFERENCE VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS OPENING_GENERAL (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NAMEPURCHASE VARCHAR(255),
    CRITERION VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS OPENING_MEMBER (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_MEMBER_POST VARCHAR(255),
    T_MEMBER VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS DOCISSUE (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    INN VARCHAR(12),
    PROPERTY_KIND VARCHAR(64),
    SUPPLIER VARCHAR(255),
    REALADDRESS VARCHAR(255),
    POSTADDRESS VARCHAR(255),
    PASSPORT VARCHAR(255),
    PHONE VARCHAR(64),
    PREFERENCE VARCHAR(255)
);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1509, 'PR_OPENING', 'Протокол вскрытия'),
    (1510, 'DOCISSUE', 'Заявки участников')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1509, 0), (1, 1510, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1509, 'PR_OPENING', 'Протокол вскрытия', 'Карта отбора поставщиков'),
    (1510, 'DOCISSUE', 'Карта отбора поставщиков', 'Заявки участников')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1509, 'Протокол вскрытия', 'Создать протокол вскрытия по карте отбора поставщиков')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1509, 'Протокол вскрытия', 'com.priretec.courier.ext.process.protocol.CreateProtocolOpening', 'Протокол вскрытия (для аукциона - протокол допуска) по карте отбора поставщиков')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1509, 1509, 1507, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1509, 0, 1509, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
-- протокол допуска (PR_ADMITTANCE): правило "Протокол вскрытия" над картой аукциона
CREATE TABLE IF NOT EXISTS ADMIT_SUPPLIER (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    FILTER INT,
    NUMBER_ROW INT,
    INN VARCHAR(12),
    PROPERTY_KIND VARCHAR(64),
    SUPPLIER VARCHAR(255),
    REALADDRESS VARCHAR(255),
    POSTADDRESS VARCHAR(255),
    PASSPORT VARCHAR(255),
    PHONE VARCHAR(64),
    PREFERENCE VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS ADMIT_GENERAL (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NAMEPURCHASE VARCHAR(255),
    CRITERION VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS ADMIT_MEMBER (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_MEMBER_POST VARCHAR(255),
    T_MEMBER VARCHAR(255)
);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1511, 'PR_ADMITTANCE', 'Протокол допуска')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1511, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1511, 'PR_ADMITTANCE', 'Протокол допуска', 'Карта отбора поставщиков')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
COMMIT;
-- позиции лотов участников и составляющие оценки в протоколе вскрытия; лоты карты отбора поставщиков с ценой и объёмом
-- числами (PurchaseCard); протоколы рассмотрения (PR_CONSIDERATION) и заседания (PR_SESSION): правила "Протокол рассмотрения"
-- (CreateProtocolConsideration) над картами из подготовки и "Протокол заседания" (CreateProtocolSession2) над протоколами вскрытия
ALTER TABLE OPENING_SUPPLIER ADD COLUMN IF NOT EXISTS KPP VARCHAR(255);
ALTER TABLE OPENING_SUPPLIER ADD COLUMN IF NOT EXISTS EMAIL VARCHAR(255);
ALTER TABLE OPENING_SUPPLIER ADD COLUMN IF NOT EXISTS STATUS VARCHAR(255);
CREATE TABLE IF NOT EXISTS OPENING_LOT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    INN VARCHAR(255),
    NUMBERLOT INT,
    NAMELOT VARCHAR(255),
    PRICEOFFER DECIMAL(18,2),
    VOLUME_S DECIMAL(18,2),
    CODEMEAS_S VARCHAR(255),
    CRITERIONVALUE DECIMAL(18,2),
    MANYDEMANDS INT
);
CREATE TABLE IF NOT EXISTS OPENING_SCORE (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    INN VARCHAR(255),
    NUMBERLOT INT,
    MAINNUMBER INT,
    SUBNUMBER INT,
    CRNAME VARCHAR(255),
    CRMEASURE VARCHAR(255),
    CRMINVALUE DECIMAL(18,2),
    CRMAXVALUE DECIMAL(18,2),
    CRWEIGHT DECIMAL(18,2),
    SCOREMETHOD VARCHAR(255),
    OFFERVALUE DECIMAL(18,2),
    BORDERVALUE DECIMAL(18,2),
    BESTVALUE DECIMAL(18,2),
    CRNUMBER VARCHAR(255),
    BESTOFFER INT
);
CREATE TABLE IF NOT EXISTS table_purchasecard (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_NUMBERLOT INT,
    T_NAMELOT VARCHAR(255),
    T_PRICEOFFER DECIMAL(18,2),
    T_OFFERVOLUME DECIMAL(18,2),
    T_UNITVOLUME VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS CONS_LOT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NUMBERLOT INT,
    NAMELOT VARCHAR(255),
    LIMIT DECIMAL(18,2),
    VOLUME DECIMAL(18,2),
    CODEMEAS VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS CONS_SUPPLIER (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    FILTER INT,
    NUMBER_ROW INT,
    INN VARCHAR(255),
    KPP VARCHAR(255),
    PROPERTY_KIND VARCHAR(255),
    SUPPLIER VARCHAR(255),
    REALADDRESS VARCHAR(255),
    POSTADDRESS VARCHAR(255),
    PASSPORT VARCHAR(255),
    PHONE VARCHAR(255),
    EMAIL VARCHAR(255),
    PREFERENCE VARCHAR(255),
    PRICEOFFER DECIMAL(18,2),
    VOLUME DECIMAL(18,2),
    CODEMEAS VARCHAR(255),
    CRITERIONVALUE DECIMAL(18,2),
    ADMITTED INT
);
CREATE TABLE IF NOT EXISTS CONS_SCORE (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NUMBERLOT INT,
    INN VARCHAR(255),
    MAINNUMBER INT,
    SUBNUMBER INT,
    CRNAME VARCHAR(255),
    CRMEASURE VARCHAR(255),
    CRMINVALUE DECIMAL(18,2),
    CRMAXVALUE DECIMAL(18,2),
    CRWEIGHT DECIMAL(18,2),
    SCOREMETHOD VARCHAR(255),
    OFFERVALUE DECIMAL(18,2),
    BORDERVALUE DECIMAL(18,2),
    BESTVALUE DECIMAL(18,2),
    CRNUMBER VARCHAR(255),
    BESTOFFER INT
);
CREATE TABLE IF NOT EXISTS CONS_GENERAL (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NAMEPURCHASE VARCHAR(255),
    CRITERION VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS CONS_MEMBER (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_MEMBER_POST VARCHAR(255),
    T_MEMBER VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS SESSION_LOT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    INN VARCHAR(255),
    NUMBERLOT INT,
    NAMELOT VARCHAR(255),
    PRICEOFFER DECIMAL(18,2),
    VOLUME_S DECIMAL(18,2),
    CODEMEAS_S VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS SESSION_SUPPLIER (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    FILTER INT,
    NUMBER_ROW INT,
    INN VARCHAR(255),
    KPP VARCHAR(255),
    PROPERTY_KIND VARCHAR(255),
    SUPPLIER VARCHAR(255),
    REALADDRESS VARCHAR(255),
    POSTADDRESS VARCHAR(255),
    PASSPORT VARCHAR(255),
    PHONE VARCHAR(255),
    EMAIL VARCHAR(255),
    PREFERENCE VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS SESSION_ERRORS (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    FILTER INT,
    REMARK VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS SESSION_GENERAL (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NAMEPURCHASE VARCHAR(255),
    CRITERION VARCHAR(255)
);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1512, 'PR_CONSIDERATION', 'Протокол рассмотрения'),
    (1513, 'PR_SESSION', 'Протокол заседания')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1512, 0), (1, 1513, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1512, 'PR_CONSIDERATION', 'Протокол рассмотрения', 'Карта отбора поставщиков'),
    (1513, 'PR_SESSION2', 'Протокол заседания', 'Карта отбора поставщиков')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1512, 'Протокол рассмотрения', 'Создать протокол рассмотрения по карте отбора поставщиков и её протоколу вскрытия'),
    (1513, 'Протокол заседания', 'Создать протокол заседания по протоколу вскрытия')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1512, 'Протокол рассмотрения', 'com.priretec.courier.ext.process.protocol.CreateProtocolConsideration', 'Протокол рассмотрения по карте отбора поставщиков'),
    (1513, 'Протокол заседания', 'com.priretec.courier.ext.process.protocol.CreateProtocolSession2', 'Протокол заседания по протоколу вскрытия')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1512, 1512, 1507, 2, NULL), (1513, 1513, 1509, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1512, 0, 1512, ''), (1513, 0, 1513, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
-- протокол оценки (PR_RATING): правило "Протокол оценки" (CreateProtocolRaiting) над картами из подготовки
CREATE TABLE IF NOT EXISTS RATING_LOT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NUMBERLOT INT,
    NAMELOT VARCHAR(255),
    LIMIT DECIMAL(18,2),
    VOLUME DECIMAL(18,2),
    CODEMEAS VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS RATING (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    FILTER INT,
    NUMBER_ROW INT,
    INN VARCHAR(255),
    KPP VARCHAR(255),
    PROPERTY_KIND VARCHAR(255),
    SUPPLIER VARCHAR(255),
    REALADDRESS VARCHAR(255),
    POSTADDRESS VARCHAR(255),
    PASSPORT VARCHAR(255),
    PHONE VARCHAR(255),
    EMAIL VARCHAR(255),
    PREFERENCE VARCHAR(255),
    PRICEOFFER DECIMAL(18,2),
    VOLUME DECIMAL(18,2),
    CODEMEAS VARCHAR(255),
    CRITERIONVALUE DECIMAL(18,2),
    ADMITTED INT,
    DEMANDE INT,
    ALLOWED VARCHAR(255),
    COMMENTS VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS RATING_SCORE (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NUMBERLOT INT,
    INN VARCHAR(255),
    MAINNUMBER INT,
    SUBNUMBER INT,
    CRNAME VARCHAR(255),
    CRMEASURE VARCHAR(255),
    CRMINVALUE DECIMAL(18,2),
    CRMAXVALUE DECIMAL(18,2),
    CRWEIGHT DECIMAL(18,2),
    SCOREMETHOD VARCHAR(255),
    OFFERVALUE DECIMAL(18,2),
    BORDERVALUE DECIMAL(18,2),
    BESTVALUE DECIMAL(18,2),
    CRNUMBER VARCHAR(255),
    BESTOFFER INT,
    CRVALUE DECIMAL(18,2),
    CRSCORE DECIMAL(18,2)
);
CREATE TABLE IF NOT EXISTS RATING_GENERAL (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NAMEPURCHASE VARCHAR(255),
    CRITERION VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS RATING_MEMBER (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_MEMBER_POST VARCHAR(255),
    T_MEMBER VARCHAR(255)
);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1514, 'PR_RATING', 'Протокол оценки')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1514, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1514, 'PR_RATING', 'Протокол оценки', 'Карта отбора поставщиков')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1514, 'Протокол оценки', 'Создать протокол оценки по карте отбора поставщиков и её протоколу рассмотрения')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1514, 'Протокол оценки', 'com.priretec.courier.ext.process.protocol.CreateProtocolRaiting', 'Протокол оценки по карте отбора поставщиков')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1514, 1514, 1507, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1514, 0, 1514, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
-- протокол заседания заказчика (PR_SESSION, связь PR_SESSION3): правило "Протокол заседания заказчика" (CreateProtocolSession3)
-- над протоколами заседания
CREATE TABLE IF NOT EXISTS SESSION_MEMBER (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_MEMBER_POST VARCHAR(255),
    T_MEMBER VARCHAR(255)
);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1515, 'PR_SESSION3', 'Протокол заседания заказчика', 'Карта отбора поставщиков')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1515, 'Протокол заседания заказчика', 'Создать протокол заседания заказчика по протоколу заседания')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1515, 'Протокол заседания заказчика', 'com.priretec.courier.ext.process.protocol.CreateProtocolSession3', 'Протокол заседания заказчика по протоколу заседания')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1515, 1515, 1513, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1515, 0, 1515, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
-- котировочные заявки (CONTEST), связанные с картой отбора поставщиков: из них протокол оценки запроса котировок
CREATE TABLE IF NOT EXISTS CONTEST_CLAIM (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_NUMBERLOT INT,
    T_NAMELOT VARCHAR(255),
    T_PRICEOFFER DECIMAL(18,2),
    T_OFFERVOLUME DECIMAL(18,2),
    T_UNITVOLUME VARCHAR(255)
);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1516, 'CONTEST', 'Котировочная заявка')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1516, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1516, 'CONTEST', 'Котировочная заявка', 'Карта отбора поставщиков')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
COMMIT;
-- протокол электронного аукциона (PR_RATING по предложениям qref_auction_offer): правило "Протокол электронного аукциона"
-- (CreateProtocolEAuction) над картами из подготовки
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1517, 'Протокол электронного аукциона', 'Создать протокол электронного аукциона по предложениям участников')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1517, 'Протокол электронного аукциона', 'com.priretec.courier.ext.process.protocol.CreateProtocolEAuction', 'Протокол электронного аукциона по карте отбора поставщиков')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1517, 1517, 1507, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1517, 0, 1517, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
-- лоты участников в протоколе допуска (ADMIT_LOT) и протокол аукциона по нему: правило "Протокол оценки" для аукциона
-- (CreateProtocolAuction); протокол оценки котировок по ЧС: правило "Протокол котировок по ЧС" (CreateProtocolSQuotation)
ALTER TABLE ADMIT_SUPPLIER ADD COLUMN IF NOT EXISTS KPP VARCHAR(255);
ALTER TABLE ADMIT_SUPPLIER ADD COLUMN IF NOT EXISTS EMAIL VARCHAR(255);
ALTER TABLE ADMIT_SUPPLIER ADD COLUMN IF NOT EXISTS ALLOWED VARCHAR(255);
CREATE TABLE IF NOT EXISTS ADMIT_LOT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    INN VARCHAR(255),
    NUMBERLOT INT,
    NAMELOT VARCHAR(255),
    LIMIT DECIMAL(18,2),
    INFORMATION INT
);
ALTER TABLE AUCTION_LOT ADD COLUMN IF NOT EXISTS STEP INT;
ALTER TABLE AUCTION_LOT ADD COLUMN IF NOT EXISTS PRICE DECIMAL(18,2);
ALTER TABLE AUCTION_LOT ADD COLUMN IF NOT EXISTS REDUCTION DECIMAL(18,2);
ALTER TABLE AUCTION_SUP ADD COLUMN IF NOT EXISTS PASSPORT VARCHAR(255);
ALTER TABLE AUCTION_SUP ADD COLUMN IF NOT EXISTS PREFERENCE VARCHAR(255);
ALTER TABLE AUCTION_SUP ADD COLUMN IF NOT EXISTS FILTER INT;
CREATE TABLE IF NOT EXISTS AUCTION_MEMBER (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_MEMBER_POST VARCHAR(255),
    T_MEMBER VARCHAR(255)
);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1518, 'Протокол котировок по ЧС', 'Создать протокол оценки котировок по ЧС по протоколу допуска')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1518, 'Протокол котировок по ЧС', 'com.priretec.courier.ext.process.protocol.CreateProtocolSQuotation', 'Протокол оценки котировок по ЧС по карте отбора поставщиков')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1518, 1518, 1507, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1518, 0, 1518, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
-- итоговое решение (DECISIONFINAL) по протоколу вскрытия для лотов без заявок: правило "Итоговое решение"
-- (CreateFromProtocolOpening) над протоколами вскрытия; лоты карты с бюджетом и платежи карты (table_purchaseps)
ALTER TABLE table_purchasecard ADD COLUMN IF NOT EXISTS T_YEAR_CC VARCHAR(255);
ALTER TABLE table_purchasecard ADD COLUMN IF NOT EXISTS T_PRID_CONTEST VARCHAR(255);
ALTER TABLE table_purchasecard ADD COLUMN IF NOT EXISTS T_OKDPIDNEW_CONTEST VARCHAR(255);
ALTER TABLE table_purchasecard ADD COLUMN IF NOT EXISTS T_BUDGET_CC VARCHAR(255);
ALTER TABLE table_purchasecard ADD COLUMN IF NOT EXISTS T_ECON_CC VARCHAR(255);
ALTER TABLE table_purchasecard ADD COLUMN IF NOT EXISTS T_RECEIVER_CC VARCHAR(255);
ALTER TABLE table_purchasecard ADD COLUMN IF NOT EXISTS T_RECEIVERCODE_CC VARCHAR(255);
ALTER TABLE table_purchasecard ADD COLUMN IF NOT EXISTS T_FINSOURCE_CC VARCHAR(255);
ALTER TABLE table_purchasecard ADD COLUMN IF NOT EXISTS PROCNUMBERSYSTEM VARCHAR(255);
ALTER TABLE table_purchasecard ADD COLUMN IF NOT EXISTS CONSPROCNUMBER VARCHAR(255);
CREATE TABLE IF NOT EXISTS table_purchaseps (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    PROCNUMBERSYSTEM VARCHAR(255),
    CONSPROCNUMBER VARCHAR(255),
    T_PS_YEAR VARCHAR(255),
    T_PS_BUDGET VARCHAR(255),
    T_PS_SUMPAY DECIMAL(18,2)
);
CREATE TABLE IF NOT EXISTS DF_LOT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_DF_COUNTER INT,
    T_DF_NUMBERLOT VARCHAR(255),
    T_DF_NAMELOT VARCHAR(255),
    T_DF_PRICELOT DECIMAL(18,2),
    T_DF_PRICEPROVIDER DECIMAL(18,2),
    T_DF_INN VARCHAR(255),
    T_DF_PROVIDER VARCHAR(255),
    T_DF_MODEPLACING VARCHAR(255),
    T_DF_YEAR VARCHAR(255),
    T_DF_PRID VARCHAR(255),
    T_DF_OKDPIDNEW VARCHAR(255),
    T_DF_BUDGET VARCHAR(255),
    T_DF_VOLUME DECIMAL(18,2),
    T_DF_CODEMEAS VARCHAR(255),
    T_DF_ECON VARCHAR(255),
    T_DF_RECEIVER VARCHAR(255),
    T_DF_RECEIVERCODE VARCHAR(255),
    T_DF_FINSOURCE VARCHAR(255),
    PROCNUMBERSYSTEM VARCHAR(255),
    CONSPROCNUMBER VARCHAR(255),
    T_DF_PROPERTY_KIND VARCHAR(255),
    KPP VARCHAR(255),
    REALADDRESS VARCHAR(255),
    PHONE VARCHAR(255),
    PREFERENCE VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS DF_GENERAL (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NAMEPURCHASE VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS DF_PAYMENT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    PROCNUMBERSYSTEM VARCHAR(255),
    CONSPROCNUMBER VARCHAR(255),
    T_PS_YEAR VARCHAR(255),
    T_PS_BUDGET VARCHAR(255),
    T_PS_SUMPAY DECIMAL(18,2)
);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1519, 'DECISIONFINAL', 'Итоговое решение')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1519, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1519, 'ISPURCHASEDECISION', 'Итоговое решение', 'Карта отбора поставщиков'),
    (1520, 'PROTOCOLDECISION', 'Итоговое решение', 'Протокол')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1519, 'Итоговое решение', 'Создать итоговое решение по протоколу')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1519, 'Итоговое решение по протоколу вскрытия', 'com.priretec.courier.ext.process.decisionfinal.CreateFromProtocolOpening', 'Итоговое решение по лотам без заявок')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1519, 1519, 1509, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1519, 0, 1519, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
-- итоговое решение по протоколу оценки (победители лотов): правило "Итоговое решение" над протоколами оценки
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1520, 'Итоговое решение по протоколу оценки', 'com.priretec.courier.ext.process.decisionfinal.CreateFromProtocolRaiting', 'Итоговое решение по победителям лотов')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1520, 1519, 1514, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1520, 0, 1520, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
-- карта рассмотрения заявки заказчика (DEMANDAGREEMENT, связь PURCHASECARD с картой отбора поставщиков): пока тип есть,
-- итоговое решение берётся из неё (связь DECISIONFINAL); правило "Итоговое решение" над протоколами допуска, рассмотрения и
-- аукциона (CreateFromProtocolAdmittance, CreateFromProtocolConsideration, CreateFromProtocolAuction)
CREATE TABLE IF NOT EXISTS DA_LOT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    T_DA_NUMBERLOT INT,
    T_DA_NAMELOT VARCHAR(255),
    T_DA_LIMITSUM DECIMAL(18,2),
    T_DA_INN VARCHAR(255),
    T_DA_PROVIDER VARCHAR(255),
    T_DA_PROPERTY_KIND VARCHAR(255),
    T_DA_YEAR VARCHAR(255),
    T_DA_PRID VARCHAR(255),
    T_DA_OKDPIDNEW VARCHAR(255),
    T_DA_RNK VARCHAR(255),
    T_DA_ADDAGREEMENT VARCHAR(255),
    T_DA_BUDGET VARCHAR(255),
    T_DA_VOLUME DECIMAL(18,2),
    T_DA_CODEMEAS VARCHAR(255),
    T_DA_ECON VARCHAR(255),
    T_DA_RECEIVER VARCHAR(255),
    T_DA_RECEIVERCODE VARCHAR(255),
    PROCNUMBERSYSTEM VARCHAR(255),
    CONSPROCNUMBER VARCHAR(255),
    LOTNUMBERSYSTEM VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS DA_PAYMENT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    PROCNUMBERSYSTEM VARCHAR(255),
    CONSPROCNUMBER VARCHAR(255),
    T_PS_YEAR VARCHAR(255),
    T_PS_BUDGET VARCHAR(255),
    T_PS_SUMPAY DECIMAL(18,2)
);
ALTER TABLE DF_LOT ADD COLUMN IF NOT EXISTS T_DF_RNK VARCHAR(255);
ALTER TABLE DF_LOT ADD COLUMN IF NOT EXISTS T_DF_ADDAGREEMENT VARCHAR(255);
ALTER TABLE DF_LOT ADD COLUMN IF NOT EXISTS LOTNUMBERSYSTEM VARCHAR(255);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1541, 'DEMANDAGREEMENT', 'Карта рассмотрения')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1541, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1541, 'PURCHASECARD', 'Карта рассмотрения', 'Карта отбора поставщиков'),
    (1542, 'DECISIONFINAL', 'Итоговое решение', 'Карта рассмотрения')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1541, 'Итоговое решение по протоколу допуска', 'com.priretec.courier.ext.process.decisionfinal.CreateFromProtocolAdmittance', 'Итоговое решение по лотам с одним допущенным участником или без них'),
    (1542, 'Итоговое решение по протоколу рассмотрения', 'com.priretec.courier.ext.process.decisionfinal.CreateFromProtocolConsideration', 'Итоговое решение по лотам с одним допущенным участником или без них'),
    (1543, 'Итоговое решение по протоколу аукциона', 'com.priretec.courier.ext.process.decisionfinal.CreateFromProtocolAuction', 'Итоговое решение по победителям аукциона')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1541, 1519, 1511, 2, NULL), (1542, 1519, 1512, 2, NULL), (1543, 1519, 1508, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1541, 0, 1541, ''), (1542, 0, 1542, ''), (1543, 0, 1543, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- правила протоколов вскрытия, рассмотрения, оценки и котировок по ЧС и над картой рассмотрения: протокол связывается с нею
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1544, 1509, 1541, 2, NULL), (1545, 1512, 1541, 2, NULL), (1546, 1514, 1541, 2, NULL), (1547, 1518, 1541, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1544, 0, 1509, ''), (1545, 0, 1512, ''), (1546, 0, 1514, ''), (1547, 0, 1518, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
-- выгрузка контрактов в бюджетную систему (Закупки -> Экспорт в бюджетную систему, ExportToFinanceMinistryHandler,
-- FilterProcess): фильтры exchangeFinance.filter* переносят записанные контракты RNK в таблицу выгрузки T_CONTRACT; её, с
-- бюджетными строками T_CONBUDGET, этапами T_CONSTAGE и их бюджетными строками T_STAGEBUDGET (их заполняет программа
-- подготовки выгрузки export.exec), экспорт BSSExport отправляет сообщениями REGKKON
CREATE TABLE IF NOT EXISTS T_CONTRACT (
    DOC_ID INT IDENTITY NOT NULL PRIMARY KEY,
    DOC_NUMBER VARCHAR(64),
    PRICE DECIMAL(18,2),
    CLIENT VARCHAR(255),
    CLIENTINN VARCHAR(12),
    PROVIDER VARCHAR(255),
    INN VARCHAR(12),
    DATECONCLCON DATE,
    DATEEND DATE,
    TYPEPACT VARCHAR(64),
    NUMGENCON VARCHAR(64),
    SUBJECTCON VARCHAR(255),
    CONDITIONPAY VARCHAR(255),
    DATEINREESTR DATE
);
CREATE TABLE IF NOT EXISTS T_CONBUDGET (
    ID INT NOT NULL,
    DOC_ID INT NOT NULL
);
CREATE TABLE IF NOT EXISTS T_CONSTAGE (
    ID INT NOT NULL,
    DOC_ID INT NOT NULL
);
CREATE TABLE IF NOT EXISTS T_STAGEBUDGET (
    ID INT NOT NULL
);
COMMIT;
-- экспорт в казначейство (KSExport, budget/ks/ksexchange.properties): таблица синхронизации выгрузки (имя таблицы T_KS_OUT_<SPR>
-- -> имя таблицы DBF CURSOR, без строки имя то же) и архив реестра, чьи строки без PACKAGE помечаются именем отправленного
-- архива; их, как и таблицы T_KS_OUT_*, заполняет программа подготовки выгрузки export.exec
CREATE TABLE IF NOT EXISTS T_KS_OUT_SYNC (
    SPR VARCHAR(64) NOT NULL,
    CURSOR VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS T_QREF_RNK_ARCH (
    RNK VARCHAR(64),
    PACKAGE VARCHAR(255)
);
COMMIT;
