/*
 * Runs one automated pass of document processing: it signs documents in configured folders, moves
 * documents between folders, then runs the encryption, exchange, decryption and
 * incoming-processing steps in a fixed order. Extra import systems are parsed once in initialize
 * from a ';'-separated parameter and reused by every later execute call. One ProcessListener and
 * one ProgressIndicator are built for each execute call and handed to every step, so most task
 * failures are registered with the listener instead of stopping the run. Local organisations are
 * resolved from the exchange configuration and shared by the later steps.
 */
package ru.priretec.courier.proc;

import com.priretec.courier.action.multiaction.communic.WEExchangeTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.exchange.EUnknownSystem;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.process.MoveDoc;
import com.priretec.crypto.jca.ext.IPasswordRecovery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.common.config.ExchangeConfig;
import ru.priretec.courier.auto.common.config.MoveConfig;
import ru.priretec.courier.auto.common.config.SignConfig;
import ru.priretec.courier.auto.server.ExecutionContext;
import ru.priretec.courier.command.SignDocsTask;

public class AutomateProcess extends DefaultProcedure
{
    public static final String PARAM_IMPORT_SYSTEM = "importSystem";
    static final Log logger = Log.getLogger(AutomateProcess.class.getName());
    // Дополнительные системы импорта (из параметра importSystem, через ';')
    private List<ImportSystem> importSystems = new ArrayList<ImportSystem>(2);

    public AutomateProcess()
    {
    }

    @Override
    public void initialize(Map<String, String> args) throws ProcedureInitializationException
    {
        super.initialize(args);
        String importSystemName = args.get(PARAM_IMPORT_SYSTEM);
        // Without the parameter the list stays empty and no import phase runs.
        if (importSystemName != null)
        {
            // StringTokenizer skips empty tokens, so "a;;b" yields the two names a and b, and an
            // empty value yields none.
            StringTokenizer st_importSystemName = new StringTokenizer(importSystemName, ";");
            try
            {
                while (st_importSystemName.hasMoreTokens())
                {
                    ImportSystem importSystem =
                        ImportSystem.getImportSystem(st_importSystemName.nextToken());
                    importSystems.add(importSystem);
                }
            }
            catch (EUnknownSystem ex)
            {
                // The first unknown name aborts initialization with
                // ProcedureInitializationException, even if earlier names were already added.
                throw new ProcedureInitializationException(ex, "Ошибка получения системы импорта");
            }
        }
    }

    @Override
    public Object execute(ExecutionContext context, Object[] userArgs) throws Exception
    {

        logger.info("Подготовка к обработке документов...");
        // Both objects live only for this run and are shared by all steps below.
        ProcessListener processListener = new ProcessListener(context);
        ProgressIndicator pi = new ProgressIndicator(context);

        // подпись документов
        doSignDocs(pi, processListener);

        // перемещение документов из одной папке в другие
        doMoveDocs(pi, processListener);

        logger.info("Получение списка локальных организаций...");
        // Unlike the steps around it, a failed organisation lookup here is not caught, so it
        // propagates out of execute and the remaining steps do not run.
        List<LocalOrg> localOrgList = getLocalOrgList(configObj.getExchangeList().iterator());

        // кодирование и скрытие (дополнительно)
        doEncrypt(pi, processListener, localOrgList);

        // отправка/прием через WEExchange
        doWEExchange(pi, processListener, localOrgList);

        // экспорт
        doExchange(pi, processListener);

        // раскодирование и показ (дополнительно)
        doDecrypt(pi, processListener, localOrgList);

        // обработка входящих
        doProcessIncoming(pi, processListener, localOrgList);

        return "DONE";
    }

    /**
     * Отправка документов на сервер Комита Курьер WE и приём через дополнительные системы импорта.
     * 
     * @param pi
     * @param processListener
     * @param localOrgList
     *            - локальные организации
     */
    protected void doWEExchange(
        ProgressIndicator pi,
        ProcessListener processListener,
        List<LocalOrg> localOrgList)
        throws SQLException
    {
        // The upload runs only when the organisation manager allows WE exchange for the current
        // user's group; otherwise only the import phase below can run.
        if (Session.getCoreManager().getOrgManager().isWEExchangeAvailable(
            Session.getSession().getCurrentUser().getUserGroup()))
        {
            pi.setProcessedTitle("Отправка документов на сервер Комита Курьер WE ...");
            try
            {
                WEExchangeTask exchangeTask = new WEExchangeTask();
                exchangeTask.setIndicator(pi);
                exchangeTask.addProcessListener(processListener);
                exchangeTask.run();
            }
            catch (Exception ex)
            {
                // The failure is registered and not rethrown, so the import systems below still
                // run.
                processListener.registerTaskError("Произошла ошибка при отправке документов в CCWE. ", ex);
            }
        }

        if (!importSystems.isEmpty())
        {
            // The session's organisation is saved here because the loop switches it; the finally
            // block restores it.
            LocalOrg currentOrg = Session.getSession().getCurrentOrg();
            // One try covers the whole loop, so an exception from one system skips every system
            // after it.
            try
            {
                Iterator<ImportSystem> systemsIter = importSystems.iterator();
                while (systemsIter.hasNext())
                {
                    ImportSystem importSystem = systemsIter.next();
                    pi.setProcessedTitle("Приём документов через " + importSystem.toString());
                    // Each import runs as the first local organisation. If the exchange
                    // configuration has no entries, get(0) throws IndexOutOfBoundsException, and
                    // the catch below registers it as an import error.
                    Session.getSession().setCurrentOrg(localOrgList.get(0));
                    int n = importSystem.importDoc(pi);
                    pi.setProcessedTitle("Принято " + n + " документов");
                }

            }
            catch (Exception ex)
            {
                processListener.registerTaskError("Произошла ошибка при импорте документов. ", ex);
            }
            finally
            {
                // Runs after both success and failure, so later steps see the session's original
                // organisation.
                Session.getSession().setCurrentOrg(currentOrg);
            }
        }
    }

