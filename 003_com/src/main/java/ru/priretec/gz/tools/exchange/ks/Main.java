/*
 * Command-line entry: builds a DBMS from the properties file named by the first argument or the
 * default name, registers it as the system DBMS, loads the default config, and runs KSExchange
 * with ksexchange.properties, closing the connection afterwards.
 */
package ru.priretec.gz.tools.exchange.ks;

import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

public class Main {
	public static void main(String[] arguments) {
		try {
			// инициализация DBMS
			String exportDatabase = arguments.length > 0 ? arguments[0] : "export_database.properties";
			DBMS dbms = new DBMS(new ConfigProp(exportDatabase));
			DBMS.setSystemDBMS(dbms);
			// the session's settings: courier.cfg of the working folder
			ConfigFactory.setDefaultConfig(ConfigFactory.loadConfig());
			dbms.openConnection();
			try {
				ConfigProp config = new ConfigProp("ksexchange.properties");
				KSExchange exchange = new KSExchange(config);
				exchange.doExchange();
			} finally {
				dbms.closeConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
