/*
 * Holds fixed lookup lists and one lookup map used in document processing. Each is built lazily on
 * the first call to its getter and then returned as the same object on every later call. The
 * attachment-name lists and the two type lists are filled from constants. The signature map is
 * built instead by querying every external organisation, then the current local organisation, for
 * their key levels. Because each getter returns the stored collection itself, anything a caller
 * adds or removes is seen by all later callers.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Заголовок: Вспомогательный класс, содержащий информацию по документам</p>
 **/
public class ProcessDocInfoProperty
{

	/**
	 * Attachment type names filled by initDocAttachesName; stays null until getDocAttachesName is
	 * first called.
	 */
	private static List docAttachesName;
	/**
	 * Maps each SignKey to the name of its level; stays null until a call to getSignKeysOrgs
	 * completes without throwing.
	 */
	private static Map signKeysOrgs;
	private static List linkHeadDocList;

	public static String ANSWERDOC = "ANSWERDOC";
	public static String ERRORDOC = "ERRORDOC";
	public static String PROTOCOL = "PROTOCOL";
	public static String VEDUPLPROTOCOL = "VEDUPLPROTOCOL";
	public static String PROTOCOLANSWER = "PROTOCOLANSWER";
	public static String PACHADV = "PACHADV";

	/**
	 * Older attachment type names, each starting with the BinaryFile prefix; filled by
	 * initOldDocAttachesName on first use.
	 */
	private static List oldDocAttachesName;

	private static ArrayList linkProtocol;

	/**
	 * The pattern gives a two-digit day and month, a four-digit year and 24-hour time with
	 * seconds.
	 */
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	public static String ZUPLDSV = "ZUPLDSV";

	public static String REESTRDSV = "REESTRDSV";

	public static final String DOC_TYPE_PROTOCOLODDS = "PROTOCOLODDS";

	public static String MAILANSWER = "MAILANSWER";
	/**
	 * Возвращает список имен типов вложений
	 */
	public static List getDocAttachesName()
	{
		// A null field marks first use; after that the already built list is returned unchanged.
		if (docAttachesName == null)
		{
			initDocAttachesName();
		}
		return docAttachesName;
	}

	private static void initDocAttachesName()
	{
		docAttachesName = new ArrayList();
		docAttachesName.add("PFRОписание сведений");
		docAttachesName.add("PFRПачка АДВ");
		docAttachesName.add("PFRПачка ИС");
		docAttachesName.add("PFRЗаявление об уплате ДСВ");
		docAttachesName.add("PFRПояснительная записка");
		docAttachesName.add("PFRПодтверждение получения");
		docAttachesName.add("PFRОшибка при приеме");
		docAttachesName.add("PFRПротокол обработки в ПФР");
		docAttachesName.add("PFRОтвет на протокол обработки в ПФР");
		docAttachesName.add("PFRРеестр ДСВ");
		/**
		 Письмо
		 */
		docAttachesName.add("PFRПисьмо");
		docAttachesName.add("PFRписьмоПриложение");
		docAttachesName.add("PFRописаниеПисьма");
		docAttachesName.add("PFRтранспортнаяИнформация");
		/**
		 Текстовый файл
		 */
		docAttachesName.add("PFRТекстовый файл");
		/**
		 Результат обработки в ПФР
		 */
		docAttachesName.add("BinaryFileРезультат обработки в ПФР");
		/**
		 проток расхождения
		 */
		docAttachesName.add("BinaryFileПротокол расхождения взносов");
	}

	private static void initOldDocAttachesName()
	{
		oldDocAttachesName = new ArrayList();
		//Вложения типа бинарный файл
		/*
		Индивидуальные сведения застрахованного лица
		*/
		oldDocAttachesName.add("BinaryFile(СЗВ-4-1) Индивидуальные сведения застрахованного лица");
		oldDocAttachesName.add("BinaryFile(СЗВ-4-2) Индивидуальные сведения застрахованного лица");
		/*
		Ведомость упдаты страховых взносов
		*/
		oldDocAttachesName.add("BinaryFileВедомость уплаты страховых взносов");
		/*
		Заявление об уплате ДСВ
		*/
		oldDocAttachesName.add("BinaryFileЗаявление об уплате ДСВ");
		/*
		Пояснительная записка
		*/
		oldDocAttachesName.add("BinaryFileПояснительная записка");
		/*
		Подтверждение получения
		*/
		oldDocAttachesName.add("BinaryFileПодтверждение получения");
		/*
		Ошибка при приеме
		*/
		oldDocAttachesName.add("BinaryFileОшибка при приеме");
		/*
		Протокол обработки в ПФР
		*/
		oldDocAttachesName.add("BinaryFileПротокол обработки в ПФР");
		/*
		Ответ на протокол обработки в ПФР
		*/
		oldDocAttachesName.add("BinaryFileОтвет на протокол обработки в ПФР");

	}

