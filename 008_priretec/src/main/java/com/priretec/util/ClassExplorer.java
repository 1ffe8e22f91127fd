/*
 * Builds a tree of package and class nodes from the entries of class-path directories and jar
 * files, and answers name queries against it. getClassPath gathers canonical paths into cashe from
 * the java.class.path property, from the URLs of the URL class loaders above this class's loader,
 * and from jar manifest Class-Path entries; whenever a new path appears it clears the cached root.
 * getTree(String[]) parses each path through parse and createTree and merges the results into one
 * tree. Public queries work on a clone of that tree, narrowed by getSubTree and optionally by
 * ClassFilter checks that load each class through ClassNode.getType. Children are kept sorted with
 * packages before classes, each group by name, and same-named nodes are merged with their sources
 * combined.
 */
package com.priretec.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

public class ClassExplorer
{
	/**
	 * Orders non-class nodes (packages) before classes, and within each group by simple name. The
	 * children TreeSets use this order, so two siblings of the same kind and name compare as equal
	 * and the set keeps only one of them.
	 */
	public static final Comparator<Node> NodeComparator = new Comparator<Node>()
	{
		public int compare(Node _node1, Node _node2)
		{
			if (_node1.isClass() == _node2.isClass())
			{
				return _node1.getName().compareTo(_node2.getName());
			}
			else
			{
				return _node1.isClass() ? 1 : -1;
			}
		}
	};

	/**
	 * Base tree node holding a simple name, the distinct source paths it came from, a parent link
	 * and sorted children. The kind-specific methods return false or null here; PackageNode and
	 * ClassNode override them.
	 */
	public abstract class Node implements Cloneable
	{
		protected String name = "";
		protected ArrayList<String> sources = new ArrayList<String>();

		protected Node parent = null;
		protected TreeSet<Node> children = new TreeSet<Node>(NodeComparator);

		/**
		 * Holds one of the int codes declared below. Subclasses set PACKAGE or CLASS when
		 * constructed, and ClassNode refines the code once it loads its type.
		 */
		protected int state = UNKNOWN;

		protected Node(String _source, String _name)
		{
			setSource(_source);
			setName(_name);
		}

		public Node(String[] _sources, String _name)
		{
			for (int i = 0; i < _sources.length; i++)
			{
				setSource(_sources[i]);
			}

			setName(_name);
		}

		public String getName()
		{
			return name;
		}

		public void setName(String _name)
		{
			name = _name;
		}

		public String[] getSources()
		{
			return sources.toArray(new String[sources.size()]);
		}

		/**
		 * Ignores null, empty and already listed values, so sources stays an ordered list of
		 * distinct non-empty paths. Roots built with "" therefore have no source.
		 */
		public void setSource(String _source)
		{
			if (null == _source || _source.length() <= 0 || sources.contains(_source))
			{
				return;
			}

			sources.add(_source);
		}

		/**
		 * Walks up the parents, joining with "." below a package and "$" below a class. The
		 * unnamed root yields "", so its children get no prefix. For example, root > java > util >
		 * Map > Entry gives "java.util.Map$Entry".
		 */
		public String getFullName()
		{
			String result = null;

			if (null != parent)
			{
				result = parent.getFullName();

				if (!result.equals(""))
				{
					String terminator = parent.isPackage() ? "." : "$";

					return result + terminator + name;
				}
			}

			return name;
		}

		public int getState()
		{
			return state;
		}

		public void setState(int _state)
		{
			state = _state;
		}

		protected void setType(Class<?> _type)
		{
			return;
		}

		public Class<?> getType()
		{
			return null;
		}

		public boolean isClass()
		{
			return false;
		}

		public boolean isPackage()
		{
			return false;
		}

		/**
		 * Returns this node's name, then each child's text on its own line, indented by one more
		 * tab per level.
		 */
		public String paramString(String _prefix)
		{
			String prefix = _prefix;

			String groupName = prefix + getName();

			Node[] nodes = getEntries();

			prefix += "\t";

			for (int i = 0; i < nodes.length; i++)
			{
				groupName += "\n" + nodes[i].paramString(prefix);
			}

			prefix = null;
			nodes = null;

			return groupName;
		}

		public String toString()
		{
			return getFullName();
		}

		/**
		 * Deep copy: creates a PackageNode with the same sources and name, then adds a clone of
		 * every child through add.
		 */
		public Object clone()
		{
			Node pack = new PackageNode(getSources(), getName());

			Node[] nodes = getEntries();
			for (int i = 0; i < nodes.length; i++)
			{
				pack.add((Node)nodes[i].clone());
			}

			return pack;
		}

		/**
		 * Compares full names only, so nodes at the same path but from different sources are
		 * equal.
		 */
		public boolean equals(Object _object)
		{
			if (_object instanceof Node)
			{
				return ((Node)_object).getFullName().equals(getFullName());
			}
			else
			{
				return false;
			}
		}

		public int getChildCount()
		{
			return children.size();
		}

		public boolean isEmpty()
		{
			return children.isEmpty();
		}

		public Iterator<Node> iterator()
		{
			return children.iterator();
		}

		/**
		 * Counts through the sorted set, so index 0 is the first package if there is one. Returns
		 * null for a negative index or one not below the child count.
		 */
		public Node getChild(int _index)
		{
			int count = 0;
			for (Iterator<Node> i = children.iterator(); i.hasNext();)
			{
				Node node = i.next();
				if (count++ == _index)
				{
					return node;
				}
			}

			return null;
		}

