/*
 * Keeps the list of mail targets the user can choose from and persists it as XML. The file path
 * comes from the BugReport.EmailConfigFileName property of the default config, or else
 * config/emailreport.xml relative to the working directory. When no file exists, the method
 * returns a new book holding only the default target; that book is not written until save is
 * called.
 */
package ru.priretec.bugreport;

import com.priretec.util.ConfigFactory;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Список для EMailSendTarget-ов 
 *
 */
@XmlRootElement(name = "sendbook")
public class EMailSendBook
{
	private static File getConfigFile(Properties prop)
	{
		String fname =prop.getProperty("BugReport.EmailConfigFileName");
        return (fname != null) ?
            new File(fname) :
            new File("config", "emailreport.xml");
	}
	
    public static EMailSendBook getEMailSendBook() throws Exception
    {
    	EMailSendBook book;
    	File cfgfile = getConfigFile(ConfigFactory.getDefaultConfig());
    	if(cfgfile.exists())
    	{
    		book = XMLPersistence.load(EMailSendBook.class, cfgfile.getPath());
    	}
    	else
    	{
    		book = new EMailSendBook();
    		book.addSendTarget(EMailSendTarget.DEFAULT_TARGET);
    	}
    	return book;
    }

	private List<EMailSendTarget> targets = new ArrayList<EMailSendTarget>();

	@XmlElement(name = "sendTarget")
	public List<EMailSendTarget> getTargets()
	{
		// Returns the live list, so a caller that changes it changes the book.
		return targets;
	}

	public void setTargets(List<EMailSendTarget> targets)
	{
		this.targets = targets;
	}

	void addSendTarget(EMailSendTarget target)
	{
		targets.add(target);
	}

	void removeSendTarget(EMailSendTarget target)
	{
		// Removal goes through EMailSendTarget.equals, so the first target with the same name and
		// address is removed.
		targets.remove(target);
	}
	
	boolean isOnlyOneTarget()
	{
		return (targets.size() == 1);
	}
	
	public EMailSendTarget getFirstTarget()
	{
		// An empty book still yields the default target, never null.
		return (!targets.isEmpty()) ? targets.get(0) : EMailSendTarget.DEFAULT_TARGET;
	}

	public void save() throws Exception
	{
		File cfgfile = getConfigFile(ConfigFactory.getDefaultConfig());
		// The path is resolved again at save time, so a changed config property redirects the
		// write; the file is written in Windows-1251.
		XMLPersistence.save(this, cfgfile.getPath(), "Windows-1251");
	}

}
