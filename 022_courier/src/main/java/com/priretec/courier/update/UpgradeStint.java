/*
 * Applies pending program upgrades found in the upgrade directory and records them in a registry.
 * The constructor splits the directory's upgrades into new ones and ones the registry already
 * lists as executed, and tidies the latter away. It also builds an HTML warning listing the
 * already-executed ones. execute() asks the user to confirm, then runs a SwingWorker that executes
 * the new upgrades in order. Each success is recorded and deleted or moved. The worker stops at
 * the first failure or planned restart and hands that exception back to be rethrown.
 */
package com.priretec.courier.update;

import com.priretec.rupdate.pd.project.ENotNeedUpgradeException;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.auth.ELoginCancelled;
import com.priretec.util.startup.AbstractStint;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

class UpgradeStint extends AbstractStint implements ICourierUpdateProperties
{
    private ConfigProp mainConfig;
    protected ConfigProp upgradeConfig;
    protected UpgradeRegistry registry;
    protected UpgradeDir upgradeDir;
    protected File backUpDir;
    /**
     * When true, a finished upgrade is moved into the executed folder, unless deleteSuccessful
     * takes precedence. The worker may switch it off for a single upgrade.
     */
    protected boolean moveToExecuted;
    protected boolean deleteSuccessful;

    protected Set<Upgrade> newUpgrades;
    protected boolean moreUpgrades;
    
    private String title;
    
    /**
     * Empty unless some upgrades in the directory were already executed, which isSkippedUpgrades
     * relies on.
     */
    private StringBuilder skipUpgrades = new StringBuilder();
    
    private String htmlMessage = "<html>Сейчас будет выполнено обновление программы.<p>Убедитесь, что копия программы не запущена!";
    
    public UpgradeStint(ConfigProp mainConfig) throws Exception
    {
        this.mainConfig = mainConfig;
        upgradeConfig = mainConfig.getProperties("Upgrade.config", "Config/RUpdateJ.cfg");
        backUpDir = new File(mainConfig.getProperty("Upgrade.backup.dir", "Upgrade/BackUp"));
        moveToExecuted =  mainConfig.getProperty("Upgrade.moveToExecuted", false);
        
        registry = new UpgradeRegistry(mainConfig);
        registry.load();
        
        registry.addExcludeName(backUpDir.getName());
        String upgradeDirectory = mainConfig.getProperty("Upgrade.dir", "Upgrade");
        upgradeDir = new UpgradeDir(new File(upgradeDirectory));
        // Upgrades present in the directory. newUpgrades becomes those not yet executed, while
        // allUpgrades is narrowed to those already executed, which are reported as skipped.
        Set<Upgrade> allUpgrades = upgradeDir.getAllUpgrades(mainConfig, registry);
        Set<Upgrade> executed = registry.getExecutedUpgrades();
        newUpgrades = new TreeSet<>(allUpgrades);
        newUpgrades.removeAll(executed);
        allUpgrades.retainAll(executed);
        // Forced true during construction, so every upgrade passed to finalProcessUpgrade below
        // takes the delete branch. The configured value is only applied afterwards.
        deleteSuccessful = true;
        if(!allUpgrades.isEmpty()) // есть пропущенные обновления
        {
            skipUpgrades.append("</p><p style=\"color: red;\">Установка обновлени");
            int size = allUpgrades.size();
            // Russian plural ending: with one skipped upgrade the word gets "я ", with two or more
            // it gets "й ".
            skipUpgrades.append(size == 1 ? "я " : "й ");
            for(Iterator<Upgrade> it = allUpgrades.iterator(); it.hasNext();)
            {
                Upgrade upgrade = it.next();
                skipUpgrades.append(upgrade);
                finalProcessUpgrade(upgrade);
                if(it.hasNext())
                    skipUpgrades.append(", ");
            }
            skipUpgrades.append(" не требуется!</p>"
                    + "<p style=\"color: red;\"> Обновлени" + (size == 1 ? "е " : "я ") 
                    + " устанавливал" + (size == 1 ? "ось " : "ись ") + "ранее.</p>");
        }
        for(Upgrade upgrade : executed)
        {
            finalProcessUpgrade(upgrade);
        }
        deleteSuccessful = createDeleteSuccessful(mainConfig);
        // With no existing registry, all found upgrades are marked executed without running them,
        // so totalStages returns 0 and execute does nothing.
        if(!registry.isExists())
        {
            registry.addExecuted(newUpgrades);
            newUpgrades.clear();
        }
    }
    
