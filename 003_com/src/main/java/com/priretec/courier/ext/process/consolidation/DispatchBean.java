/*
 * Shared helper for the consolidation dispatch steps: it resolves organizations and routes for
 * documents, links new versions to old ones, and holds lazily created collaborators. A route is an
 * array of system names that RouteLoader finds for a client code. Both routes and the organization
 * derived from a route's last element are cached per client code for the life of the bean, and
 * nothing in this class removes entries. The document-level checks (membership, same route,
 * budgetary control) read the CLIENTCODE column of the CP_ADDRESSEE table and compare the routes
 * of those codes. Version handling saves the new copy, moves links from the old one, ensures an
 * OLDCOPY link and archives the old document.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.ext.impl.DocumentImpl;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Link;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableColumn;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.process.consolidation.config.Config;
import com.priretec.courier.ext.specification.CreatorFactory;
import com.priretec.courier.ext.specification.ICreator;
import com.priretec.courier.ext.tools.link.ChangeDocLink;
import com.priretec.courier.ext.tools.link.DuplicateFilter;
import com.priretec.courier.ext.tools.route.RouteLoader;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.util.Msg;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.priretec.clf.Log;

class DispatchBean {

	private Log logger = Log.getLogger( getClass().getName());
	/**
	 * Client code to organization system name, filled by findAddressByCode; it holds "" for codes
	 * with no route.
	 */
	private Map<String,String> cacheOrgByClientCode;// TODO сбор мусора
	/**
	 * Client code to loaded route. A null route can be stored, but findRoute treats null as a miss
	 * and asks RouteLoader again each time.
	 */
	private Map<String,String[]> cacheRouteByClientCode;
	private Repository repository;
	private ChangeDocLink changeDocLink;
	private Config config;
	private UnifyProcess unifyProcess;
	private IRule rule;

	public DispatchBean( IRule rule, Repository repository) {
		this.rule = rule;
		this.repository = repository;
	}

	Repository getRepository() {
		return repository;
	}
	
	String findOrgInCache( String code) {
		return getCacheOrgByClientCode().get( code);
	}
	
	void putOrgToCache( String code, String systemName) {
		getCacheOrgByClientCode().put( code, systemName);
	}
	
	private Map<String,String> getCacheOrgByClientCode() {
		if( cacheOrgByClientCode == null) {
			cacheOrgByClientCode = new HashMap<String,String>();
		}
		return cacheOrgByClientCode;
	}

	String[] findRouteInCache( String code) {
		return getCacheRouteByClientCode().get( code);
	}
	
	void putRouteToCache( String code, String[] route) {
		getCacheRouteByClientCode().put( code, route);
	}
	
	public Map<String,String[]> getCacheRouteByClientCode() {
		if( cacheRouteByClientCode == null) {
			cacheRouteByClientCode = new HashMap<String,String[]>();
		}
		return cacheRouteByClientCode;
	}
	
	int getStepConsideration( Document document) {
		return document.field( "StepCons").getIntValue( 0);
	}

	void setStepConsideration( Document document, int stepCons) throws Exception {
		document.field( "StepCons").setIntValue( stepCons);
	}

	String findOrgCentre( Document document) throws Exception {
		return document.field( "Centre").getStringValue();
	}
	
	String findOrgOwner( Document document) throws InternalErrorException {
		return document.getAttributes().getOrgOwned();                                                                
	}
	
	String findOrgCreator( Document document) {
		return document.getAttributes().getOrg();
	}

	/**
	 * The organizer is the organization at the end of the route of the document's ClientCode.
	 */
	String findOrgOrganizer( Document document) throws Exception {
		String code = document.field( "ClientCode").getStringValue();
		return findAddressByCode( code);
	}
	
	String[] findRoute( Document document) throws Exception {
		String code = document.field( "ClientCode").getStringValue();
		return findRoute( code);
	}

	/**
	 * Consults the cache first, so RouteLoader runs at most once per code unless it returned null.
	 */
	private String[] findRoute( String code) throws Exception {
		String[] route = findRouteInCache( code);
		if( route == null) {
			route = new RouteLoader().findRoute( code);
			putRouteToCache( code, route);
		}
		return route;
	}
	
	/**
	 * On a cache miss the address is the last route element, so route {A, B, C} gives C, and a
	 * null or empty route gives "". The value is written back even on a hit, so this method never
	 * returns null.
	 */
	String findAddressByCode( String code) throws Exception {
		String systemName = findOrgInCache( code);
		if( systemName == null) {
			String[] route = findRoute( code);
			systemName = (route!=null && route.length > 0) ? route[route.length-1] : "";
		}
		putOrgToCache( code, systemName);
		return systemName;
	}

	/**
	 * Picks the second route element when there are at least two, the only element when there is
	 * one, and null for an empty route; route {A, B, C} gives B.
	 */
	String findBudgetaryControl( Document document) throws Exception {
		String[] route = findRoute( document);
		return (route.length > 1) 
			? route[1]
			: (route.length == 1) ? route[0] : null;
	}
	
	IRule getRule() {
		return rule;
	}
	
	/**
	 * After the repository copy, specifications are copied by the creator found for the old
	 * document; if no creator matches, only the plain copy is returned.
	 */
	Document createCopy( Document document) throws Exception {
		Document newDocument = getRepository().getDocs().makeCopy( document);
		copySpecifications( newDocument, document);
		return newDocument;
	}

	private void copySpecifications( Document newDocument, Document oldDocument) throws Exception {
		CreatorFactory factory = new CreatorFactory();
		ICreator creator = factory.findCreatorByDocument( oldDocument);
		if( creator != null) {
			creator.setRepository( getRepository());
			creator.makeAllCopy( newDocument, oldDocument);
		}
	}

	/**
	 * The new version is saved first when it is modified or still has id 0, because moving links
	 * needs its database id. Links move through ChangeDocLink, which skips
	 * SPECIFICATION-to-SPECIFICATION links. The OLDCOPY link is added only when it is not already
	 * there, which prevents duplicates. The old version is then set to state 36 and moved to the
	 * root's Archive subfolder.
	 */
	void linkVersion( Document newVersion, Document oldVersion) throws Exception {
		if( newVersion.isModify() || newVersion.getId() == 0) {
			newVersion.save();
		}
		logLinks( newVersion, oldVersion, "before change links");
		getChangeDocLink().moveLink( newVersion.getId(), oldVersion.getId());
		logLinks( newVersion, oldVersion, "after change links");
		if( !haveLink( newVersion, oldVersion)) {
			newVersion.getContent().getLinks().makeLink( oldVersion, "OLDCOPY");
			newVersion.saveLinks();
		}
		logLinks( newVersion, oldVersion, "after add links");
		Folder folderArchive = getRepository().getFolders().getRootFolder().getSubfolderType( "Archive");
		oldVersion.getAttributes().setState( 36);
		oldVersion.getAttributes().setFolder( folderArchive);
	}

	/**
	 * Looks for the old version among the new version's OLDCOPY links of the old version's type,
	 * comparing with equals.
	 */
	private boolean haveLink( Document newVersion, Document oldVersion) throws InternalErrorException {
		List<Document> findDocuments = ToolsOAPI.getLinks( newVersion, "OLDCOPY", oldVersion.getType());
		for( Iterator<Document> it = findDocuments.iterator(); it.hasNext();) {
			Document document = it.next();
			if( oldVersion.equals( document)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs only with debug logging on; any failure while logging is recorded and swallowed, so
	 * linking goes on regardless.
	 */
	private void logLinks( Document newVersion, Document oldVersion, String title) {
		if( logger.isDebugEnabled()) {
			try {
				logLinks( newVersion, title + " new version ");
				logLinks( oldVersion, title + " old version ");
			} catch( Exception e) {
				Msg.logStackTrace( e);
				logger.severe( e.getMessage(), e);
			}
		}
	}

	/**
	 * Writes one finest line per link, showing a missing child or father as id 0; the document
	 * must be a DocumentImpl, because the wrapped document's hash codes are printed.
	 */
	void logLinks( Document document, String title) throws InternalErrorException {
		if( !logger.isDebugEnabled()) {
			return;
		}
		StringBuffer buf = new StringBuffer();
		List<Link> links = document.getContent().getLinks().getLinks(); 
		for( Iterator<Link> it = links.iterator(); it.hasNext();) {
			Link link = it.next();
			int childId = (link.getChild() != null) ? link.getChild().getId() : 0;
			int fatherId = (link.getFather() != null) ? link.getFather().getId() : 0;
			if( buf.length() > 0) {
				buf.append( "\n");
			}
			buf.append( title)
			.append( " link from ")
			.append( document.getId())
			.append( " ")
			.append( link.getType())
			.append( " [child=")
			.append( childId)
			.append( " father=")
			.append( fatherId)
			.append( "]")
			
			.append( " document@")
			.append( Integer.toHexString( ((DocumentImpl)document).getWrappedDoc().hashCode()))
			.append( ":")
			.append( Integer.toHexString( ((DocumentImpl)document).getWrappedDoc().getContent().hashCode()))
			;
			logger.finest( buf.toString());
			// The buffer is reset after each line, so each log entry holds exactly one link.
			buf.setLength( 0);
		}
	}
	
	/**
	 * Created once per bean and configured to ignore SPECIFICATION-to-SPECIFICATION links in every
	 * move.
	 */
	private ChangeDocLink getChangeDocLink() {
		if( changeDocLink == null) {
			changeDocLink = new ChangeDocLink();
			changeDocLink.addIgnoreFilter( "SPECIFICATION", "SPECIFICATION");
		}
		return changeDocLink;
	}

	/**
	 * The owner counts as a member when its system name equals the resolved address of some
	 * addressee.
	 */
	boolean isMemberConsolidation( Document document) throws Exception {
		String orgOwner = findOrgOwner( document);
		Collection<String> members = findMembersConsolidation( document);
		return members.contains( orgOwner); 
	}

	/**
	 * The set removes duplicate addresses; an addressee without a route adds "", because
	 * findAddressByCode returns "" rather than null.
	 */
	Collection<String> findMembersConsolidation( Document purchase) throws Exception {
		Table table = purchase.table( "CP_ADDRESSEE");
		TableColumn column = table.column( "CLIENTCODE");
		Set<String> result = new HashSet<String>( table.getCountRows());
		for( int i=0; i < table.getCountRows(); i++) {
			String code = column.cell( i).getStringValue();
			String address = findAddressByCode( code);
			if( address != null) {
				result.add( address);
			}
		}
		return result;
	}

	boolean isSameRoute( Document purchase, Document demand) throws Exception {
		String[] routeDemand = findRoute( demand);
		String[] routePurchase = findRoute( purchase);
		return isSameRoute( routeDemand, routePurchase);
	}

	/**
	 * Every addressee's route must match the purchase's route; an empty addressee table yields
	 * true.
	 */
	boolean isSameRoute( Document purchase) throws Exception {
		String[] routePurchase = findRoute( purchase);
		Table table = purchase.table( "CP_ADDRESSEE");
		TableColumn column = table.column( "CLIENTCODE");
		for( int i=0; i < table.getCountRows(); i++) {
			String code = column.cell( i).getStringValue();
			String[] routeMember = findRoute( code);
			if( !isSameRoute( routeMember, routePurchase)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Two routes match when the last organization of either one appears anywhere in the other.
	 * Example: demand {A, B, C} and purchase {A, B} match because B is in the demand route. An
	 * empty route never matches.
	 */
	private boolean isSameRoute( String[] routeDemand, String[] routePurchase) {
		boolean result = false;
		if( routeDemand.length > 0 && routePurchase.length > 0) {
			String orgDemand = routeDemand[ routeDemand.length-1];
			String orgPurchase = routePurchase[ routePurchase.length-1];
			for( int i=0; !result && i < routeDemand.length; i++) {
				result = orgPurchase.equals( routeDemand[i]);
			}
			for( int i=0; !result && i < routePurchase.length; i++) {
				result = orgDemand.equals( routePurchase[i]);
			}
		}
		return result;
	}

	/**
	 * The purchase is the CONSPURCHASE father of the demand over a CONSDEMAND link.
	 */
	Document findPurchase( Document demand) throws InternalErrorException {
		return ToolsOAPI.getFatherDocument( demand, "CONSDEMAND", "CONSPURCHASE");
	}

	/**
	 * Across an OLDCOPY link of the same type, the newer version is the child and the older one is
	 * the father.
	 */
	Document findNewCopy( Document document) throws InternalErrorException {
		return ToolsOAPI.getChildDocument( document, "OLDCOPY", document.getType());
	}

	Document findOldCopy( Document document) throws InternalErrorException {
		return ToolsOAPI.getFatherDocument( document, "OLDCOPY", document.getType());
	}

	DocIterator findOldDocs( Document document) throws Exception {
		DuplicateFilter filter = new DuplicateFilter( document);
		return filter.getDocIDIterator();
	}

	Config getConfig() {
		if( config == null) {
			config = createConfig();
		}
		return config;
	}

	private Config createConfig() {
		return new Config();
	}

	void initConfig( InputStream inputStream) throws Exception {
		getConfig().loadConfig( inputStream);
	}

	private UnifyProcess getUnifyProcess() {
		if( unifyProcess == null) {
			unifyProcess = new UnifyProcess();
		}
		return unifyProcess;
	}

	void unify( Document purchase, Document demand) throws Exception {
		getUnifyProcess().unify( purchase, demand);
	}

	void movePurchaseToDefaultFolder( Document purchase) throws Exception {
		Folder newFolder = getRepository().getFolders().getDefaultFolder();
		Folder oldFolder = purchase.getAttributes().getFolder();
		if( !oldFolder.equals( newFolder)) {
			purchase.getAttributes().setFolder( newFolder);
		}
		// The state is set to 1 and the document unsealed whether or not the folder changed; the
		// folder is only set when it differs.
		purchase.getAttributes().setState( 1);
		boolean sealed = purchase.getAttributes().isSealed();
		if( sealed) {
			purchase.getAttributes().setSealed( false);
		}
	}

	/**
	 * Each older duplicate found by DuplicateFilter is loaded by its database id and passed
	 * through linkVersion, which links it and archives it.
	 */
	void createLinkWithOldDocs( Document purchase) throws Exception {
		DocIterator it = findOldDocs( purchase);
		while( it.hasNext()) {
			int oldDocId = it.next().getDBID();
			Document oldVersion = getRepository().getDocs().find( oldDocId);
			linkVersion( purchase, oldVersion);
		}
	}

	/**
	 * True when no addressee's route has more than two elements; an empty table yields true.
	 */
	boolean isAllMembersBudgetaryControl( Document purchase) throws Exception {
		Table table = purchase.table( "CP_ADDRESSEE");
		TableColumn column = table.column( "CLIENTCODE");
		for( int i=0; i < table.getCountRows(); i++) {
			String code = column.cell( i).getStringValue();
			String[] routeMember = findRoute( code);
			if( routeMember.length > 2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true at the first addressee whose route has the owner as its first or second
	 * element. Example: owner B and route {A, B, C} gives true.
	 */
	public boolean isMembersBudgetaryControl( Document purchase) throws Exception {
		String systemName = findOrgOwner( purchase);
		Table table = purchase.table( "CP_ADDRESSEE");
		TableColumn column = table.column( "CLIENTCODE");
		for( int i=0; i < table.getCountRows(); i++) {
			String code = column.cell( i).getStringValue();
			String[] routeMember = findRoute( code);
			if( routeMember.length > 0 && systemName.equals( routeMember[0])) {
				return true;
			}
			if( routeMember.length > 1 && systemName.equals( routeMember[1])) {
				return true;
			}
		}
		return false;
	}

}
