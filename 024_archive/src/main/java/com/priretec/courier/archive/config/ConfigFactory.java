/*
 * Builds an archive Config from the running session's properties. It finds the archive model
 * directory and its config file, opens the database named in that file, registers a new archive
 * session, and pairs that session as target with the current session as source in a HelperUtil. It
 * then copies the current org and user into the archive session. It returns null if the directory
 * or either file is missing. Once the database is open, any failure is logged, the database is
 * closed and the exception is rethrown.
 */
package com.priretec.courier.archive.config;

import com.priretec.courier.app.Session;
import com.priretec.courier.app.SessionFactory;
import com.priretec.courier.archive.move.HelperUtil;
import com.priretec.courier.archive.move.MergeHelper;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.io.File;
import java.util.Properties;

public class ConfigFactory {
	public Config openArchive() throws Exception {
		Properties cfg = Session.getSession().getConfig();

		// Without properties, the model directory is the working directory "." and its config file
		// is "courier.cfg".
		final String pathArchiveModel = cfg.getProperty("ArchiveModel", ".");
		final String configArchiveModel = cfg.getProperty("ArchiveConfig", "courier.cfg");

		if (pathArchiveModel == null) {
			return null;
		}

		File archiveModel = new File(pathArchiveModel);

		if (!archiveModel.exists() || !archiveModel.isDirectory()) {
			return null;
		}

		File fileArchiveConfig = new File(archiveModel, configArchiveModel);
		if (!fileArchiveConfig.exists()) {
			return null;
		}

		ConfigProp archiveConfig = new ConfigProp(fileArchiveConfig);

		// The "Database" property names a file relative to the model directory, not to the working
		// directory.
		File fileConfigDatabase = new File(archiveModel, archiveConfig.getProperty("Database"));
		if (!fileConfigDatabase.exists()) {
			return null;
		}

		Config config = new Config();
		DBMS dbArchive = null;
		try {
			// The database is opened before the session exists, so the catch below can close it if
			// any later step throws.
			dbArchive = openDB(fileConfigDatabase);

			SessionFactory factory = SessionFactory.getInstance();
			Session sessionArchive = factory.createSession(dbArchive, archiveConfig);
			factory.putSessionById(sessionArchive.getId(), sessionArchive);

			HelperUtil util = new HelperUtil();

			sessionArchive.setConfig(archiveConfig);
			sessionArchive.setHomeDir(archiveModel);

			util.setSourceSession(Session.getSession());
			util.setTargetSession(sessionArchive);

			config.setHelperUtil(util);

			// This must come after both sessions are set on the util, since the merge reads the
			// source and writes the target.
			initSessions(config);

			return config;

		} catch (Exception e) {
			Msg.logStackTrace(e);
			Session.getSession().getLogger().severe(e.getMessage(), e);
			closeDB(dbArchive);
			config = null;
			throw e;
		}
	}

	/**
	 * Only the connection is closed; the Config and its sessions stay usable for a later reopen.
	 */
	public void closeArchive(Config config) throws Exception {
		if (config != null) {
			config.closeConnection();
		}
	}

	private DBMS openDB(File fileConfigDatabase) throws Exception {
		DBMS dbArchive = new DBMS(new ConfigProp(fileConfigDatabase));
		dbArchive.openConnection();
		return dbArchive;
	}

	private void closeDB(DBMS dbArchive) {
		try {
			if (dbArchive != null) {
				dbArchive.closeConnection();
			}
		} catch (Exception e) {
			Msg.logStackTrace(e);
			Session.getSession().getLogger().severe(e.getMessage(), e);
		}
	}

	private void initSessions(Config config) throws Exception {
		HelperUtil util = config.getHelperUtil();
		// The helper is released in finally, so a failed merge still frees it.
		MergeHelper mergeHelper = util.lockMergeHelper();
		try {
			LocalOrg org = mergeHelper.mergeLocalOrg(util.getSourceSession().getCurrentOrg());

			User user = mergeHelper.mergeUser(util.getSourceSession().getCurrentUser());

			// The merged archive-side copies, not the source objects, become the archive session's
			// user and org.
			util.getTargetSession().setCurrentUser(user);

			util.getTargetSession().setCurrentOrg(org);
		} finally {
			util.releaseHelper(mergeHelper);
		}
	}
}
