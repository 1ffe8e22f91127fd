package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.util.MNSUtils;

public class CheckINNFromXMLBG extends CheckINN {

    private static final String ATTR_INNBank = "ИННБанк";

/*
Проверка: в файлах, имя которых начинается с «VO_FVBG», значение параметра
ИННБанк должно присутствовать в справочнике. Для остальных файлов, а также
при отсутствии значения возвращается ошибка.
*/
	@Override
	public String check() throws Exception {
		String inn = null;
		// The prefix match counts case, so "vo_fvbg" files also fail. With inn null, the
		// dictionary is never queried.
		if(file.getName().startsWith("VO_FVBG")) {
			inn = MNSUtils.getParameter(file, ATTR_INNBank, coding);
		}

		if(inn != null && !inn.isEmpty() && getDictValue().contains(inn)) {
			return null;
		} else
			return "Неверно задан ИНН налогоплательщика" +
						" (" + inn + ") в файле " + file.getName();
	}
}
