/*
 * Exposes a smart-card service interface to Java by declaring native methods whose bodies live in
 * the JNIBSI21 library, which the constructor loads through the SystemAccess singleton. Construct
 * an instance before calling any native method, because JNI can bind these methods only after
 * their library is loaded. Most methods take an int card handle, the type gscBsiUtilConnect
 * returns, and many also name a container, so one handle and container name carry through connect,
 * data, key and disconnect calls. Every method declares BSIException for failures.
 */
package gov.calvalio.classes;

import gov.calvalio.interfaces.BSI;
import gov.calvalio.interfaces.BSIAccessControlRules;
import gov.calvalio.interfaces.BSICardCapabilities;
import gov.calvalio.interfaces.BSIReturnCodes;
import gov.calvalio.interfaces.CryptographicAlgoID;

import java.util.Vector;

//-----------------------------------------------------------------------------------
public class GSCBSI implements BSI, BSIReturnCodes,
					CryptographicAlgoID, BSIAccessControlRules,
					BSICardCapabilities

{
	private String lastErrorMsg = "No news is good news!";

    /** construct a GSCBSI object and load the native BSI library
     * @exception BSIException if the native library cannot be loaded
     */

	public GSCBSI() throws BSIException
	{
		try{
			// Any Exception from the load is converted below; an Error raised by the load is not
			// caught by this handler and propagates as is.
			com.activcard.java.lang.SystemAccess.getInstance().loadLibrary("JNIBSI21");
		}catch(Exception e)
		{
			System.out.println("JNIBSI loadLibrary Exception in GSCBSI class");
			// The wrapped exception carries code 23 plus the original exception's text, so the
			// cause's message survives the conversion.
			throw new BSIException(23, 
						"Native Dll access error Exception=" + e.toString());
		}
	}

	// BSI

	public native void gscBsiUtilAcquireContext(int hCard,
				String containerName,
				Vector passwords)
                throws BSIException;

	/**
	 * Takes a reader name tag and yields an int, the handle form that the per-card methods below
	 * accept.
	 */
	public native int gscBsiUtilConnect(String strReaderTag)
                throws BSIException;

	public native void gscBsiUtilDisconnect(int hCard)
                throws BSIException;
	public native void gscBsiUtilBeginTransaction(int hCard,boolean exclusive)
                throws BSIException;

	public native void gscBsiUtilEndTransaction(int hCard)
                throws BSIException;

	public native String gscBsiUtilGetVersion()
                throws BSIException;

	public native CardProperties gscBsiUtilGetCardProperties(int hCard)
                throws BSIException;

	public native void gscBsiUtilGetCardStatus(int hCard)
                throws BSIException;

	public native String gscBsiUtilGetExtendedErrorText(int errorCode)
                throws BSIException;

	public native Vector gscBsiUtilGetReaderList()
                throws BSIException;

	/**
	 * Sends the caller's raw command bytes and returns the reply as a byte array.
	 */
	public native byte[] gscBsiUtilPassthru(int hCard,
				byte cmdBuf[])
                throws BSIException;

	public native void gscBsiUtilReleaseContext(int hCard,String containerName)
                throws BSIException;

	// SSI

	public native String gscXsiUtilGetCardATR(int hCard)
                throws BSIException;

	public native String gscXsiUtilGetCuid(int hCard)
                throws BSIException;

	public native void gscXsiUtilChangePIN(int hCard, 
					 String sROLE, 
					 byte oldPINBuf[], 
					 byte newPINBuf[])
                throws BSIException;

	/**
	 * The role string selects which PIN is checked, matching the role argument of the change and
	 * tries-left calls.
	 */
	public native boolean utilIsPINVerified(int hCard, 
                    String role)
                throws BSIException;

	public native int utilGetLeftPINTries(int hCard, 
                    String role)
                throws BSIException;

	public native void gscBsiGcDataCreate(int hCard, 
				String ucContainerName,
				short 	gcId,
				byte    value[])
                throws BSIException;

	public native void gscBsiGcDataDelete(int hCard,
				String ucContainerName,
				short   gcId)
                throws BSIException;

	public native ContainerProperties gscBsiGcGetContainerProperties(int hCard,
		String containerName)
		throws BSIException;

	/**
	 * Tag identifiers come back as shorts, the same type the gcId parameter takes, so each entry
	 * can be passed to the read, update and delete methods.
	 */
	public native short[] gscBsiGcReadTagList(int hCard,
				String ucContainerName)
                throws BSIException;

	public native byte[] gscBsiGcReadValue(int hCard,
			    String ucContainerName,
			    short gcId )
                throws BSIException;

	public native void gscBsiGcUpdateValue(int hCard, 
				String ucContainerName,
				short   gcId,
				byte value[])
                throws BSIException;

	// SKI

	public native byte[] gscBsiGetChallenge(int hCard, 
				    String containerName)
                throws BSIException;

	public native byte[] gscBsiSkiInternalAuthenticate(int hCard,
				      String containerName,
				      short   sKeyRef,
				      byte abChallenge[])
                throws BSIException;

	/**
	 * sKeyRef selects the key, as in gscBsiSkiInternalAuthenticate, and abIn holds the input bytes
	 * for the computation.
	 */
	public native byte[] gscBsiPkiCompute(int hCard, 
			 String ucContainerName,
			 short   sKeyRef,
			 byte abIn[])
                throws BSIException;

	public native byte[] gscBsiPkiGetCertificate(int hCard, 
				String ucContainerName)
                throws BSIException;

	public native CryptoProperties gscBsiGetCryptoProperties(int hCard, String containerName)
                throws BSIException;

	public native int gscXsiUtilGetCardManagerState(int hCard)
        throws BSIException;

	/**
	 * The start and end notifications return int values, unlike most other calls here, which
	 * return void.
	 */
	public native int gscXsiNotifySynchronizationStart(int hCard)
	        throws BSIException;

	public native int gscXsiNotifySynchronizationEnd(int hCard)
		throws BSIException;

}  // end class GSCBSI

//-----------------------------------------------------------------------------------
