package com.priretec.courier.filter;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/* Filter for documents. */
public abstract class AbstractFilter extends FolderedObject implements IFilter {
	/* Filter extension. */
	static final String				EXT							= "filter";

	/* Filter folder pathname. */
	private static String			path						= ".";

	/* Tag and attribute names for XML. */
	static final String				CONDITION_TAG				= "condition";
	static final String				FILTER_TAG					= "filter";
	static final String				OPERATION_ATTRIBUTE			= "operation";

	/* Boolean operations going out from filter. */
	private IBoolOperation	trueOperation, falseOperation;

	/* Filters going out from filter. */
	private AbstractFilter	falseFilter		= null;
	private AbstractFilter	trueFilter		= null;

	/* Filter comparator. */
	private IComparator			comparator		= null;

	/**
	 * The path is static and shared by all filters. A null argument keeps the current value.
	 */
	public static void setPath( File path ) {
		if ( path != null ) {
			AbstractFilter.path = path.getPath();
		}
	}

	public static void setPath( String path ) {
		if ( path != null ) {
			AbstractFilter.path = path;
		}
	}

	public String getPath( ) {
		return path;
	}

	public String getExtension( ) {
		return EXT;
	}

	/* Constructors. */

	/* Basic */

	/**
	 * Default on this level with initialization of two new boolean
	 * operations.
	 */
	protected AbstractFilter( ) {
		trueOperation = new BoolOperation( true );
		falseOperation = new BoolOperation( false );
	}

	/**
	 * Copying constructor.
	 * 
	 * @param f
	 *            source filter to copy.
	 */
	protected AbstractFilter( AbstractFilter f ) {
		// This does not call this(), so both operations come from updateObject. The source
		// filter's operations must therefore be non-null.
		updateObject( f );
	}

	/**
	 * Comparator constructor.
	 * 
	 * @param c
	 *            initializing comparator
	 */
	public AbstractFilter( IComparator c ) {
		this();
		setComparator( c );
	}

	/**
	 * XML file constructor.
	 * 
	 * @param f
	 *            file to read object from.
	 */
	public AbstractFilter( File f ) throws Exception {
		super( f );
		read();
		// A file without a condition element yields a filter that admits everything.
		if ( getComparator() == null ) {
			setComparator( new AllComparator() );
		}
	}

	public void updateObject( Object o ) {
		super.updateObject( o );
		AbstractFilter f = (AbstractFilter)o;
		// Operations, child filters and the comparator are cloned, so the copy shares no mutable
		// branch with the source.
		trueOperation = (IBoolOperation)f.getOperation( true ).clone();
		falseOperation = (IBoolOperation)f.getOperation( false ).clone();

		setTrueFilter( cloneFilter( f, true ) );
		setFalseFilter( cloneFilter( f, false ) );
		IComparator c = f.getComparator();
		if ( c != null )
			setComparator( (IComparator)c.clone() );
	}

	/* Setters. */

	/**
	 * Boolean operation setter for creation purposes.
	 * 
	 * @param op
	 *            boolean operation going out from filter.
	 */
	public void setOperation( boolean type, IBoolOperation op ) {
		if ( type ) {
			trueOperation = op;
		} else {
			falseOperation = op;
		}
	}

	/**
	 * Setter of the filter going out by the given branch.
	 * 
	 * @param f
	 *            filter going out from filter.
	 */
	public void setFilter( boolean type, IFilter f ) {
		if ( type ) {
			// Any IFilter that is not an AbstractFilter fails here with ClassCastException.
			setTrueFilter( (AbstractFilter)f );
		} else {
			setFalseFilter( (AbstractFilter)f );
		}
	}

	public void setComparator( IComparator c ) {
		comparator = c;
	}

	
	/* Getters. */

	/**
	 * Boolean operation getter.
	 * 
	 * @return boolean operation going out from filter.
	 */
	public IBoolOperation getOperation( boolean type ) {
		if ( type ) {
			return trueOperation;
		}
		return falseOperation;
	}

