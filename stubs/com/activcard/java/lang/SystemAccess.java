// Stand-in for com.activcard.java.lang.SystemAccess, outside code that can't be had here: it loads
// a native library from java.library.path and reports a failed load as an Exception.
package com.activcard.java.lang;

//-----------------------------------------------------------------------------------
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
