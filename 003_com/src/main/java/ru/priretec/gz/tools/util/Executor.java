package ru.priretec.gz.tools.util;

import java.io.PrintStream;

/**
 * Executor extension.
 */
public class Executor extends com.priretec.util.Executor
{
	/** the singleton instance */
	private static Executor instance;
	
	/**
	 * Return the singleton instance.
	 * @return the singleton instance.
	 */
	public static Executor getDefault()
	{
		// Created on the first call and bound to System.out and System.err as they are at that
		// moment.
		if (instance == null)
			instance = new Executor(System.out, System.err);
		return instance;
	}
	
	/**
	 * Create instance, using the specified I/O streams.
	 * @param out standard output stream.
	 * @param err standard error stream.
	 */
	public Executor(PrintStream out, PrintStream err)
	{
		super(out, err);
	}
}