    /**
     * Перемещение документов из одной папки в другие.
     * 
     * @param pi
     * @param processListener
     */
    protected void doMoveDocs(ProgressIndicator pi, ProcessListener processListener)
    {
        logger.info("Получение списка перемещений для документов...");
        // Each move entry has its own try, so a bad folder name in one entry is registered as an
        // error and the loop continues with the next entry.
        for (Iterator<MoveConfig> moveIter = configObj.getMoveList().iterator(); moveIter.hasNext();)
        {
            MoveConfig moveConfig = moveIter.next();

            String source = moveConfig.getSource();
            String dest = moveConfig.getDest();
            try
            {
                pi.setProcessedTitle("Перемещение документов из папки '" + source + "' в '" + dest
                    + "'");
                // The command is bound to the destination folder and is then fed an iterator over
                // the source folder's documents.
                MoveDoc command = new MoveDoc(courier.findFolderByName(dest), false);
                command.addProcessListener(processListener);

                DocIterator documentIterator =
                    Session.getCoreManager().getFolderManager().getDocumentIterator(
                        courier.findFolderByName(source));

                command.execute(pi, documentIterator);
            }
            catch (Exception ex)
            {
                processListener.registerTaskError("Произошла ошибка при перемещении документов."
                    + "Возможно ошибка в конфигурации. ", ex);
            }
        }
    }

    /**
     * Подпись документов в папках.
     * 
     * @param pi
     * @param processListener
     */
    protected void doSignDocs(ProgressIndicator pi, ProcessListener processListener)
    {
        logger.info("Получение настроек ЭЦП для подписи своих документов...");
        // Each sign entry is handled in its own try, so one failing key or folder does not stop
        // the other entries.
        for (Iterator<SignConfig> signIter = configObj.getSignList().iterator(); signIter.hasNext();)
        {
            SignConfig signConfig = signIter.next();

            String publicKeyRef = signConfig.getPublicKeyRef();
            String algName = signConfig.getAlgName();
            String provider = signConfig.getProvider();
            String folder = signConfig.getFolder();

            try
            {
                // The key is looked up by the entry's public key reference, algorithm name and
                // provider. If the lookup throws, that folder is left unsigned and the error is
                // registered.
                SignKey signKey =
                    Session.getCoreManager().getSignManager().getSignKeyByPublicKey(publicKeyRef,
                        algName, provider);
                pi.setProcessedTitle("Подпись документов в папке '" + folder + "' с использованием ключа '"
                    + signKey + "'");

                DocIterator documentIterator =
                    Session.getCoreManager().getFolderManager().getDocumentIterator(
                        courier.findFolderByName(folder));

                PasswordRecovery passwordRecovery =
                    new PasswordRecovery(signConfig.getKeyPassword(), signConfig.getStorePassword());

                SignDocsTask signDocsTask = new SignDocsTask();
                signDocsTask.setSignKey(signKey);
                signDocsTask.setPasswordRecovery(passwordRecovery);
                signDocsTask.setIndicator(pi);
                signDocsTask.addProcessListener(processListener);
                // Signing starts with this call; the indicator and listener are set before it so
                // progress and errors reach the shared pi and processListener.
                signDocsTask.addSignToDocs(documentIterator);

            }
            catch (Exception ex)
            {
                processListener.registerTaskError("Произошла ошибка при подписи документов. "
                    + "Возможно ошибка в конфигурации. ", ex);
            }
        }
    }

    /**
     * Получает список локальных организаций.
     * 
     * @param exchangeIter
     */
    protected List<LocalOrg> getLocalOrgList(Iterator<ExchangeConfig> exchangeIter)
        throws Exception
    {
        // Adds one organisation per exchange entry, in configuration order, keeping duplicates;
        // the first element becomes the organisation for imports in doWEExchange.
        List<LocalOrg> localOrgList = new ArrayList<LocalOrg>();
        while (exchangeIter.hasNext())
        {
            ExchangeConfig ec = exchangeIter.next();
            LocalOrg localOrg =
                Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(ec.getOrg());
            localOrgList.add(localOrg);
        }
        return localOrgList;
    }

    /**
     * Answers password requests from the signing task with the two passwords from a single
     * SignConfig.
     */
    class PasswordRecovery implements IPasswordRecovery
    {
        String keyPassword;
        String storePassword;

        PasswordRecovery(String keyPassword, String storePassword)
        {
            this.keyPassword = keyPassword;
            this.storePassword = storePassword;
        }

        public char[] getInitialPassword()
        {
            return "".toCharArray();
        }

        public char[] getPassword(String fromTitle)
        {
            char[] result;
            // Only a title exactly equal to " к хранилищу" gets the store password; any other
            // title gets the key password.
            if (fromTitle.equals(" к хранилищу"))
            {
                result = storePassword.toCharArray();
            }
            else
            {
                result = keyPassword.toCharArray();
            }
            return result;
        }
    }
}