	public IFilter getFilter( boolean type ) {
		if ( type ) {
			return getTrueFilter();
		}
		return getFalseFilter();
	}

	/**
	 * Filter comparator getter.
	 * 
	 * @return filter comparator object.
	 */
	public IComparator getComparator( ) {
		return comparator;
	}

	/**
	 * Filter cloner.
	 * 
	 * @param f
	 *            filter containing filter to clone
	 * @param type
	 *            filter type (TRUE or FALSE)
	 * @return null if inner filter is missing, else cloned object
	 */
	protected AbstractFilter cloneFilter( IFilter f, boolean type ) {
		AbstractFilter res = (AbstractFilter)f.getFilter( type );
		if ( res != null )
			return (AbstractFilter)res.clone();
		return null;
	}

	protected void loadObject( Element xobject ) throws Exception {
		super.loadObject( xobject );
		NodeList xChilds = xobject.getChildNodes();
		// Unknown tags are ignored, and a later condition or branch element replaces an earlier
		// one. Each branch element also carries its child filter.
		for ( int i = 0 ; i < xChilds.getLength() ; i++ ) {
			Node xChild = xChilds.item( i );
			if ( xChild instanceof Element ) {
				String tag = xChild.getNodeName();
				Element xElement = (Element)xChild;
				if ( tag.equals( CONDITION_TAG ) )
				{
					IComparator comparator = AbstractComparator
							.loadComparator( xElement );
					setComparator( comparator );
				} else if ( tag.equals( BoolOperation.TRUE_STRING ) ) {
					trueOperation = BoolOperation.loadOperation( xElement );
					setTrueFilter( createNewFilter( xElement ) );
				} else if ( tag.equals( BoolOperation.FALSE_STRING ) ) {
					falseOperation = BoolOperation.loadOperation( xElement );
					setFalseFilter( createNewFilter( xElement ) );
				}
			}
		}
	}

	protected Element getRootElement( Document doc ) {
		return doc.createElement( FILTER_TAG );
	}

	public void saveObject( Element element, Document doc ) throws Exception {
		super.saveObject( element, doc );
		saveFilter( element, doc );
	}

	protected void saveFilter( Element xFilter, Document doc ) {
		// The comparator must be non-null and an AllComparator or a subclass. Elements are written
		// as condition, then true, then false, the order loadObject accepts.
		Element cond = ( (AllComparator)getComparator() )
				.createElement( doc );
		xFilter.appendChild( cond );
		xFilter.appendChild( getTrueElement( doc ) );
		xFilter.appendChild( getFalseElement( doc ) );
	}

	Element getFalseElement( Document doc ) {
		return getOperation( doc, falseOperation, getFalseFilter(),
				BoolOperation.FALSE_STRING );
	}

	Element getTrueElement( Document doc ) {
		return getOperation( doc, trueOperation, getTrueFilter(),
				BoolOperation.TRUE_STRING );
	}

	protected Element getOperation( Document doc, IBoolOperation op,
			AbstractFilter f, String name )
	{
		Element el = doc.createElement( name );
		// The operation is stored as its toString value, e.g. "AND".
		el.setAttribute( OPERATION_ATTRIBUTE, op.toString() );
		if ( f != null ) {
			Element ff = doc.createElement( FILTER_TAG );
			// A child filter writes only its condition and branches through saveFilter, not the
			// FolderedObject data that saveObject would add.
			f.saveFilter( ff, doc );
			el.appendChild( ff );
		}
		return el;
	}

	protected abstract AbstractFilter createNewFilter( Element xfilter )
			throws Exception;

	void setTrueOperation( IBoolOperation op ) {
		trueOperation = op;
	}

	void setFalseOperation( IBoolOperation op ) {
		falseOperation = op;
	}

	AbstractFilter getFalseFilter( ) {
		return falseFilter;
	}

	void setFalseFilter( AbstractFilter f ) {
		falseFilter = f;
	}

	AbstractFilter getTrueFilter( ) {
		return trueFilter;
	}

	void setTrueFilter( AbstractFilter f ) {
		trueFilter = f;
	}
}
