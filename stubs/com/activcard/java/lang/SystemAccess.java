// Stand-in for the outside SystemAccess, which can't be had here: loads a native library.
package com.activcard.java.lang;

public class SystemAccess
{
	private static final SystemAccess instance = new SystemAccess();

	public static SystemAccess getInstance()
	{
		return instance;
	}

	public void loadLibrary(String name) throws Exception
	{
		try
		{
			System.loadLibrary(name);
		}
		catch (UnsatisfiedLinkError e)
		{
			throw new Exception(e.getMessage(), e);
		}
	}
}
