/*
 * Supplies the Russian-locale text for this utility package's messages as a key/value table that
 * the standard ResourceBundle lookup reads when a caller asks for Russian strings. Keys follow a
 * "Source.messageName" pattern, and the values are mostly user-facing text, some of it still in
 * English. Several values contain numbered placeholders such as {0}, {1} and {2}, which the caller
 * must fill in order when it formats the string. A few entries, such as the log codepage ones,
 * hold a charset name rather than message text. The table is built per instance in a field and
 * handed back by getContents, from which ListResourceBundle builds its lookup.
 */
package com.priretec.util;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle picks this class through its _ru suffix for a Russian locale. A key
 * missing here falls back to the parent bundle chosen by the standard lookup, and if no bundle in
 * the chain has it, getString throws MissingResourceException. Each row must be a pair with a
 * String key and a non-null value, because ListResourceBundle throws NullPointerException for a
 * null key or value while loading. A later duplicate key would silently replace an earlier one.
 * For example, DBMS.incorrectFieldSize needs two arguments, so a caller passing only one would
 * leave {1} unfilled.
 */
public class Messages_ru extends ListResourceBundle {

    /**
     * The translation table.
     */
    private Object[][] contents = {
            { "AbstractRefHashMap.illegalInitialCapacity", "Illegal Initial Capacity: "},
            { "AbstractRefHashMap.illegalLoadFactor", "Illegal Load factor: "},
            { "CFile.prefixStringTooShort", "Prefix string too short"},
            { "CFile.errorCreateTempDir", "Ошибка при создании временного каталога: {0}"},
            { "CFile.errorCreateDir", "Ошибка создания каталога: {0}"},
            { "ClassExplorer.cantFindOrOpen", "can't find or open"},
            { "CodepagePrintStream.streamClosed", "Stream closed"},
            { "DBCounter.lockInNestedTransaction", "Блокировка во вложенной транзакции"},
            { "DBCounter.errorReadingValue", "Ошибка чтения значения"},
            { "DBMS.connectionIsClosed", "Connection is closed"},
            { "DBMS.unknownStatement", "Неизвестный Statement в DBMS.recycle()"},
            { "DBMS.requiredQueryMissing", "Отсутствует необходимый запрос к БД ({0})"},
            { "DBMS.cantSetLogFileForSQL", "Ошибка установки log-файла для SQL:"},
            { "DBMS.lockConnectionWasInterrupted", "lockConnection() was interrupted"},
            { "DBMS.incorrectFieldSize", "Ошибка при определении размера поля {0}.{1}"},
            { "DBMS.diagnosticFieldSize", "{0}.{1} field size={2}"},
            { "DBMSObject.classNotRegistered", "Класс {0} не зарегистрирован"},
            { "DBMSObject.objectNotFoundInQuery", "Не найден объект в запросе"},
            { "DBVersion.readingError", "Ошибка чтения"},
            { "DBVersion.errorReadingProjectName", "Ошибка чтения имени проекта"},
            { "Debug.dump", "Dump ({0} bytes) ..."},
            { "Debug.systemInformation", "---System information---"},
            { "Debug.databaseInformation", "---Database information---"},
            { "Debug.unableToGetDatabaseInfo", "Unable to get database info: "},
            { "Debug.failureAt", "Failure at:"},
            { "Debug.description", "Description:"},
            { "Debug.modelInformation", "---Model information---"},
            { "EBadFormat.formatError", "Ошибка формата в строке \"{0}\""},
            { "Executor.IOExceptionInShowOutput", "IOException in ShowOutput"},
            { "InheritedMap.inheritedMap", "InheritedMap[parent={0}, content={1}]"},
            { "Msg.logCodepage", "Cp866"},
            { "Msg.errorWritingInLog", "Ошибка записи в журнал ошибок"},
            { "TimeZone.Init_configuringLogging", "Инициализация временной зоны..."},
            { "TimeZone.Initialization_Error", "Ошибка инициализации временной зоны: "},
            { "Msg.defaultLogFileEncoding", "Cp866"},
            { "Msg.errorReplacingErrorStream", "Ошибка переустановки выходного потока ошибок: "},
            { "QueryReader.resourceNotFound", "Resource not found:"},
            { "QueryReader.parsingError", "** Parsing error, line {0}, uri {1} {2}"},
            { "QueryReader.illegalOperatorOverriding", "Недопустимое перекрытие оператора \"{0}\" в {1} строка {2}"},
            { "ShutdownThread.shutdown", "Выход из программы..."},
            { "AbstractLoginModule.name", "Имя:" },
            { "AbstractLoginModule.password", "Пароль:" },
            { "AbstractLoginModule.unsupportedCallbackModuleError", "Ошибка: использован неподдерживаемый модуль обратного вызова" },
            { "DBMSLoginModule.incompatibleDBStructureVersions", "Несовпадение версий структуры БД." },
            { "DBMSLoginModule.dbVersion", "\nВерсия БД: " },
            { "DBMSLoginModule.requiredDBVersion", "\nНеобходимая версия: " },
            { "DBMSLoginModule.ClassNotFound","Ошибка подключения к базе данных!\n\n\u041a\u043bacc не найден: {0}"},
            { "DBMSLoginModule.DBConnectionError",
              "Ошибка подключения к базе данных!\n\nОбратитесь к Администратору." },
            { "BASE64Decoder.notEnoughBytesForAtom", "BASE64Decoder: Not enough bytes for an atom." },
            { "BinaryDecodedWriter.decodeBufferThrows", "decodeBuffer() throws" },
            { "CharacterDecoder.unknownDecoderType", "Неизвестный тип кодирования:" },
            { "CharacterEncoder.unknownEncoderType", "Неизвестный тип кодирования:" },
            { "CharacterEncoder.encodeInternalError", "ChracterEncoder::encode internal error" },
            { "CharacterEncoder.encodeBufferInternalError", "ChracterEncoder::encodeBuffer internal error" },
            { "UUDecoder.noBeginLine", "UUDecoder: No begin line."},
            { "UUDecoder.malformedBeginLine", "UUDecoder: Malformed begin line."},
            { "UUDecoder.shortBuffer", "UUDecoder: Short Buffer."},
            { "UUDecoder.badLineLength", "UUDecoder: Bad Line Length."},
            { "UUDecoder.missingEndLine", "UUDecoder: Missing 'end' line."},
            { "EChangerNotAvailable.printerChangeNotAvailable", "Изменение принтера по умолчанию недоступно"},
            { "DBMSInit.openingDatabase", "Открытие базы данных..." },
            { "DBMSInit.incompatibleDBStructure", "Несовпадение версий структуры БД." },
            { "DBMSInit.dbVersion", "\nВерсия БД:" },
            { "DBMSInit.requiredDBVersion", "\nНеобходимая версия: " },
            { "JAASAppStartup.registeringUser", "Регистрация пользователя..." },
            { "JAASCallbackAdapter.unsupportedMessageType", "Unsupported message type: " },
            { "JAASCallbackAdapter.unrecognizedCallback", "Unrecognized Callback" },
            { "MsgInit.configuringLogging", "Настройка журналирования..." },
            { "MsgLevelInit.configuringMessageLevel", "Настройка уровня сообщений..." },
            { "StructReader.arraySizeIsUnknown", "Не известен размер массива" },
            { "StructReader.unknownPrimitiveType", "Неизвестный примитивный тип:" },
            { "StructReader.errorAnalyzingField", "Ошибка при анализе поля" },
            { "StructReader.primitiveTypeIsImmutable", "Примитивный тип не является модифицируемым: " },
            { "StructReader.fieldShouldBeInitialized", "Поле {0} должно быть проинициализировано" },
            { "StructReader.errorReadingField", "Ошибка при чтении поля" },
            { "EBadGroup.incorrectValueForTransformation", "Некорректное значение для преобразования: " },
            { "ETooBigGroup.tooBigCapacity", "Слишком большая разрядность числа (максимум {0} разрядов)" },
            { "UUID.invalidFormatOfUUID", "Invalid format of UUID: \"{0}\"" },
            { "XMLPersistence.mappingNotFound", "Mapping not found" },
            { "XMLInit.setTransformerFactory", "Установка Apache Xalan в качестве трансформера" },
            { "EMail.Init", "Инициализация отправки по EMail..."},
    };

    /**
     * Returns the contents of this <code>ListResourceBundle</code>.
     *
     * @return    the contents of this <code>ListResourceBundle</code>.
     */
    @Override
    protected Object[][] getContents() {
        // Hands back the field itself rather than a copy. ListResourceBundle calls this lazily on
        // the first lookup and copies the pairs into its own map, so changes to the array after
        // that point are not seen by lookups on this instance. Because contents is an instance
        // field, each bundle object allocates its own table, although ResourceBundle.getBundle
        // normally caches and reuses one instance per locale and class loader.
        return contents;
    }
}