		/**
		 * Linear search by simple name. Because add merges same-named children, a node built
		 * through add has at most one match.
		 */
		public Node getChild(String _name)
		{
			for (Iterator<Node> i = iterator(); i.hasNext();)
			{
				Node node = i.next();
				if (node.getName().equals(_name))
				{
					return node;
				}
			}

			return null;
		}

		/**
		 * Merges by simple name. A new name detaches the child from any former parent and adopts
		 * it. An existing name keeps the node already present, whatever its kind, and folds the
		 * incoming sources and children into it recursively. The returned node is the one now in
		 * the tree; createTree relies on this to descend.
		 */
		public Node add(Node _child)
		{
			if (null == _child)
			{
				return null;
			}

			Node hit = getChild(_child.getName());

			if (null == hit)
			{
				// The child must be detached before setParent runs, because remove only acts while
				// the child's parent still points at the old node.
				if (null != _child.getParent())
				{
					_child.removeFromParent();
				}

				children.add(_child);
				_child.setParent(this);

				return _child;
			}

			String[] sources = _child.getSources();
			for (int i = 0; i < sources.length; i++)
			{
				hit.setSource(sources[i]);
			}

			Node[] entries = _child.getEntries();
			for (int i = 0; i < entries.length; i++)
			{
				hit.add(entries[i]);
			}

			return hit;
		}

		public void removeFromParent()
		{
			if (null != parent)
			{
				parent.remove(this);
			}
		}

		/**
		 * Does nothing for a node that is not a child of this one.
		 */
		public void remove(Node _child)
		{
			if (_child.getParent() == this)
			{
				_child.setParent(null);
				children.remove(_child);
			}
		}

		public void removeAll()
		{
			Node[] nodes = getEntries();

			for (int i = 0; i < nodes.length; i++)
			{
				remove(nodes[i]);
			}

			nodes = null;
		}

		/**
		 * Returns a snapshot in comparator order, so callers can add or remove children while
		 * looping over it.
		 */
		public Node[] getEntries()
		{
			return children.toArray(new Node[getChildCount()]);
		}

