/*
 * Declares the smart-card access contract an implementation must provide: connecting to a reader,
 * acquiring and releasing an application context, bracketing work in transactions, reading and
 * writing tagged values in named containers, changing and checking PINs, and challenge,
 * authentication, certificate and compute operations. The int returned by gscBsiUtilConnect is the
 * only int produced here that matches the sessionHandle parameter most other methods take. Every
 * method declares BSIException, so failures reach callers as that checked exception.
 */
package gov.calvalio.interfaces;

import gov.calvalio.classes.BSIException;
import gov.calvalio.classes.CardProperties;
import gov.calvalio.classes.ContainerProperties;
import gov.calvalio.classes.CryptoProperties;

import java.util.Vector;

public interface BSI {

	/**
	 * passwords is a raw Vector, so the compiler does not enforce which element type callers put
	 * in it.
	 */
	public abstract void gscBsiUtilAcquireContext(int sessionHandle,
			String appName, Vector passwords) throws BSIException;

	public abstract int gscBsiUtilConnect(String desiredName)
			throws BSIException;

	public abstract void gscBsiUtilDisconnect(int sessionHandle)
			throws BSIException;

	public abstract void gscBsiUtilBeginTransaction(int sessionHandle,
			boolean exclusive) throws BSIException;

	public abstract void gscBsiUtilEndTransaction(int sessionHandle)
			throws BSIException;

	public abstract String gscBsiUtilGetVersion() throws BSIException;

	public abstract CardProperties gscBsiUtilGetCardProperties(int sessionHandle) throws BSIException;
	/**
	 * With a void return, the only outcomes a caller can observe are a normal return or a
	 * BSIException.
	 */
	public abstract void gscBsiUtilGetCardStatus(int sessionHandle) throws BSIException;

	public abstract String gscBsiUtilGetExtendedErrorText(int errorCode) throws BSIException;

	/**
	 * The raw Vector return leaves each element's type unchecked, so callers must cast elements
	 * themselves.
	 */
	public abstract Vector gscBsiUtilGetReaderList() throws BSIException;

	public abstract byte[] gscBsiUtilPassthru(int sessionHandle, byte[] cmd) throws BSIException;

	public abstract void gscBsiUtilReleaseContext(int sessionHandle, String appName) throws BSIException;

	public abstract String gscXsiUtilGetCardATR(int sessionHandle) throws BSIException;
	public abstract String gscXsiUtilGetCuid(int sessionHandle) throws BSIException;

	public abstract void gscXsiUtilChangePIN(int sessionHandle,
			String pinContainerName, byte[] oldPin, byte[] newPin)
			throws BSIException;

	 // Tells whether the PIN of the given container has been verified.
        public abstract boolean utilIsPINVerified(int sessionHandle,
		String pinContainerName) throws BSIException;

	public abstract int utilGetLeftPINTries(int sessionHandle, String pinContainerName)
            throws BSIException;

	/**
	 * tag is a signed short, so a two-byte tag above 0x7FFF is passed as a negative number; for
	 * example, 0x8000 arrives as -32768.
	 */
	public abstract void gscBsiGcDataCreate(int sessionHandle,
			String containerIdentifier, short tag, byte[] buffer)
			throws BSIException;

	public abstract void gscBsiGcDataDelete(int sessionHandle,
			String containerIdentifier, short tag) throws BSIException;

	/**
	 * Interface methods are implicitly public and abstract, so leaving out abstract here declares
	 * the same kind of method as its neighbours.
	 */
	public ContainerProperties gscBsiGcGetContainerProperties(int sessionHandle, String containerIdentifier) throws BSIException;

	public abstract short[] gscBsiGcReadTagList(int sessionHandle,
			String containerIdentifier) throws BSIException;

	public abstract byte[] gscBsiGcReadValue(int sessionHandle,
			String containerIdentifier, short tag) throws BSIException;

	public abstract void gscBsiGcUpdateValue(int sessionHandle,
			String containerIdentifier, short tag, byte[] value)
			throws BSIException;

	public abstract byte[] gscBsiGetChallenge(int sessionHandle, String containerIdentifier) throws BSIException;

	public abstract byte[] gscBsiSkiInternalAuthenticate(int sessionHandle, String containerIdentifier, short ber_tag, byte[] authData) throws BSIException;

	public abstract byte[] gscBsiPkiCompute(int sessionHandle, String containerIdentifier, short asymmetricOpCode, byte[] data) throws BSIException;

	public abstract byte[] gscBsiPkiGetCertificate(int sessionHandle, String containerIdentifier) throws BSIException;

	public abstract CryptoProperties gscBsiGetCryptoProperties(int sessionHandle, String containerIdentifier) throws BSIException;

	public abstract int gscXsiUtilGetCardManagerState(int sessionHandle) throws BSIException;

	public abstract int gscXsiNotifySynchronizationStart(int sessionHandle) throws BSIException;

	public abstract int gscXsiNotifySynchronizationEnd(int sessionHandle) throws BSIException;
}
