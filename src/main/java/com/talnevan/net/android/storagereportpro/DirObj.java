/*
 * Holds a name, a size in bytes and a directory flag; the two-argument constructor marks the entry
 * as a directory.
 */
package com.talnevan.net.android.storagereportpro;

/**
 * One list row: a file or directory name with its size in bytes.
 */
public class DirObj
{
	String name;
	long size;
	boolean isDir;

	public DirObj(String name, long size)
	{
		this(name, size, true);
	}

	public DirObj(String name, long size, boolean isDir)
	{
		this.name = name;
		this.size = size;
		this.isDir = isDir;
	}
}
