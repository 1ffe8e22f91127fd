/*
 * Holds deployment process settings read from an XML file. getInstance passes the file's path and
 * a classpath mapping resource to XMLPersistence.load, which returns a filled ProcessConfig. The
 * object groups five section holders (exchange, sign, move, document type and organisation
 * process) and a batch size. List accessors such as getSignList ask the current holder for its
 * list, so callers never handle the holders themselves.
 */
package ru.priretec.courier.deploy.common.automate;

import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.util.List;

import ru.priretec.clf.Log;

public class ProcessConfig {
	private static Log logger = Log.getLogger(ProcessConfig.class.getName());
	/**
	 * Classpath location of the mapping that XMLPersistence uses to bind XML elements to this
	 * class and its section holders.
	 */
	private static final String MAPPING = "ru/priretec/courier/deploy/mapping.xml";
	private int batchSize;
	/**
	 * Each holder starts as an empty instance, so the delegating list accessors have an object to
	 * call before any setter runs.
	 */
	private ExchangeListConfig exchangeListConfig = new ExchangeListConfig();
	private SignListConfig signListConfig = new SignListConfig();
	private MoveListConfig moveListConfig = new MoveListConfig();
	private DocTypeListConfig docTypeListConfig = new DocTypeListConfig();
	private OrgProcessListConfig orgProcessListConfig = new OrgProcessListConfig();

	/**
	 * Any loading failure propagates to the caller, and the info line is logged only after a
	 * successful load.
	 */
	public static ProcessConfig getInstance(File processConfigFile) throws Exception {
		ProcessConfig processConfig =
			XMLPersistence.load(
				ProcessConfig.class,
				MAPPING,
				processConfigFile.getPath());
		logger.info("ProcessConfig.load done.");
		return processConfig;
	}

	public void setExchangeListConfig(ExchangeListConfig exchangeListConfig) {
		this.exchangeListConfig = exchangeListConfig;
	}
	public ExchangeListConfig getExchangeListConfig() {
		return exchangeListConfig;
	}

	public void setSignListConfig(SignListConfig signListConfig) {
		this.signListConfig = signListConfig;
	}
	public SignListConfig getSignListConfig() {
		return signListConfig;
	}

	public void setMoveListConfig(MoveListConfig moveListConfig) {
		this.moveListConfig = moveListConfig;
	}
	public MoveListConfig getMoveListConfig() {
		return moveListConfig;
	}

	public void setDocTypeListConfig(DocTypeListConfig docTypeListConfig) {
		this.docTypeListConfig = docTypeListConfig;
	}
	public DocTypeListConfig getDocTypeListConfig() {
		return docTypeListConfig;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public List getExchangeList() {
		return exchangeListConfig.getExchangeList();
	}

	public List getSignList() {
		return signListConfig.getSignList();
	}

	public List getMoveList() {
		return moveListConfig.getMoveList();
	}

	public List getDocTypeList() {
		return docTypeListConfig.getDocTypeList();
	}
	public OrgProcessListConfig getOrgProcessListConfig() {
		return orgProcessListConfig;
	}

	public List getOrgProcessList() {
		return orgProcessListConfig.getOrgProcessList();
	}

	public void setOrgProcessListConfig(OrgProcessListConfig orgProcessListConfig)
	{
		this.orgProcessListConfig = orgProcessListConfig;
	}

}