	/**
	 * Возвращает соответствие ключей ЭП и их назначений
	 */
	public static Map getSignKeysOrgs() throws Exception
	{
		if (signKeysOrgs == null)
		{
			initSignKeysOrgs();
		}
		return signKeysOrgs;
	}

	/**
	 * External organisations are put first and the local organisation last, so a key equal to one
	 * already in the map has its level name replaced; a key held by both ends up with the local
	 * organisation's level.
	 */
	private static void initSignKeysOrgs() throws Exception
	{
		// Filled locally and assigned only when complete, so if a lookup throws, later calls
		// build the map again.
		Map keysOrgs = new HashMap();
		List orgs = ExternalOrg.getExternalOrgList();
		for (Iterator it = orgs.iterator(); it.hasNext();)
		{
			ExternalOrg externalOrg = (ExternalOrg)it.next();
			// Each external organisation adds the key levels listed for it; an organisation with
			// no levels adds nothing.
			List keyLevels = SignKeyLevel.getListByOrg(externalOrg);
			for (Iterator ite = keyLevels.iterator(); ite.hasNext();)
			{
				SignKeyLevel keyLevel = (SignKeyLevel)ite.next();
				String signLevel = keyLevel.getLevel().getName();
				keysOrgs.put(keyLevel.getKey(), signLevel);
			}
		}
		//для своей организации
		List localKeyLevels = SignKeyLevel.getListByOrg(LocalOrg.getCurrentOrg());
		for (Iterator it = localKeyLevels.iterator(); it.hasNext();)
		{
			SignKeyLevel keyLevel = (SignKeyLevel)it.next();
			SignKey signkey = keyLevel.getKey();
			String signLevel = keyLevel.getLevel().getName();
			keysOrgs.put(signkey, signLevel);
		}
		signKeysOrgs = keysOrgs;
	}

	/**
	 * Returns the fixed list of eight type system names built by initLinkHeadDocList.
	 */
	public static List getLinkHeadDocList()
	{
		if (linkHeadDocList == null)
		{
			initLinkHeadDocList();
		}
		return linkHeadDocList;
	}

	private static void initLinkHeadDocList()
	{
		linkHeadDocList = new ArrayList();
		// These literals equal the values of PACHADV, ZUPLDSV and REESTRDSV above but do not read
		// those fields, so reassigning the public fields does not change this list.
		linkHeadDocList.add("PACHADV");
		linkHeadDocList.add("ZUPLDSV");
		linkHeadDocList.add("PACHIS");
		linkHeadDocList.add("ZAPISKA");
		linkHeadDocList.add("REESTRDSV");
		linkHeadDocList.add("TEXTENCLOSURE");
		linkHeadDocList.add("TEXTDESC");
		linkHeadDocList.add("TEXTTRANSPORTINFO");
	}

	/**
	 * Built lazily like getDocAttachesName, but kept as a separate list from the current names.
	 */
	public static List getOldDocAttachesName()
	{
		if (oldDocAttachesName == null)
		{
			initOldDocAttachesName();
		}
		return oldDocAttachesName;
	}

	/**
	 * Список типов документов, связанных с протоколом
	 *
	 * @return
	 */
	public static List getLinkProtocol()
	{
		// Built once on the first call and reused afterwards.
		if (linkProtocol == null)
		{
			initlinkProtocol();
		}
		return linkProtocol;
	}

	/**
	 * Заполнение списка типов документов, связанных с протоколом
	 */
	private static void initlinkProtocol()
	{
		linkProtocol = new ArrayList();
		// The list copies the values the four public non-final fields hold at the first call;
		// reassigning a field later leaves the built list unchanged.
		linkProtocol.add(ANSWERDOC);
		linkProtocol.add(PROTOCOLANSWER);
		linkProtocol.add(VEDUPLPROTOCOL);
		linkProtocol.add(MAILANSWER);
	}

}
