/*
 * Checks taxpayer INNs against values loaded from a related dictionary for the current
 * organisation. initParam stores the dictionary settings, and getDictValue passes them with the
 * organisation's system name to FindByRelDict to get the list of allowed values. check does
 * nothing when MNSUtils.getISUP is true for the current organisation. Otherwise every non-blank
 * payer INN must be in the list. The subclasses in this package reuse getDictValue for other
 * fields.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSPayer;

import java.util.Iterator;
import java.util.List;

import ru.priretec.core.Log;

public class CheckINN extends AbstractCheck {

	public static String DICT_NAME = "dictName";

	public static String DICT_KEY_FIELD = "dictKeyField";

	public static String DICT_GET_FIELD = "dictGetField";

	public static String EXTRACT_SEARCH = "exactSearch";

	public static String CODING = "coding";

	public String coding;

	public String dictName;

	public String attachName;

	public String dictKeyField;

	public String dictGetField;

	public boolean exactSearch;

	@Override
	public void initParam(String name, String value) {
		if (name.equals(DICT_NAME)) {
			dictName = value;
		} else if (name.equals(DICT_KEY_FIELD)) {
			dictKeyField = value;
		} else if (name.equals(DICT_GET_FIELD)) {
			dictGetField = value;
		} else if (name.equals(EXTRACT_SEARCH)) {
			// Only the exact string "true" turns exact search on; any other value, such as "TRUE",
			// turns it off.
			exactSearch = (value.equals("true")) ? true : false;
		} else if (name.equals(CODING)) {
			coding = value;
		}
	}

	@Override
	public String check() throws Exception {
		if(MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName()))
			return null;
		else {
			// The dictionary is loaded once, before the loop, and shared by all payers.
			List<Object> dict = getDictValue();
            for (Iterator i = parser.getMNSDocument().getPayers().iterator(); i.hasNext(); ) {
                MNSPayer payer = (MNSPayer) i.next();

				String inn = payer.getINN();

				// A blank INN is skipped, not reported.
				if (inn == null || inn.trim().isEmpty())
					continue;
				else
					if (!dict.contains(inn))
						return "Неверно задан ИНН налогоплательщика ("
								+ inn + ") в файле" + file.getName();
			}
		}
		return null;
	}

	/**
	 * The lookup key is the current organisation's system name, and init must run before search.
	 */
	public List<Object> getDictValue() throws Exception {
		String orgSystemName = Session.getSession().getCurrentOrg()
				.getSystemName();

		Log.info("orgSystemName: " + orgSystemName);
		Log.info("dictName: " + dictName);
		Log.info("dictKeyField: " + dictKeyField);
		Log.info("dictGetField: " + dictGetField);
		Log.info("exactSearch: " + exactSearch);

		FindByRelDict find = new FindByRelDict();
		find.init(dictName, dictKeyField, orgSystemName, dictGetField,
				exactSearch);
		return find.search();
	}

}
