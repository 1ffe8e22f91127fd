/*
 * Root of the process configuration, mapped to a config element and loaded from a file by
 * getInstance through XMLPersistence. It gathers the global batch size and the exchange, sign,
 * move and document type lists, plus per-org settings in the org-process-list section. Every
 * section starts as an empty object, so a missing section reads as an empty list, and a missing
 * batch-size keeps the int default of 0.
 */
package ru.priretec.courier.auto.common.config;

import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import ru.priretec.clf.Log;

@XmlRootElement(name = "config")
public class ProcessConfig {

    private static Log logger = Log.getLogger(ProcessConfig.class.getName());


    /**
     * Logs before and after loading, so a failed load shows the start message without the done
     * message.
     */
    public static ProcessConfig getInstance(File processConfigFile) throws Exception {
        logger.info("ProcessConfig try load " + processConfigFile.getPath());
        ProcessConfig processConfig = XMLPersistence.load(
                ProcessConfig.class, processConfigFile.getPath());
        logger.info("ProcessConfig.load done.");
        return processConfig;
    }

    private int batchSize;
    private ExchangeListConfig exchangeListConfig = new ExchangeListConfig();
    private SignListConfig signListConfig = new SignListConfig();
    private MoveListConfig moveListConfig = new MoveListConfig();
    private DocTypeListConfig docTypeListConfig = new DocTypeListConfig();
    private OrgProcessListConfig orgProcessListConfig = new OrgProcessListConfig();

    public ProcessConfig() {

    }

    public void setExchangeListConfig(ExchangeListConfig exchangeListConfig) {
        this.exchangeListConfig = exchangeListConfig;
    }

    @XmlElement(name = "exchange-list")
    public ExchangeListConfig getExchangeListConfig() {
        return exchangeListConfig;
    }

    public void setSignListConfig(SignListConfig signListConfig) {
        this.signListConfig = signListConfig;
    }

    @XmlElement(name = "sign-list")
    public SignListConfig getSignListConfig() {
        return signListConfig;
    }

    public void setMoveListConfig(MoveListConfig moveListConfig) {
        this.moveListConfig = moveListConfig;
    }

    @XmlElement(name = "move-list")
    public MoveListConfig getMoveListConfig() {
        return moveListConfig;
    }

    public void setDocTypeListConfig(DocTypeListConfig docTypeListConfig) {
        this.docTypeListConfig = docTypeListConfig;
    }

    @XmlElement(name = "doc-type-list")
    public DocTypeListConfig getDocTypeListConfig() {
        return docTypeListConfig;
    }

    public void setBatchSize(int _batchSize) {
        batchSize = _batchSize;
    }

    @XmlElement(name = "batch-size")
    public int getBatchSize() {
        return batchSize;
    }

    /**
     * These shortcut accessors have neither setters nor annotations, so JAXB's default access
     * leaves them out of the XML mapping. They read through the section objects and return
     * non-null lists as long as no section has been replaced with null.
     */
    public List<ExchangeConfig> getExchangeList() {
        return exchangeListConfig.getExchangeList();
    }

    public List<SignConfig> getSignList() {
        return signListConfig.getSignList();
    }

    public List<MoveConfig> getMoveList() {
        return moveListConfig.getMoveList();
    }

    public List<DocTypeConfig> getDocTypeList() {
        return docTypeListConfig.getDocTypeList();
    }

    @XmlElement(name = "org-process-list")
    public OrgProcessListConfig getOrgProcessListConfig() {
        return orgProcessListConfig;
    }

    /**
     * Org-specific settings; OrgProcessListConfig.getOrgProcessConfig picks one of them by system
     * name.
     */
    public List<OrgProcessConfig> getOrgProcessList() {
        return orgProcessListConfig.getOrgProcessList();
    }

    public void setOrgProcessListConfig(OrgProcessListConfig orgProcessListConfig) {
        this.orgProcessListConfig = orgProcessListConfig;
    }

}
