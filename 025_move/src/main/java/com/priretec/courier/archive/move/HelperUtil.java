/*
 * Facade that picks a HelperUtilSpi provider with java.util.ServiceLoader when constructed, then
 * forwards each session accessor, lock method and releaseHelper call to it unchanged. It
 * implements the interface it wraps, so it can be passed to Helper.setUtil or wherever a provider
 * is expected. It keeps no state besides the chosen provider; sessions and helper handling are
 * whatever that provider implements.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.app.Session;

import java.util.Iterator;
import java.util.ServiceLoader;

public class HelperUtil implements HelperUtilSpi {
	
	/**
	 * Stays null when no provider is registered; each delegating method then throws
	 * NullPointerException.
	 */
	private HelperUtilSpi spi;
	
	public HelperUtil(){
		// Each constructor call builds a new loader, so two HelperUtil objects get separate
		// provider instances.
		ServiceLoader<HelperUtilSpi> loader = ServiceLoader.load(HelperUtilSpi.class);
		Iterator<HelperUtilSpi> it = loader.iterator();
		// Only the first provider found is used; any further ones are ignored.
		if (it.hasNext()){
			spi = it.next();
		}
	}

	@Override
	public Session getSourceSession(){
		return spi.getSourceSession();
	}

	@Override
	public void setSourceSession(Session sourceSession){
		spi.setSourceSession(sourceSession);
	}

	@Override
	public Session getTargetSession(){
		return spi.getTargetSession();
	}

	@Override
	public void setTargetSession(Session targetSession){
		spi.setTargetSession(targetSession);
	}

	@Override
	public FindHelper lockFindHelper() {
		return spi.lockFindHelper();
	}

	@Override
	public CreateHelper lockCreateHelper() {
		return spi.lockCreateHelper();
	}

	@Override
	public FolderHelper lockFolderHelper() {
		return spi.lockFolderHelper();
	}

	@Override
	public MergeHelper lockMergeHelper() {
		return spi.lockMergeHelper();
	}

	@Override
	public MoveDocHelper lockMoveDocHelper(){
		return spi.lockMoveDocHelper();
	}

	@Override
	public DocTypeHelper lockDocTypeHelper() {
		return spi.lockDocTypeHelper();
	}

	@Override
	public AttachHelper lockAttachHelper(){
		return spi.lockAttachHelper();
	}

	@Override
	public AccessHelper lockAccessHelper(){
		return spi.lockAccessHelper();
	}

	@Override
	public SignDocHelper lockSignDocHelper(){
		return spi.lockSignDocHelper();
	}

	@Override
	public LinkDocHelper lockLinkDocHelper(){
		return spi.lockLinkDocHelper();
	}

	@Override
	public SendDocHelper lockSendDocHelper(){
		return spi.lockSendDocHelper();
	}

	@Override
	public ReceiveDocHelper lockReceiveDocHelper(){
		return spi.lockReceiveDocHelper();
	}

	@Override
	public ExternalAttributeHelper lockExternalAttributesHelper(){
		return spi.lockExternalAttributesHelper();
	}

	@Override
	public DocEventsHelper lockDocEventsHelper(){
		return spi.lockDocEventsHelper();
	}

	@Override
	public void releaseHelper(Helper helper) {
		spi.releaseHelper(helper);
	}

}
