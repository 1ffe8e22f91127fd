/*
 * Builds and stores an UPGRADEDICT document that carries a dictionary-upgrade file from an
 * IGenerator. make first picks the destinations for the generator's correspondent from the list
 * given at construction. It then creates and saves the document with those destinations, attaches
 * the generator's file as a BinaryFile attachment named upgrade.xml, and saves again.
 */
package com.priretec.courier.action.handlers.dictupgrade;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.AttachTypeEx;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.dictionary.upgrade.reader.IGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreatorUpdate
{
	private static final String DOCTYPE_UPGRADEDICT = "UPGRADEDICT";
	private static final String ATTACH_TYPE = "BinaryFile";

	private static final String UPGRADE_FILE = "upgrade.xml";
	

	/**
	 * Candidate DocDestination objects; createDestination filters them for each generator and does
	 * not change this list.
	 */
	private List destinationList;
	

	public CreatorUpdate(List destinationList) {
		this.destinationList = destinationList;
	}
	
	/**
	 * The document is saved once inside createNewUpdate and again here, after the attachment has
	 * been added to its content.
	 */
	public void make(IGenerator gen) throws Exception {
		List dest = createDestination(gen);
		Doc doc = createNewUpdate(dest);
		addAttach( doc.getContent(), new File(gen.getFileName()) );
		doc.save();
	}

	private List createDestination(IGenerator gen)
	{
		List res = new ArrayList();
		String orgName = gen.getCorrespondent();
		// An empty correspondent selects every destination; otherwise only the first one whose
		// target organisation system name equals it is taken, so the result holds zero or one
		// entry.
		boolean emptyName = orgName.length() == 0;
		
		Iterator it = destinationList.iterator();
		while( it.hasNext() ) {
			DocDestination dest = (DocDestination)it.next();
			if( emptyName ) {
				res.add( dest );
			} else {
				String name = dest.getTargetOrg().getSystemName();
				if( orgName.equals( name ) ) {
					res.add( dest );
					break;
				}
			}
		}
		return res;
	}

	private Doc createNewUpdate( List destination ) throws Exception
	{
		DocType type = DocType.getType( DOCTYPE_UPGRADEDICT );
		Doc doc = new Doc( type );
		try {
			// A failure in the New fill group is swallowed, so the document is still saved without
			// that prefill.
			FillGroup fg = FillGroup.getFillGroup( type, "New");
			fg.processDoc( doc.getContent() );
		} catch(Exception e) {}
		doc.save();
		doc.setDestinations( destination );
		return doc;
	}

	private void addAttach( DocContent dc, File file ) throws Exception
	{
		AttachType at = AttachTypeEx.getAttachType(ATTACH_TYPE);
		at.registerType();
		AttachData ad = at.createData();
		ad.setRemoveSource(true);
		ad.setDataFile( file );

		ad.setParamFromText( "FileName", UPGRADE_FILE );
		ad.setParamFromText( "Comment", "Обновление справочников" );

		DocAttach da = at.createAttach( ad );
		
		// A null attachment list is replaced by a new one, and the list is set back on the content
		// in either case.
		List list = dc.getAttachList();
		if( list == null )
			list = new ArrayList();
		list.add( da );
		dc.setAttachList( list );
	}
}