    /**
     * The capitalised key wins when both are present. With neither key the result is false.
     */
    private boolean createDeleteSuccessful(ConfigProp prop)
    {
        boolean result = false;
        if(prop.containsKey("Upgrade.DeleteSuccessful"))
            result = prop.getProperty("Upgrade.DeleteSuccessful", false);
        else if(prop.containsKey("Upgrade.deleteSuccessful"))
            result = prop.getProperty("Upgrade.deleteSuccessful", false);

        return result;
    }

    @Override
    public int totalStages()
    {
        // Counts as one stage whenever any upgrade is pending, regardless of how many.
        return !newUpgrades.isEmpty() ? 1 : 0;
    }

    public boolean isSkippedUpgrades()
    {
        return skipUpgrades.length() != 0;
    }
    
    public void showSkippedUpgrades()
    {
        if(mainConfig.getProperty("Upgrade.showUpgradeInfo", false))
            JOptionPane.showMessageDialog(null, "<html>" + skipUpgrades + "</html>", "Внимание", JOptionPane.WARNING_MESSAGE);
    }
    

    @Override
    public void execute() throws Exception
    {
        if(!newUpgrades.isEmpty())
        {
            nextStage("Выполнение обновлений...", 1);
            // The skip notice is appended once per execute call. showStartInformation adds a
            // further closing tag to the message when it displays it.
            htmlMessage += (isSkippedUpgrades() ? "</p>" + skipUpgrades : "");
            htmlMessage += "</html>";
            // Any answer but "Продолжить" cancels, including closing the dialog, which returns -1.
            // With the info dialog disabled, n stays 0 and the upgrade proceeds.
            if(showStartInformation() != 0)
                throw new ELoginCancelled();
            UpdateProgressIndicator updateProgressIndicator = new UpdateProgressIndicator(title);
            // SwingWorker delivers property changes on the event thread. After the worker stops,
            // moreUpgrades is true if it stopped before the last upgrade. Example: with 3 pending
            // and a stop at the 2nd, count is 2, which is not 3, so the flag is true.
            PropertyChangeListener propertyChangeListener = new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    if("count".equals(evt.getPropertyName()))
                        moreUpgrades = ((Integer)evt.getNewValue()) != newUpgrades.size();
                }
            };
            Worker workerToRun = new Worker();
            workerToRun.addPropertyChangeListener(propertyChangeListener);
            updateProgressIndicator.runWork(workerToRun);
            
