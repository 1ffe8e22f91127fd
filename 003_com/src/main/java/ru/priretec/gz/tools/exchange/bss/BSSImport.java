/*
 * Imports incoming package archives from the source directory inside one transaction and returns
 * the reply messages produced along the way. Packages are sorted by PackageComparator and handled
 * one at a time. Each package has its sender and receiver checked, is recorded in the database,
 * and is unzipped into a shared extraction directory. Its sorted messages are then parsed through
 * MessageFilter and XMLUtil, and the package file is moved to the target directory. The first
 * package that throws is rolled back through DBUtil and Rollback and ends the run, and the replies
 * gathered from earlier packages are still returned.
 */
package ru.priretec.gz.tools.exchange.bss;

import com.priretec.util.CFile;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.bss.data.DBUtil;
import ru.priretec.gz.tools.exchange.bss.data.Message;
import ru.priretec.gz.tools.exchange.bss.data.MessageComparator;
import ru.priretec.gz.tools.exchange.bss.data.MessageFilter;
import ru.priretec.gz.tools.exchange.bss.data.Package;
import ru.priretec.gz.tools.exchange.bss.data.PackageComparator;
import ru.priretec.gz.tools.exchange.bss.data.Rollback;
import ru.priretec.gz.tools.exchange.bss.xml.XMLUtil;
import ru.priretec.gz.tools.util.archive.Unzip;
import ru.priretec.gz.tools.util.io.FileUtil;
import ru.priretec.gz.tools.util.io.PatternFileNameFilter;

class BSSImport {

	private static final Log LOG = Log.getLogger(BSSImport.class.getName());

	/**
	 * The result is never null; once a package fails, later packages are not processed in this
	 * call and stay in the source directory.
	 */
	public List<Message> doImport() {
		LOG.finest("import started");
		List<Message> outMessages = new ArrayList<Message>();
		try {
			DBUtil dbutil = DBUtil.getInstance();
			dbutil.openTransaction();
			try {
				List<Package> packages = getPackages();
				for (Iterator<Package> iterator = packages.iterator(); iterator.hasNext();) {
					Package pakage = iterator.next();
					try {
						List<Message> messages = importPackage(pakage);
						if (messages != null) {
							outMessages.addAll(messages);
						}
					}
					catch (Exception e) {
						// A failure in the rollback is only logged, so the package's own exception
						// is the one rethrown.
						try {
							rollbackPackage(pakage);
						}
						catch (Exception rollbackE) {
							LOG.severe("", rollbackE);
						}
						// The rethrow leaves the loop, so the outer catch logs it and returns the
						// replies collected so far.
						throw e;
					}
				}
			}
			finally {
				dbutil.closeTransaction();
			}
		}
		catch (Exception e) {
			LOG.severe("", e);
		}
		finally {
			LOG.finest("import finished");
		}
		return outMessages;
	}
	
	private List<Message> importPackage(Package pakage) throws Exception {
		LOG.finest("inporting package: '" + pakage + "'");
		
		// On a package ID mismatch the method returns null before anything is recorded or moved,
		// so the file stays in the source directory and a later run finds it again.
		if (!BSSConfig.getBSSSitePackageID().equals(pakage.getSenderID())) {
			LOG.severe("invalid package senderID: '" + pakage.getSenderID() + "'");
			return null;
		}
		
		if (!BSSConfig.getPriretecSitePackageID().equals(pakage.getReceiverID())) {
			LOG.severe("invalid package receiverID: '" + pakage.getReceiverID() + "'");
			return null;
		}
		
		LOG.finest("saving incoming package info: '" + pakage + "'");
		// The package is recorded before its messages are read, so rollbackPackage has a row to
		// delete if anything after this throws.
		DBUtil.getInstance().insertPackage(pakage);
		
		DBUtil.getInstance().clearElementCache();
		
		List<Message> outMessages = new ArrayList<Message>();
		
		List<Message> messages = getMessages(pakage);
		
		// Messages are attached before any are imported, so a rollback covers every message of the
		// package, imported or not.
		pakage.setMessages(messages);
		
		for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext();) {
			Message message = iterator.next();
			Message outMessage = importMessage(pakage, message);
			if (outMessage != null) {
				outMessages.add(outMessage);
			}
		}
		
		File packageFile = pakage.getFile();
		File targetPackageFile = new File(BSSConfig.getTargetDirectory(), packageFile.getName());
		LOG.finest("moving package file '" + packageFile + "' to '" + targetPackageFile + "'");
		// The timestamp is saved before the move and set again afterwards, so the moved file keeps
		// it.
		long lastModified = packageFile.lastModified();
		CFile.moveFile(packageFile, targetPackageFile);
		targetPackageFile.setLastModified(lastModified);

