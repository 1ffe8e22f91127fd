/*
 * Decides whether a message matches a configured type, optionally through a link of a given type
 * to a linked message of a given type. It then collects client codes from the message itself or
 * from the linked messages. The finder must be set through setFinderCode; without it every lookup
 * yields an empty set.
 */
package com.priretec.courier.ext.tools.route;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FilterClient	{
	
	private String docType;

	private String linkType;
	private String linkDocType;
	private IFinderCode finderCode;
	
	public FilterClient( String docType, String linkType, String linkDocType )	{
		this.docType = docType;
		this.linkType = linkType;
		this.linkDocType = linkDocType;
	}
	
	/**
	 * True when the type matches and either no link criteria are set or some matching link has a
	 * non-null linked message; the loop stops at the first such link.
	 */
	boolean isFiltered(Doc doc) throws Exception {
		boolean result = false;
		if ( isFilteredDoc( doc ) )	{
			if ( ! isFilterdLink() )	{
				result = true;
			}else	{
				Iterator<Link> it = doc.getContent().getLinks().iterator();
				while ( it.hasNext() && ! result )	{
					Link link = it.next();
					result = isFilteredLink( link );
					if ( result )	{
						Doc linkDoc = link.getLinkDoc();
						result = ( linkDoc != null );
					}
				}
			}
		}
	return result;
	}
	
	/**
	 * Unlike isFiltered, this walks every matching link and merges the codes of all linked
	 * messages into one set.
	 */
	Set<String> getClientCode(Doc doc) throws Exception	{
		Set<String> result = new HashSet<String>();
		if ( isFilteredDoc( doc ) )	{
			if ( isFilterdLink() )	{
				Iterator<Link> it = doc.getContent().getLinks().iterator();
				while ( it.hasNext()  )	{
					Link link = it.next();
					if ( isFilteredLink( link ) )	{
						Doc linkDoc = link.getLinkDoc();
						if ( linkDoc != null )	{
							result.addAll( getClientCodeFromDoc( linkDoc ) );
						}
					}
				}
			}else	{
				result.addAll( getClientCodeFromDoc( doc ) );
			}
		}
		return result;
	}

	private Set<String> getClientCodeFromDoc( Doc doc ) throws ECheckFailed {
		Set<String> code;
		// With no finder configured, the result is an empty set rather than an error.
		if ( finderCode != null )	{
			code = finderCode.getClientCode( doc );
		}else	{
			code = new HashSet<>(0);
		}
		return code;
	}

  private boolean isFilteredDoc(Doc doc) {
    return (docType.equals(doc.getType().getSystemName()));
  }

  /**
   * Link criteria are active when either linkType or linkDocType is non-empty; an empty one acts
   * as a wildcard in isFilteredLink.
   */
  private boolean isFilterdLink() {
	return !(isEmpty(linkType)) || !(isEmpty(linkDocType));
  }

  private boolean isFilteredLink(Link link) {
  	// Links without a present linked message are rejected before their types are read.
  	if ( !link.isPresentLinkDoc() )	{
  		return false;
  	}
    boolean result = (isEmpty(linkType)
					|| (linkType.equals(link.getType().getSystemName())));
    if (result) {
      result = (isEmpty(linkDocType))
			   || (linkDocType.equals(link.getLinkDocType().getSystemName()));
    }
    return result;
  }

  public void setFinderCode(IFinderCode finder) {
    this.finderCode = finder;
  }

	private boolean isEmpty( String value )	{
		boolean result = false;
		if ( value == null )	{
			result = true;
		}else	{
			result = ( value.length() == 0 );
		}
		return result;
	}
}