		public Node[] getPackages()
		{
			ArrayList<Node> result = new ArrayList<Node>();

			Node[] nodes = getEntries();

			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i].isPackage())
				{
					result.add(nodes[i]);
				}
			}

			nodes = null;

			return result.toArray(new Node[result.size()]);
		}

		public Node[] getClasses()
		{
			ArrayList<Node> result = new ArrayList<Node>();

			Node[] nodes = getEntries();

			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i].isClass())
				{
					result.add(nodes[i]);
				}
			}

			nodes = null;

			return result.toArray(new Node[result.size()]);
		}

		/**
		 * Lists full names of all packages below this node, depth-first, each parent before its
		 * descendants. It does not descend into classes.
		 */
		public String[] getAllPackages()
		{
			ArrayList<String> result = new ArrayList<String>();

			Node[] nodes = getEntries();

			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i].isPackage())
				{
					result.add(nodes[i].getFullName());

					String[] string = nodes[i].getAllPackages();

					for (int ii = 0; ii < string.length; ii++)
					{
						result.add(string[ii]);
					}

					string = null;
				}
			}

			nodes = null;

			return result.toArray(new String[result.size()]);
		}

		/**
		 * Unlike getAllPackages, this descends into every child, so nested classes are listed too,
		 * for example "a.B" followed by "a.B$C".
		 */
		public String[] getAllClasses()
		{
			ArrayList<String> result = new ArrayList<String>();

			Node[] nodes = getEntries();

			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i].isClass())
				{
					result.add(nodes[i].getFullName());
				}

				String[] string = nodes[i].getAllClasses();

				for (int ii = 0; ii < string.length; ii++)
				{
					result.add(string[ii]);
				}

				string = null;
			}

			nodes = null;

			return result.toArray(new String[result.size()]);
		}

		public Node getParent()
		{
			return parent;
		}

		public void setParent(Node _parent)
		{
			parent = _parent;
		}

		/**
		 * Follows parent links to the top; a node with no parent is its own root.
		 */
		public Node getRoot()
		{
			Node root = this;

			for (; null != root.getParent(); root = root.getParent())
			{
				;
			}

			return root;
		}

		public boolean isParent(Node _child)
		{
			return _child.getParent() == this;
		}

		/**
		 * Collects nodes from this one up to the root, then reverses them so index 0 is the root
		 * and the last entry is this node.
		 */
		public Node[] getPath()
		{
			ArrayList<Node> result = new ArrayList<Node>();

			for (Node node = this; null != node; node = node.getParent())
			{
				result.add(node);
			}

			int size = result.size();
			Node[] path = new Node[size];
			for (int i = 0; i < size; i++)
			{
				path[i] = result.get(size - 1 - i);
			}

			return path;
		}

	}

	protected class PackageNode extends Node
	{
		public PackageNode(String _source, String _name)
		{
			super(_source, _name);

			setState(PACKAGE);
		}

		public PackageNode(String[] _sources, String _name)
		{
			super(_sources, _name);

			setState(PACKAGE);
		}

		public boolean isPackage()
		{
			return true;
		}

		public Object clone()
		{
			Node pack = new PackageNode(getSources(), getName());

			Node[] nodes = getEntries();
			for (int i = 0; i < nodes.length; i++)
			{
				pack.add((Node)nodes[i].clone());
			}

			return pack;
		}
	}

	/**
	 * A class node caches its loaded Class in type. Changing the name or the parent clears the
	 * cache, because the full name used for loading would change.
	 */
	protected class ClassNode extends Node
	{
		protected Class<?> type = null;

		public ClassNode(String _source, String _name)
		{
			super(_source, _name);

			setState(CLASS);
		}

		public ClassNode(String[] _sources, String _name)
		{
			super(_sources, _name);

			setState(CLASS);
		}

		/**
		 * Keeps the cached type when the new parent has the same full name as the current one,
		 * since this node's own full name then stays the same.
		 */
		public void setParent(Node _parent)
		{
			if (null != _parent && _parent.equals(parent))
			{
				return;
			}

			parent = _parent;
			type = null;
		}

		public void setName(String _name)
		{
			if (_name.equals(name))
			{
				return;
			}

			name = _name;
			type = null;
		}

		protected void setType(Class<?> _type)
		{
			type = _type;

			return;
		}

		public boolean isClass()
		{
			return true;
		}

		/**
		 * Loads the class by full name, first with Class.forName and, if that throws, through a
		 * new URLClassLoader over this node's sources. It then sets the state from the modifiers:
		 * INTERFACE_HIDE for a non-public interface, INTERFACE for a public one, CLASS_HIDE for a
		 * non-public class, CLASS_ABSTRACT for a public abstract class, otherwise CLASS. If both
		 * loads fail it sets UNKNOWN, leaves type null and returns false.
		 */
		private boolean specify()
		{
			if (null != type)
			{
				return true;
			}

			try
			{
				// Class.forName also runs the class's static initializers when it loads the class.
				type = Class.forName(getFullName());
			}
			catch (Throwable t1)
			{
				ArrayList<URL> array = new ArrayList<URL>();
				for (int i = 0; i < sources.size(); i++)
				{
					String suorce = sources.get(i);
					File file = new File(suorce);
					try
					{
						array.add(file.toURI().toURL());
					}
					catch (MalformedURLException error)
					{
						error.printStackTrace();
					}
				}

				// Each source is a jar or a class-path directory, so its file URL lets the loader
				// find the class by its full name.
				URLClassLoader loader = new URLClassLoader(array.toArray(new URL[array.size()]));

				try
				{
					type = loader.loadClass(getFullName());
				}
				catch (Throwable t2)
				{
					setState(UNKNOWN);
					return false;
				}
			}

			if (type.isInterface())
			{
				if (!Modifier.isPublic(type.getModifiers()))
				{
					setState(INTERFACE_HIDE);
				}
				else
				{
					setState(INTERFACE);
				}
			}
			else
			{
				if (!Modifier.isPublic(type.getModifiers()))
				{
					setState(CLASS_HIDE);
				}
				else
				{
					if (Modifier.isAbstract(type.getModifiers()))
					{
						setState(CLASS_ABSTRACT);
					}
					else
					{
						setState(CLASS);
					}
				}
			}

			return true;
		}

		/**
		 * Loads lazily on the first call and returns null when the class cannot be loaded.
		 */
		public Class<?> getType()
		{
			specify();

			return type;
		}

		/**
		 * Copies the cached type and state, so the clone does not need to load the class again.
		 */
		public Object clone()
		{
			ClassNode clazz = new ClassNode(getSources(), getName());

			clazz.setType(type);
			clazz.setState(state);

			Node[] nodes = getEntries();
			for (int i = 0; i < nodes.length; i++)
			{
				clazz.add((Node)nodes[i].clone());
			}

			return clazz;
		}

		/**
		 * A class node never reports packages beneath it.
		 */
		public Node[] getPackages()
		{
			return new Node[0];
		}

		public String[] getAllPackages()
		{
			return new String[0];
		}
	}

	/**
	 * State codes stored in Node.state. PACKAGE and CLASS are set when nodes are built; the other
	 * four come from ClassNode's loading step; UNKNOWN marks a failed load.
	 */
	public static final int PACKAGE = 0;
	public static final int CLASS = 1;
	public static final int CLASS_ABSTRACT = 2;
	public static final int CLASS_HIDE = 3;
	public static final int INTERFACE = 4;
	public static final int INTERFACE_HIDE = 5;
	public static final int UNKNOWN = -1;

	/**
	 * Tree of the gathered class path. getTree() builds it lazily, getClassPath resets it to null
	 * when new paths appear, and callers only ever receive clones.
	 */
	protected Node root;
	/**
	 * Canonical paths gathered so far, in discovery order. It also serves as the lock while the
	 * list is gathered.
	 */
	protected ArrayList<String> cashe = new ArrayList<String>();
	/**
	 * Set while gathering. The chain addPath, getManifestClassPath, getJarFile can fall back into
	 * getClassPath; this flag makes that re-entrant call return the current list instead of
	 * gathering again.
	 */
	private boolean initializing = false;
	/**
	 * Last value seen for java.class.path; the property is split again only when it changes.
	 */
	private String classpath = "";

	/**
	 * Returns every gathered path. flag records whether any addPath call added something new; if
	 * so, root is dropped so the next getTree rebuilds the tree.
	 */
	private String[] getClassPath()
	{
		String property = "java.class.path";
		String path = System.getProperty(property);

		if (!initializing)
		{
			synchronized (cashe)
			{
				initializing = true;

				boolean flag = false;

				if (null != path && !path.equals(classpath))
				{
					classpath = path;

					for (StringTokenizer string = new StringTokenizer(path, File.pathSeparator, false); string
							.hasMoreTokens();)
					{
						String token = string.nextToken();

						// flag stays true once any token was new; addPath returns false for paths
						// that are missing or already known.
						flag = addPath(token) ? true : flag;
					}
				}

				// The class loader URLs are checked on every call, not only when the property
				// changes; paths already known add nothing.
				String[] classPath = toPath(getURLs(ClassExplorer.class.getClassLoader()));
				for (int i = 0; i < classPath.length; i++)
				{
					flag = addPath(classPath[i]) ? true : flag;
				}
				classPath = null;

				if (flag)
				{
					root = null;
				}

				initializing = false;
			}
		}

		return cashe.toArray(new String[cashe.size()]);
	}

	/**
	 * Adds the canonical form of an existing path, so two spellings of one file count once. For a
	 * jar it also adds the manifest Class-Path entries, recursively through addPath. Returns true
	 * only when this path itself was new; a missing path, a duplicate or a canonicalization error
	 * returns false.
	 */
	private boolean addPath(String _path)
	{
		File file = new File(_path);
		if (!file.exists())
		{
			return false;
		}

		try
		{
			String path = file.getCanonicalPath();

			if (cashe.contains(path))
			{
				return false;
			}

			cashe.add(path);

			if (path.endsWith(".jar"))
			{
				String[] manifestClassPath = getManifestClassPath(path);

				for (int i = 0; i < manifestClassPath.length; i++)
				{
					// The results for manifest entries are ignored; only the jar itself decides
					// this method's result.
					addPath(manifestClassPath[i]);
				}

				manifestClassPath = null;
			}

			return true;
		}
		catch (IOException error)
		{
			error.printStackTrace();
			return false;
		}
	}

	/**
	 * Gathers the URLs of every URLClassLoader from the given loader up through its parents,
	 * without duplicates and nearest loader first. Loaders of other types contribute nothing, but
	 * their parents are still visited.
	 */
	private URL[] getURLs(ClassLoader _loader)
	{
		Set<URL> array = new LinkedHashSet<URL>();

		ClassLoader loader = _loader;
		while (null != loader)
		{
			if (loader instanceof URLClassLoader)
			{
				URL[] urls = ((URLClassLoader)loader).getURLs();
				array.addAll(Arrays.asList(urls));
				urls = null;
			}

			loader = loader.getParent();
		}

		URL[] result = array.toArray(new URL[array.size()]);
		array = null;
		return result;
	}

	/**
	 * Opens the jar read-only without verification. If that fails, it opens the first gathered
	 * path that ends with a separator plus the same file name, so "lib/x.jar" can resolve to a
	 * gathered "/app/lib/x.jar". An error opening that match propagates, and an IOException is
	 * thrown when nothing matches.
	 */
	private JarFile getJarFile(String _path) throws IOException
	{
		JarFile jar = null;
		try
		{
			jar = new JarFile(new File(_path), false, ZipFile.OPEN_READ);
		}
		catch (IOException error)
		{
			int separatorIndex = _path.lastIndexOf(File.separator) + 1;
			String jarName = _path.substring(separatorIndex);
			String[] path = getClassPath();

			for (int i = 0; i < path.length; i++)
			{
				if (path[i].endsWith(File.separator + jarName))
				{
					jar = new JarFile(new File(path[i]), false, ZipFile.OPEN_READ);
					break;
				}
			}

			separatorIndex = 0;
			jarName = null;
			path = null;
		}

		if (null == jar)
		{
			throw new IOException(Messages.getString("ClassExplorer.cantFindOrOpen") + _path);
		}

		return jar;
	}

	private String[] getManifestClassPath(JarFile _jar)
	{
		ArrayList<String> array = new ArrayList<String>();

		getManifestClassPath(array, _jar);

		return array.toArray(new String[array.size()]);
	}

	/**
	 * Returns the jar's manifest Class-Path entries. Non-jar paths, and jars that cannot be opened
	 * or read, give an empty array. The jar is closed before returning.
	 */
	private String[] getManifestClassPath(String _path)
	{
		if (_path.endsWith(".jar"))
		{
			try
			{
				JarFile jar = getJarFile(_path);
				try
				{
					return getManifestClassPath(jar);
				}
				finally
				{
					jar.close();
				}
			}
			catch (IOException e)
			{
				;
			}
		}

		return new String[0];
	}

	/**
	 * Appends each whitespace-separated Class-Path token, prefixed with the jar's directory (its
	 * name up to and including the last separator), skipping entries already listed. For example,
	 * jar "/a/b/x.jar" with "y.jar lib/z.jar" adds "/a/b/y.jar" and "/a/b/lib/z.jar". A read error
	 * stops quietly, keeping whatever was added.
	 */
	private void getManifestClassPath(ArrayList<String> _list, JarFile _jar)
	{
		if (_jar == null)
		{
			return;
		}

		try
		{
			Manifest manifest = _jar.getManifest();
			if (null != manifest)
			{
				String name = _jar.getName();
				int separatorIndex = name.lastIndexOf(File.separator) + 1;
				String path = name.substring(0, separatorIndex);

				String localClassPath = manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
				if (null != localClassPath)
				{
					for (StringTokenizer s = new StringTokenizer(localClassPath); s.hasMoreTokens();)
					{
						String jarName = path + s.nextToken();

						if (!_list.contains(jarName))
						{
							_list.add(jarName);

							if (path.endsWith(".jar"))
							{
								try
								{
									getManifestClassPath(_list, getJarFile(jarName));
								}
								catch (IOException ee)
								{
									;
								}
							}
						}

						jarName = null;
					}

					name = null;
					path = null;
					localClassPath = null;
				}
			}
		}
		catch (IOException e)
		{
			;
		}

		return;
	}

	/**
	 * Converts each URL to a file path, in order and without duplicates. When the URL cannot
	 * become a URI or a File, for example with a non-file protocol, the raw file part of the URL
	 * is used instead.
	 */
	private String[] toPath(URL[] _array)
	{
		Set<String> array = new LinkedHashSet<String>();

		for (int i = 0; i < _array.length; i++)
		{
			String path = _array[i].getFile();
			try
			{
				path = new File(_array[i].toURI()).getPath();
			}
			catch (URISyntaxException e)
			{
				;
			}
			catch (IllegalArgumentException e)
			{
				;
			}
			array.add(path);
		}

		return array.toArray(new String[array.size()]);
	}

	/**
	 * Refreshes the path list first so that new entries discard the cached tree, builds the tree
	 * once, and returns a deep clone so callers can prune it without touching the cache.
	 */
	public Node getTree()
	{
		String[] paths = getClassPath();

		if (null == root)
		{
			root = getTree(paths);
		}

		return (Node)root.clone();
	}

	/**
	 * Builds a fresh merged tree. Jars are read through their entries and other paths as
	 * directories; a jar that cannot be opened is skipped. Each parsed tree has an unnamed root,
	 * so its top-level children are moved into the shared root, where add combines same-named
	 * packages from different sources.
	 */
	private Node getTree(String[] _paths)
	{
		Node tree = new PackageNode("", "");

		for (int i = 0; i < _paths.length; i++)
		{
			Node sub = null;

			if (_paths[i].endsWith(".jar"))
			{
				try
				{
					JarFile jar = getJarFile(_paths[i]);
					try
					{
						sub = parse(jar);
					}
					finally
					{
						jar.close();
					}
				}
				catch (IOException e)
				{
					;
				}
			}
			else
			{
				sub = parse(new File(_paths[i]));
			}

			if (null != sub)
			{
				if ("".equals(sub.getName()))
				{
					Node[] children = sub.getEntries();
					for (int ii = 0; ii < children.length; ii++)
					{
						tree.add(children[ii]);
					}
				}
				else
				{
					tree.add(sub);
				}
			}

			sub = null;
		}

		return tree;
	}

	/**
	 * Returns the tree for a single path. A jar that cannot be opened, or a directory that does
	 * not exist, falls back to the full class-path tree from getTree().
	 */
	private Node getTree(String _path)
	{
		if (_path.endsWith(".jar"))
		{
			try
			{
				JarFile jar = getJarFile(_path);
				try
				{
					return getTree(jar);
				}
				finally
				{
					jar.close();
				}
			}
			catch (IOException e)
			{
				;
				return getTree();
			}
		}
		else
		{
			return getTree(new File(_path));
		}
	}

	private Node getTree(JarFile _jar)
	{
		if (_jar == null)
		{
			return getTree();
		}

		return parse(_jar);
	}

	private Node getTree(File _file)
	{
		if (null != _file && _file.exists())
		{
			return parse(_file);
		}
		else
		{
			return getTree();
		}
	}

	/**
	 * Returns the tree of everything reachable through the URL class loaders from the given loader
	 * up its parent chain. It does not use the cached tree.
	 */
	public Node getTree(ClassLoader _loader)
	{
		return getTree(toPath(getURLs(_loader)));
	}

	/**
	 * Narrows the tree to a dotted prefix. Finds the node named by the package part, returning
	 * null if any step is missing. With no class part, that node itself is returned. Otherwise a
	 * new node chain is built and only the children whose names start with the class part are
	 * cloned into it.
	 */
	public Node getSubTree(Node _root, String _startsWith, boolean _ignoreCase)
	{
		// The prefix is split at its last dot. "java.util.Ha" gives packPath "java.util" and
		// classFilter "Ha". "Ha" gives packPath "" and classFilter "Ha". "java.util." gives
		// classFilter "".
		int startsWithIndex = _startsWith.lastIndexOf(".");
		String packPath = startsWithIndex > 0 ? _startsWith.substring(0, startsWithIndex) : "";
		String classFilter = _startsWith.endsWith(".") ? "" : _startsWith.substring(startsWithIndex + 1);

		String tempName = _root.getName();
		if (_ignoreCase)
		{
			packPath = packPath.toLowerCase();
			classFilter = classFilter.toLowerCase();
			tempName = tempName.toLowerCase();
		}

		// Reached only when the given root is named deeper than the prefix's package part. The
		// whole root is then returned if its name starts with the prefix, otherwise null.
		if (tempName.length() > packPath.length())
		{
			if (tempName.startsWith(_ignoreCase ? _startsWith.toLowerCase() : _startsWith))
			{
				return _root;
			}
			else
			{
				return null;
			}
		}
		else if (!packPath.startsWith(tempName))
		{
			return null;
		}

		Node node = _root;
		// Walks only the part of the package path below the root's own name; for the usual unnamed
		// root this is the whole path.
		for (StringTokenizer path = new StringTokenizer(packPath.substring(tempName.length()), ".", false); path
				.hasMoreTokens();)
		{

			tempName = path.nextToken();

			// Case-insensitive lookup takes the first child, in sorted order, whose name matches
			// ignoring case.
			if (_ignoreCase)
			{
				Node nn = null;
				for (Iterator<Node> i = node.iterator(); i.hasNext();)
				{
					Node next = i.next();
					if (next.getName().equalsIgnoreCase(tempName))
					{
						nn = next;
						break;
					}
				}
				node = nn;
			}
			else
			{
				node = node.getChild(tempName);
			}

			if (null == node)
			{
				return null;
			}
		}

		if (classFilter.equals(""))
		{
			return node;
		}

		Node subTree = null;

		// The copy carries the found node's full dotted name, so fragmentation turns it into a
		// chain of packages ending in an empty clone. The loop then descends to that last link.
		// Children added below it therefore keep correct full names, such as "java.util.HashMap".
		if (node.isClass())
		{
			subTree = new ClassNode(node.getSources(), node.getFullName());
		}
		else
		{
			subTree = new PackageNode(node.getSources(), node.getFullName());
		}

		subTree = fragmentation(subTree);
		while (!subTree.isEmpty())
		{
			subTree = subTree.getChild(0);
		}

		for (Iterator<Node> i = node.iterator(); i.hasNext();)
		{
			Node child = i.next();
			String name = child.getName();
			// classFilter was already lowercased above, so both sides are compared in lower case.
			if (_ignoreCase)
			{
				name = name.toLowerCase();
			}
			if (name.startsWith(classFilter))
			{
				subTree.add((Node)child.clone());
			}
		}

		node = null;
		tempName = null;
		packPath = null;
		classFilter = null;

		return subTree;
	}

	/**
	 * Applies the filters at every package depth.
	 */
	private Node getSubTree(Node _root, ClassFilter[] _filters)
	{
		return filter(_root, _filters, true);
	}

	/**
	 * Applies the prefix first and then the filters; a null prefix result passes through filter as
	 * null.
	 */
	private Node getSubTree(Node _root, String _startsWith, boolean _ignoreCase, ClassFilter[] _filters)
	{
		Node subTree = getSubTree(_root, _startsWith, _ignoreCase);

		return getSubTree(subTree, _filters);
	}

	/**
	 * Splits a dotted name into a chain. Each leading part becomes an empty PackageNode, and the
	 * last part becomes a renamed clone of the given node; the chain's top is returned. For
	 * example, "a.b.C" gives a > b > C. A name without a dot returns the same object unchanged.
	 */
	private Node fragmentation(Node _node)
	{
		String path = _node.getName();

		if (path.indexOf(".") == -1)
		{
			return _node;
		}

		Node top = null;
		Node sub = null;
		String temp = null;
		for (StringTokenizer packName = new StringTokenizer(path, ".", false); packName.hasMoreTokens();)
		{
			temp = packName.nextToken();

			if (packName.hasMoreTokens())
			{
				sub = new PackageNode("", temp);
			}
			else
			{
				sub = (Node)_node.clone();
				sub.setName(temp);
			}

			if (null != top)
			{
				top.add(sub);
			}

			top = sub;
		}

		path = null;
		sub = null;

		return top.getRoot();
	}

	/**
	 * Loads the class through getType and asks each filter in turn; the first refusal rejects it.
	 * An empty filter array accepts every class. A class that fails to load reaches the filters as
	 * null.
	 */
	private boolean accept(ClassNode _node, ClassFilter[] _filters)
	{
		Class<?> type = _node.getType();

		for (int i = 0; i < _filters.length; i++)
		{
			if (!_filters[i].accept(type))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Builds a new tree holding only accepted classes. A class root is first turned into a package
	 * chain by fragmentation, or wrapped in an unnamed package when its name has no dot, so the
	 * result always starts at a package. Subpackages are filtered only when _recursion is set.
	 * Returns null when nothing remains, and add ignores null, so empty subpackages disappear.
	 */
	private Node filter(Node _root, ClassFilter[] _filters, boolean _recursion)
	{
		if (null == _root)
		{
			return null;
		}

		if (_root.isClass())
		{
			_root = fragmentation(_root);

			if (_root.isClass())
			{
				PackageNode pack = new PackageNode("", "");
				pack.add(_root);
				return filter(pack, _filters, _recursion);
			}

			return filter(_root, _filters, _recursion);
		}

		PackageNode result = new PackageNode(_root.getSources(), _root.getName());

		for (Iterator<Node> i = _root.iterator(); i.hasNext();)
		{
			Node child = i.next();
			if (child.isPackage() && _recursion)
			{
				result.add(filter(child, _filters, true));
			}
			else if (child.isClass())
			{
				filter(result, "", (ClassNode)child, _filters);
			}
		}

		return result.isEmpty() ? null : result;
	}

	/**
	 * An accepted class is copied under _parent, and its nested classes are then filtered beneath
	 * the copy. A rejected class is dropped, but its nested classes are still tested. Accepted
	 * ones go under _parent with the rejected outer names joined by "$", so a rejected Outer with
	 * an accepted Inner yields "Outer$Inner" beside the other classes.
	 */
	private void filter(Node _parent, String _missing, ClassNode _child, ClassFilter[] _filters)
	{
		String name = (_missing == null || _missing.equals("")) ? _child.getName() : _missing + "$" + _child.getName();

		if (accept(_child, _filters))
		{
			ClassNode node = new ClassNode(_child.getSources(), name);
			_parent.add(node);

			for (Iterator<Node> i = _child.iterator(); i.hasNext();)
			{
				filter(node, "", (ClassNode)i.next(), _filters);
			}
		}
		else
		{
			for (Iterator<Node> i = _child.iterator(); i.hasNext();)
			{
				filter(_parent, name, (ClassNode)i.next(), _filters);
			}
		}
	}

	/**
	 * Each jar entry name, such as "a/b/C.class", goes to createTree with the jar's path as the
	 * source.
	 */
	private Node parse(JarFile _jar)
	{
		return createTree(_jar.getName(), new PackageNode("", ""), _jar.entries());
	}

	/**
	 * Lists every file and directory below the directory and strips the directory path plus one
	 * separator, leaving relative names such as "a/b/C.class". Directory names lack ".class", so
	 * createTree skips them.
	 */
	private Node parse(File _file)
	{
		String source = _file.getPath();
		int index = source.length() + 1;

		List<File> result = copyEntries(_file, new ArrayList<File>());

		List<String> vector = new ArrayList<String>();

		for (int j = 0; j < result.size(); j++)
		{
			String path = result.get(j).toString().substring(index);
			vector.add(path);
		}

		result = null;

		return createTree(source, new PackageNode("", ""), vector.iterator());
	}

	/**
	 * Adds entries depth-first, each entry before its contents. listFiles returns null for plain
	 * files, which ends the recursion there.
	 */
	private List<File> copyEntries(File _file, List<File> _list){
		File[] files = _file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			_list.add(files[i]);
			copyEntries(files[i], _list);
		}
		return _list;
	}

	private Node createTree(String _source, Node _root, Enumeration<?> _list)
	{
		String tempName = null;
		for (; _list.hasMoreElements();)
		{
			tempName = _list.nextElement().toString();
			createTree(_source, _root, tempName);
		}
		tempName = null;
		return _root;
	}

	private Node createTree(String _source, Node _root, Iterator<String> _list)
	{
		String tempName = null;
		for (; _list.hasNext();)
		{
			tempName = _list.next();
			createTree(_source, _root, tempName);
		}
		tempName = null;
		return _root;
	}

	/**
	 * Only names ending in ".class" count. The suffix is removed and separators become dots; each
	 * dot part becomes a package except the last, which becomes a class. A part containing "$"
	 * becomes a chain of class nodes instead, stopping at the first numeric segment. So
	 * "a/B$C.class" gives a > B > C, and "a/B$1.class" gives only a > B.
	 */
	private void createTree(String _source, Node _root, String _name)
	{
		String tempName = _name;

		if (tempName.endsWith(".class"))
		{
			tempName = tempName.substring(0, tempName.length() - 6);
			tempName = tempName.replace(File.separatorChar, '.');
			tempName = tempName.replace('/', '.');

			Node root = _root;
			for (StringTokenizer packName = new StringTokenizer(tempName, ".", false); packName.hasMoreTokens();)
			{
				tempName = packName.nextToken();

				// Each add returns the node now in the tree, so the next nested name is placed
				// under the merged node.
				int index = tempName.indexOf('$');
				if (index != -1)
				{
					StringTokenizer st = new StringTokenizer(tempName, "$", false);
					while (st.hasMoreTokens())
					{
						String c = st.nextToken();
						// a numeric part marks an anonymous class, which is not added
						try
						{
							Integer.parseInt(c);
							break;
						}
						catch (Exception e)
						{
							root = root.add(new ClassNode(_source, c));
						}
					}
					st = null;
					continue;
				}

				Node node = null;

				if (packName.hasMoreTokens())
				{
					node = new PackageNode(_source, tempName);
				}
				else
				{
					node = new ClassNode(_source, tempName);
				}

				root = root.add(node);
			}

			root = null;
		}

		tempName = null;

		return;
	}

	/**
	 * Returns simple names of packages directly under the prefix node. With a class part, only
	 * matching children are present; for example, "java.u" can give "util".
	 */
	public String[] getPackages(String _startsWith, boolean _ignoreCase)
	{
		Node node = getSubTree(getTree(), _startsWith, _ignoreCase);

		if (null == node)
		{
			return new String[0];
		}

		Node[] array = node.getPackages();
		String[] names = new String[array.length];

		for (int i = 0; i < names.length; i++)
		{
			names[i] = array[i].getName();
		}

		array = null;

		return names;
	}

	/**
	 * Same query on a single path's tree, or on the whole class path when that path cannot be
	 * read.
	 */
	public String[] getPackages(String _path, String _startsWith, boolean _ignoreCase)
	{
		Node node = getSubTree(getTree(_path), _startsWith, _ignoreCase);

		if (null == node)
		{
			return new String[0];
		}

		Node[] array = node.getPackages();
		String[] names = new String[array.length];

		for (int i = 0; i < names.length; i++)
		{
			names[i] = array[i].getName();
		}

		node = null;
		array = null;

		return names;
	}

	/**
	 * Same query on a merged tree of the given paths, built without the cache.
	 */
	public String[] getPackages(String[] _paths, String _startsWith, boolean _ignoreCase)
	{
		Node node = getSubTree(getTree(_paths), _startsWith, _ignoreCase);

		if (null == node)
		{
			return new String[0];
		}

		Node[] array = node.getPackages();
		String[] names = new String[array.length];

		for (int i = 0; i < names.length; i++)
		{
			names[i] = array[i].getName();
		}

		node = null;
		array = null;

		return names;
	}

	/**
	 * Returns full dotted names of every package below the prefix node at any depth. The sub-tree
	 * keeps its parent chain, so names come out as, for example, "java.util.concurrent".
	 */
	public String[] getAllPackages(String _startsWith, boolean _ignoreCase)
	{
		Node node = getSubTree(getTree(), _startsWith, _ignoreCase);

		if (null == node)
		{
			return new String[0];
		}

		String[] names = node.getAllPackages();
		node = null;
		return names;
	}

	public String[] getAllPackages(String _path, String _startsWith, boolean _ignoreCase)
	{
		Node node = getSubTree(getTree(_path), _startsWith, _ignoreCase);

		if (null == node)
		{
			return new String[0];
		}

		String[] names = node.getAllPackages();
		node = null;
		return names;
	}

	public String[] getAllPackages(String[] _paths, String _startsWith, boolean _ignoreCase)
	{
		Node node = getSubTree(getTree(_paths), _startsWith, _ignoreCase);

		if (null == node)
		{
			return new String[0];
		}

		String[] names = node.getAllPackages();
		node = null;
		return names;
	}

	/**
	 * Returns simple names of classes directly under the prefix node; nested classes are not
	 * included.
	 */
	public String[] getClasses(String _startsWith, boolean _ignoreCase)
	{
		Node node = getSubTree(getTree(), _startsWith, _ignoreCase);

		if (null == node)
		{
			return new String[0];
		}

		Node[] array = node.getClasses();
		String[] names = new String[array.length];

		for (int i = 0; i < names.length; i++)
		{
			names[i] = array[i].getName();
		}

		array = null;

		return names;
	}

	public String[] getClasses(String _path, String _startsWith, boolean _ignoreCase)
	{
		Node node = getSubTree(getTree(_path), _startsWith, _ignoreCase);

		if (null == node)
		{
			return new String[0];
		}

		Node[] array = node.getClasses();
		String[] names = new String[array.length];

		for (int i = 0; i < names.length; i++)
		{
			names[i] = array[i].getName();
		}

		node = null;
		array = null;

		return names;
	}

	/**
	 * With recursion off, only classes directly under the prefix node are tested. A rejected outer
	 * class still passes on accepted nested classes, named like "Outer$Inner".
	 */
	public String[] getClasses(String _startsWith, boolean _ignoreCase, ClassFilter[] _filters)
	{
		Node node = getSubTree(getTree(), _startsWith, _ignoreCase);
		node = filter(node, _filters, false);

		if (null == node)
		{
			return new String[0];
		}

		Node[] array = node.getClasses();
		String[] names = new String[array.length];

		for (int i = 0; i < names.length; i++)
		{
			names[i] = array[i].getName();
		}

		node = null;
		array = null;

		return names;
	}

	public String[] getClasses(String _path, String _startsWith, boolean _ignoreCase, ClassFilter[] _filters)
	{
		Node node = getSubTree(getTree(_path), _startsWith, _ignoreCase);
		node = filter(node, _filters, false);

		if (null == node)
		{
			return new String[0];
		}

		Node[] array = node.getClasses();
		String[] names = new String[array.length];

		for (int i = 0; i < names.length; i++)
		{
			names[i] = array[i].getName();
		}

		node = null;
		array = null;

		return names;
	}

	public String[] getClasses(String[] _paths, String _startsWith, boolean _ignoreCase, ClassFilter[] _filters)
	{
		Node node = getSubTree(getTree(_paths), _startsWith, _ignoreCase);
		node = filter(node, _filters, false);

		if (null == node)
		{
			return new String[0];
		}

		Node[] array = node.getClasses();
		String[] names = new String[array.length];

		for (int i = 0; i < names.length; i++)
		{
			names[i] = array[i].getName();
		}

		node = null;
		array = null;

		return names;
	}

	/**
	 * Returns full names of every class on the gathered class path, nested classes included.
	 */
	public String[] getAllClasses()
	{
		return getTree().getAllClasses();
	}

	/**
	 * Returns full names of all classes at every depth below the prefix node, nested classes
	 * included.
	 */
	public String[] getAllClasses(String _startsWith, boolean _ignoreCase)
	{
		Node node = getSubTree(getTree(), _startsWith, _ignoreCase);

		if (null == node)
		{
			return new String[0];
		}

		String[] names = node.getAllClasses();
		node = null;
		return names;
	}

	public String[] getAllClasses(String _path, String _startsWith, boolean _ignoreCase)
	{
		Node node = getSubTree(getTree(_path), _startsWith, _ignoreCase);

		if (null == node)
		{
			return new String[0];
		}

		String[] names = node.getAllClasses();
		node = null;
		return names;
	}

	/**
	 * The filters apply at every depth below the prefix node, and subpackages with no accepted
	 * class drop out.
	 */
	public String[] getAllClasses(String _startsWith, boolean _ignoreCase, ClassFilter[] _filters)
	{
		Node node = getSubTree(getTree(), _startsWith, _ignoreCase, _filters);

		if (null == node)
		{
			return new String[0];
		}

		String[] names = node.getAllClasses();
		node = null;
		return names;
	}

	public String[] getAllClasses(String _path, String _startsWith, boolean _ignoreCase, ClassFilter[] _filters)
	{
		Node node = getSubTree(getTree(_path), _startsWith, _ignoreCase, _filters);

		if (null == node)
		{
			return new String[0];
		}

		String[] names = node.getAllClasses();
		node = null;
		return names;
	}

	public String[] getAllClasses(String[] _paths, String _startsWith, boolean _ignoreCase, ClassFilter[] _filters)
	{
		Node node = getSubTree(getTree(_paths), _startsWith, _ignoreCase, _filters);

		if (null == node)
		{
			return new String[0];
		}

		String[] names = node.getAllClasses();
		node = null;
		return names;
	}
}
