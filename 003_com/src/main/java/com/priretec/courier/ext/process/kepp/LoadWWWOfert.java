/*
 * Loads offers stored as blobs for the given document's organization and creator, and then deletes
 * those rows. The named query "OfertWWW.load" is run, and each row's blob is parsed as one XML
 * document. That document is linked to the owner with a "CONTEST" link and saved. After that,
 * "OfertWWW.delete" runs with the same two parameters.
 */
package com.priretec.courier.ext.process.kepp;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.ext.tools.Util;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.xml.SingleDocXML;
import com.priretec.courier.process.DocProcess;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LoadWWWOfert extends DocProcess{
	  
	  /**
	   * One reader is created per instance and reused for every row.
	   */
	  private SingleDocXML reader;
		
		public LoadWWWOfert() {
			reader = new SingleDocXML();
		}
		
		
	  @Override
	  public boolean execute(Doc doc) throws Exception {
	    
	    load(doc);
	    // The delete runs only after every row has been loaded; if load throws, it is skipped and
	    // the rows stay.
	    delete(doc);
	    
	    return true;
	  }

	  private void createDocument(InputStream in, Doc owner) throws Exception {
	  	
	    Doc doc = reader.readDoc(new DocumentSource(in, null, null, Util.getDefaultOrg()));
	    doc.getContent().getLinks().addLink(new Link(doc, owner, "CONTEST", "Load from Web"));
      DocumentFactory.getInstance().saveDocument(doc, false);
      	    
	  }
	  
	  private void load(final Doc doc) throws Exception {
	  	
	  	PreparedStatement stmt = Session.getCoreManager().getDBMS().getStatement("OfertWWW.load");
	  	try {
	  		setupParameters(stmt, doc);
	  			  			  		
	  		ResultSet rs = stmt.executeQuery();
	  		try {
	  			while (rs.next()) { 
	  				createDocument(rs.getBlob(1).getBinaryStream(), doc);
	  			}
	  		} finally {
	  			rs.close();
	  		}
	  	} finally {
	  		stmt.close();
	  	} 	
	  }
	  
	  private void delete(final Doc doc) throws SQLException {
	  	
	  	PreparedStatement stmt = Session.getCoreManager().getDBMS().getStatement("OfertWWW.delete");
	  	try {
	  		setupParameters(stmt, doc);
	  		stmt.executeUpdate();
	  	} finally {
	  		stmt.close();
	  	} 	
	  }
	  
	  /**
	   * Both statements share this binding (1 = organization system name, 2 = creator id), so the
	   * delete targets the rows just loaded.
	   */
	  private void setupParameters(final PreparedStatement stmt, final Doc doc) throws SQLException {
	  	
	    stmt.setString(1, doc.getOrg().getSystemName());
	    stmt.setInt(2, doc.getDBCreatorID());
	  	
	  }
	
	}
