-- Таблицы БД справочников (config/dictdb.cfg, config/dictreg.xml, config/quickref.xml);
-- H2 выполняет скрипт при подключении (INIT=RUNSCRIPT в Database.DataURL).
CREATE TABLE IF NOT EXISTS Bnkseek (
  NEWNUM VARCHAR(9) NOT NULL PRIMARY KEY,
  NAMEP VARCHAR(160),
  PZN INT
);
CREATE TABLE IF NOT EXISTS valut (
  KOD VARCHAR(3) NOT NULL PRIMARY KEY,
  NAMEVAL VARCHAR(50),
  MODAVAL INT,
  RODVAL INT,
  CH1VAL VARCHAR(50),
  CH2VAL VARCHAR(50),
  CH5VAL VARCHAR(50),
  RODVALD INT,
  CH1VALD VARCHAR(50),
  CH2VALD VARCHAR(50),
  CH5VALD VARCHAR(50)
);
-- Реквизиты своих организаций налогового модуля (справочник org_attrib: MNSUtils, проверки и заполнение импорта 002).
CREATE TABLE IF NOT EXISTS qref_org_attrib (
  SYSTEMNAME VARCHAR(64) NOT NULL,
  INN VARCHAR(12),
  KPP VARCHAR(9),
  ISUP INT
);
-- Заказчики закупок (справочник zak_pok: ИНН заказчика по его коду для экспорта контрактов в бюджетную систему, 003).
CREATE TABLE IF NOT EXISTS qref_zak_pok (
  KOD VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(255),
  INN VARCHAR(12)
);
-- Комиссии по закупкам (справочник komitet) и счётчики номеров документов закупок (справочник DemandCounters: значение
-- VALUEDATA на организацию, тип документа, протокол, комиссию, заказчика и год), 003.
CREATE TABLE IF NOT EXISTS qref_komitet (
  KOD VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS qref_demandcounters (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  ORGNAME VARCHAR(64),
  DOCNAME VARCHAR(64),
  PROTOCOL VARCHAR(64),
  COMMITTEE VARCHAR(64),
  CUSTOMER VARCHAR(64),
  "YEAR" VARCHAR(4),
  VALUEDATA VARCHAR(16)
);
-- Члены комиссий по закупкам (справочник member_kom: должность и срок полномочий в комиссии KOMITETID, имя - из справочника
-- passport по связи Passport) и номер заказчика своей организации (NUMB1 справочника org_attrib), протоколы закупок 003.
CREATE TABLE IF NOT EXISTS qref_passport (
  ID INT NOT NULL PRIMARY KEY,
  NAME VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS qref_member_kom (
  ID INT NOT NULL PRIMARY KEY,
  KOMITETID VARCHAR(64),
  POST VARCHAR(255),
  DATEEND DATE,
  PASSPORTID INT
);
ALTER TABLE qref_org_attrib ADD COLUMN IF NOT EXISTS NUMB1 VARCHAR(64);
-- Доверенности, выданные налогоплательщиками уполномоченному представителю (справочник dover: MNSUtils.getDover; FILENAME - файл доверенности).
CREATE TABLE IF NOT EXISTS qref_dover (
  INN VARCHAR(12) NOT NULL,
  KPP VARCHAR(9),
  FIO VARCHAR(255) NOT NULL,
  FILENAME VARCHAR(1024)
);
-- Счета плательщиков по организациям (справочник Nls_plat: импорт данных прежней версии клиента, AddToDictionary).
CREATE TABLE IF NOT EXISTS qref_Nls_plat (
  NLS_PLAT VARCHAR(25) NOT NULL,
  NAME_NLS VARCHAR(255),
  NAME_ORG VARCHAR(64),
  SYSTEMNAME VARCHAR(64),
  MAKEEXTRACTION VARCHAR(1)
);