		return outMessages;
	}
	
	private Message importMessage(Package pakage, Message message) throws Exception {
		LOG.finest("importing message: '" + message + "'");
		// Unlike a package mismatch, a message mismatch throws, so the whole package is rolled
		// back.
		if (!BSSConfig.getBSSSiteMessageID().equals(message.getSenderID())) {
			throw new Exception("invalid message senderID: '" + message.getSenderID() + "'");
		}
		
		if (!BSSConfig.getPriretecSiteMessageID().equals(message.getReceiverID())) {
			throw new Exception("invalid message receiverID: '" + message.getReceiverID() + "'");
		}
		
		Message outMessage = null;
		
		MessageFilter filter = MessageFilter.getInstance();
		boolean accept = filter.accept(pakage, message);
		// A rejected message yields no reply, and its file is left until the next unzip clears the
		// extraction directory.
		if (accept) {
			try {
				XMLUtil xmlutil = XMLUtil.getInstance();
				LOG.finest("parsing message info: '" + message + "'");
				String messageBody = xmlutil.parseMessageInfo(pakage, message);
				LOG.finest("parsing message body: '" + message + "'");
				outMessage = xmlutil.parseMessageBody(pakage, message, messageBody);
			}
			finally {
				// The extracted file is deleted whether parsing succeeds or fails.
				message.getFile().delete();
			}
		}
		else {
			LOG.warning("message already imported: '" + message + "'");
		}
		return outMessage;
	}
	
	private List<Package> getPackages() {
		File sourceDirectory = new File(BSSConfig.getSourceDirectory());
		String pattern = BSSConfig.getPackagePattern();
		File[] packageFiles = sourceDirectory.listFiles(new PatternFileNameFilter(pattern, 2));
		
		List<Package> packages = new ArrayList<Package>(packageFiles.length);
		for (int i = 0; i < packageFiles.length; i++) {
			File packageFile = packageFiles[i];
			LOG.finest("found incoming package file: '" + packageFile + "'");
			try {
				// A file whose name Package rejects is logged and skipped, and it stays in the
				// source directory.
				Package pakage = new Package(packageFile, BSSConfig.getInDirection());
				packages.add(pakage);
			}
			catch (Exception e) {
				LOG.severe("invalid package filename '" + packageFile.getName() + "'", e);
			}
		}
		
		Collections.sort(packages, PackageComparator.getInstanse());
		
		return packages;
	}
	
	private List<Message> getMessages(Package pakage) throws Exception {
		LOG.finest("unpacking incoming package: '" + pakage + "'");
		List<File> messageFiles = unzipPackage(pakage);
		List<Message> messages = new ArrayList<Message>();
		for (Iterator<File> iterator = messageFiles.iterator(); iterator.hasNext();) {
			File messageFile = iterator.next();
			LOG.finest("found incoming message file: '" + messageFile + "'");
			Message message = new Message(messageFile);
			messages.add(message);
		}
		
		// Messages are imported in MessageComparator order, not archive order.
		Collections.sort(messages, MessageComparator.getInstance());
		
		return messages;
	}
	
	private List<File> unzipPackage(Package pakage) throws Exception {
		File extractionDirectory = new File(BSSConfig.getExtractionDirectory());
		// The directory is emptied first, so only files from this package are present; this also
		// means one package at a time.
		FileUtil.deleteSubFiles(extractionDirectory);
		String pattern = BSSConfig.getMessagePattern();
		FileFilter filter = new PatternFileNameFilter(pattern, 2);
		Unzip unzip = new Unzip();
		File packageFile = pakage.getFile();
		return unzip.unzip(packageFile, extractionDirectory, filter);
	}
	
	private void rollbackPackage(Package pakage) throws Exception {
		DBUtil dbutil = DBUtil.getInstance();
		LOG.finest("deleting package: '" + pakage + "'");
		dbutil.deletePackage(pakage);
		List<Message> messages = pakage.getMessages();
		if (messages != null) {
			for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext();) {
				Message message = iterator.next();
				LOG.finest("deleting message: '" + message + "'");
				dbutil.deleteMessage(pakage, message);
				LOG.finest("deleting message body: '" + message + "'");
				// Rollback undoes the stored body of each message after its database record has
				// been deleted.
				Rollback.getInstance().rollback(message);
			}
		}
	}
	
}
