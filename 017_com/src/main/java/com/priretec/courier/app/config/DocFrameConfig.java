package com.priretec.courier.app.config;

import com.priretec.courier.doc.DocType;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a document type system name, held in upper case, to the frame kind ("Frame" or "Dialog")
 * used to display that type.
 */
public class DocFrameConfig
{
    /**
     * Типы фреймов отображения документов.
     */
    public enum DocFrameTypes
    {
        /** Обычное окно */
        Frame,
        /** Диалоговое окно */
        Dialog;
    }

    public static final String FRAME = DocFrameTypes.Frame.name();
    public static final String DIALOG = DocFrameTypes.Dialog.name();

    public static final String DEFAULT_FRAME_TYPE = DocFrameTypes.Frame.name();

    /**
     * Created on first call. getNewCleanInstance bypasses this field and returns a separate, empty
     * configuration.
     */
    private static DocFrameConfig instance;
    public static DocFrameConfig getInstance()
    {
    	if (instance == null)
    	{
        	instance = new DocFrameConfig();
    	}
        return instance;
    }


	/**
	 * Возвращает чистую (еще незаполненную данными) конфигурацию.
	 * @return конфигурация
	 */
	static DocFrameConfig getNewCleanInstance()
	{
		return new DocFrameConfig();
	}

	/**
	 * Конструктор закрыт: экземпляры создаются только через
	 * getInstance и getNewCleanInstance.
	 */
	private DocFrameConfig()
    {
    }

    /**
     * @param docTypeID - системное имя типа документа
     * @return тип фрейма, отображающего документ
     */
    public String getFrameType(String docTypeID)
    {
        assert (registeredDocTypes != null);

        // Keys are stored upper-cased, so lookup ignores case: "inBox" and "INBOX" find the same
        // entry. Unregistered types get DEFAULT_FRAME_TYPE.
        String typeInUpperCase = docTypeID.toUpperCase();
        String result = registeredDocTypes.get(typeInUpperCase);
        if (result == null)
        {
            result = DEFAULT_FRAME_TYPE;
        }

        return result;
    }

    /**
     * @param docType - описатель типа документа
     * @return тип фрейма, отображающего документ
     */
    public String getFrameType(DocType docType)
    {
        String docTypeID = docType.getSystemName();
        String typeInUpperCase = docTypeID.toUpperCase();
        return getFrameType(typeInUpperCase);
    }

    /**
     * Регистрация фрейма документа.
     *
     * @param docTypeID - системное имя типа документа
     * @param frameType - тип фрейма
     */
    public void registerDocType(String docTypeID, String frameType)
    {
        assert (registeredDocTypes != null);

        assert (docTypeID != null);

        // With assertions enabled, only the exact enum names pass. A later registration for the
        // same type replaces the earlier one.
        assert (DIALOG.equals(frameType) || FRAME.equals(frameType));

        String typeInUpperCase = docTypeID.toUpperCase();
        registeredDocTypes.put(typeInUpperCase, frameType);
    }

    /**
     * Регистрация фрейма документа.
     *
     * @param typeID - системное имя типа документа
     * @param type - тип фрейма
     */
    public void registerDocType(String typeID, DocFrameTypes type)
    {
        registerDocType(typeID, type.name());
    }

    private Map<String, String> registeredDocTypes = new HashMap<>();
}