            // The worker returns its exception rather than throwing it, so get() yields it
            // directly instead of wrapping it in an ExecutionException.
            if(workerToRun.isDone() && workerToRun.get() != null)
                throw workerToRun.get();
        }
    }        
        
    int showStartInformation()
    {
        int n = 0;
        boolean showInfo = mainConfig.getProperty("Upgrade.showUpgradeInfo", false);
        if(showInfo)
        {
            Object[] options = {"Продолжить", "Отмена", "Информация"};
            n = JOptionPane.showOptionDialog(null, htmlMessage + "</html>", "Информация", 
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);
            // Index 2 is "Информация". After showing the description, the dialog is shown again
            // recursively until the user continues or cancels.
            if(n == 2)
            {
                String info = getUpgradeDescription();
                JScrollPane scrollPane = new JScrollPane(new JLabel(info));
                scrollPane.setPreferredSize(new Dimension(500, 300));
                JOptionPane.showMessageDialog(null, scrollPane, "Информация", JOptionPane.INFORMATION_MESSAGE);
                n = showStartInformation();
            }
        }        
        return n;
    }

    public boolean isMoreUpgrades()
    {
        return moreUpgrades;
    }
    
    public String getUpgradeDescription()
    {
        StringBuilder result = new StringBuilder("<html>");
        int count = 1;
        for(Upgrade upgrade : newUpgrades)
        {
            result.append("№ ").append(count++).append(" ");
            result.append(upgrade.toString());
            result.append("<p>");
            // An upgrade whose init fails is logged and marked in the text, and the listing goes
            // on with the rest.
            try
            {
                upgrade.init();
                String description = upgrade.getDescription();
                if(description != null)
                    description = description.replace("\n", "<p>");
                result.append(description);
            }
            catch (Exception e)
            {
                String msg = "Ошибка инициализации параметров обновления";
                result.append(msg);
                error(msg + ": " + e.getMessage(), e);
            }
            result.append("<p><p>");
        }
        result.append("</html>");
        return result.toString();
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Runs the new upgrades in TreeSet order, one by one, off the event thread.
     */
    class Worker extends SwingWorker<Exception, Void>
    {
        @Override
        protected Exception doInBackground() throws Exception
        {
            Properties properties = new Properties();
            properties.put("courier.dir", System.getProperty("user.dir"));
            properties.put("backup.dir", backUpDir.getCanonicalPath());
            properties.put("courier.config", "courier.cfg");
            Map<Object, Object> userBeans = new Properties();
            userBeans.put("courier.database", DBMS.getSystemDBMS());
            // Restored before every upgrade because the ENotNeedUpgradeException branch clears
            // moveToExecuted for one upgrade only.
            boolean saveMoveToExecuted = moveToExecuted;
            int count = 0;
            // Forwards each upgrade's own property events through this worker, so the progress
            // indicator receives them.
            PropertyChangeListener propertyChangeListener = new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());//перетранслируем событие
                }
            };
            for(Upgrade upgrade : newUpgrades)
            {
                count++;
                // Reports the 1-based position of the upgrade now running, which execute compares
                // against the total.
                firePropertyChange("count", 0, count);
                moveToExecuted = saveMoveToExecuted;
                upgrade.setPropertyChangeListener(propertyChangeListener);
                boolean addExecuted = false;
                try
                {
                    StringBuffer msg = new StringBuffer("<html>Внимание!</p>Выполняется установка обновления: ").
                            append(upgrade.toString()).
                            append(" (").append(count).append(" из ").append(newUpgrades.size()).append(")").
                            append("<p><p><font color=\"#ff0000\"><b>Не прекращайте работу программы и не выключайте компьютер!</b></font>");
                    firePropertyChange("info", null, msg.toString());
                    upgrade.execute(upgradeConfig, properties, userBeans);
                    addExecuted = true;
                }
                catch (PlannedRestartException e)
                {
                    addExecuted = true;
                    return e;
                }
                catch (ENotNeedUpgradeException e)
                {
                    // The upgrade is recorded as done but deleted here, so finalProcessUpgrade is
                    // not meant to move it as well.
                    addExecuted = true;
                    moveToExecuted = false;
                    upgrade.delete();
                }
                catch (Exception e)
                {
                    // Any other failure leaves the upgrade unrecorded so it is tried again later,
                    // and stops the loop.
                    return e;
                }
                finally
                {
                    // Runs on both normal completion and planned restart, before the return takes
                    // effect.
                    if(addExecuted)
                    {
                        registry.addExecuted(upgrade);
                        finalProcessUpgrade(upgrade);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Deleting takes precedence over moving. With both flags false, the upgrade stays where it is.
     */
    protected void finalProcessUpgrade(Upgrade upgrade) throws IOException
    {
        if(deleteSuccessful)
            upgrade.delete();
        else if(moveToExecuted)
            UpgradeRegistry.moveToExecuted(upgradeDir.getUpgradeDir(), upgrade);
    }
}
