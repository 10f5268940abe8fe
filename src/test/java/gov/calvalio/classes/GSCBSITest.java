/*
 * JUnit 4 tests that drive GSCBSI against the first reader it lists, checking results and the
 * exact message of each BSIException. Every test calls connect first, which fills the shared
 * fields bsi and h used by login and all card calls. Card state outlives a test, so tests undo
 * what they change: they delete the tag they create and change the PIN back.
 */
package gov.calvalio.classes;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

// The tests share one card: each leaves the PIN as it found it.
public class GSCBSITest
{
	static final String C = "CONTAINER";
	static final byte[] PIN = "12345678".getBytes();
	/**
	 * Reset by connect in every test; h is the card handle passed to each call.
	 */
	GSCBSI bsi;
	int h;

	void connect() throws Exception
	{
		bsi = new GSCBSI();
		h = bsi.gscBsiUtilConnect((String) bsi.gscBsiUtilGetReaderList().get(0));
	}

	void login(byte[] pin) throws Exception
	{
		Vector v = new Vector();
		v.add(pin);
		bsi.gscBsiUtilAcquireContext(h, C, v);
	}

	/**
	 * Passes only if call throws BSIException with exactly this message; a different exception
	 * type fails, and so does no throw at all.
	 */
	static void fails(String text, ThrowingRunnable call)
	{
		assertEquals(text, assertThrows(BSIException.class, call).getMessage());
	}

	@Test
	public void readersConnectAndDisconnect() throws Exception
	{
		connect();
		assertEquals(1, bsi.gscBsiUtilGetReaderList().size());
		bsi.gscBsiUtilGetCardStatus(h);
		bsi.gscBsiUtilDisconnect(h);
		// After disconnect, the old handle is rejected rather than reused.
		fails("Bad card handle", () -> bsi.gscBsiUtilGetCardStatus(h));
		fails("Unknown reader", () -> bsi.gscBsiUtilConnect("other"));
	}

	@Test
	public void transactions() throws Exception
	{
		connect();
		bsi.gscBsiUtilBeginTransaction(h, true);
		bsi.gscBsiUtilEndTransaction(h);
		// Ending a second time fails because the first end closed the only open transaction.
		fails("No transaction", () -> bsi.gscBsiUtilEndTransaction(h));
	}

	@Test
	public void versionAndErrorText() throws Exception
	{
		connect();
		assertNotNull(bsi.gscBsiUtilGetVersion());
		BSIException e = assertThrows(BSIException.class, () -> bsi.gscBsiUtilConnect("other"));
		// For one code, the looked-up text and the thrown message must agree; code 99 must be
		// unknown.
		assertEquals(e.getMessage(), bsi.gscBsiUtilGetExtendedErrorText(e.getErrorCode()));
		fails("Unknown code", () -> bsi.gscBsiUtilGetExtendedErrorText(99));
	}

	@Test
	public void cardIdentityAndProperties() throws Exception
	{
		connect();
		assertEquals(7, bsi.gscBsiUtilGetCardProperties(h).capabilities);
		// The joined string must be uppercase hex that starts with 3B.
		assertTrue((bsi.gscXsiUtilGetCardATR(h) + bsi.gscXsiUtilGetCuid(h)).matches("3B[0-9A-F]+"));
		assertEquals(0x0F, bsi.gscXsiUtilGetCardManagerState(h));
	}

	@Test
	public void passthru() throws Exception
	{
		connect();
		byte[] r = bsi.gscBsiUtilPassthru(h, new byte[] { 0, (byte) 0x84, 0, 0, 8 });
		// The reply must be 8 bytes followed by exactly 0x90 0x00; 3-byte and 4-byte commands get
		// the two-byte replies checked below.
		assertArrayEquals(new byte[] { (byte) 0x90, 0 }, Arrays.copyOfRange(r, 8, r.length));
		assertArrayEquals(new byte[] { 0x67, 0 }, bsi.gscBsiUtilPassthru(h, new byte[3]));
		assertArrayEquals(new byte[] { 0x6D, 0 }, bsi.gscBsiUtilPassthru(h, new byte[4]));
	}

	@Test
	public void pinLoginAndLogout() throws Exception
	{
		connect();
		login(PIN);
		assertTrue(bsi.utilIsPINVerified(h, C));
		bsi.gscBsiUtilReleaseContext(h, C);
		assertFalse(bsi.utilIsPINVerified(h, C));
		// A wrong PIN uses one try (3 left becomes 2), and the correct PIN then restores 3.
		fails("Wrong PIN", () -> login(new byte[8]));
		assertEquals(2, bsi.utilGetLeftPINTries(h, C));
		login(PIN);
		assertEquals(3, bsi.utilGetLeftPINTries(h, C));
		bsi.gscBsiUtilDisconnect(h);
		// A fresh handle reports the PIN as not verified, so verification does not survive a
		// reconnect.
		connect();
		fails("Bad container", () -> bsi.utilIsPINVerified(h, "OTHER"));
		assertFalse(bsi.utilIsPINVerified(h, C));
	}

	@Test
	public void pinChange() throws Exception
	{
		connect();
		// Needs the old PIN but no prior login; the second call restores PIN so later tests can
		// log in.
		bsi.gscXsiUtilChangePIN(h, C, PIN, "new".getBytes());
		fails("Wrong PIN", () -> login(PIN));
		bsi.gscXsiUtilChangePIN(h, C, "new".getBytes(), PIN);
		// The failed login above left 2 tries, so 3 here shows that the change back reset the
		// counter.
		assertEquals(3, bsi.utilGetLeftPINTries(h, C));
	}

	@Test
	public void containerData() throws Exception
	{
		connect();
		short tag = (short) 0x8001;
		assertEquals(1, bsi.gscBsiGcGetContainerProperties(h, C).updateACR);
		// Creating data needs a verified PIN, but the reads below work after the context is
		// released.
		fails("PIN not verified", () -> bsi.gscBsiGcDataCreate(h, C, tag, PIN));
		login(PIN);
		bsi.gscBsiGcDataCreate(h, C, tag, PIN);
		fails("Tag exists", () -> bsi.gscBsiGcDataCreate(h, C, tag, PIN));
		bsi.gscBsiGcUpdateValue(h, C, tag, "two".getBytes());
		bsi.gscBsiUtilReleaseContext(h, C);
		assertArrayEquals(new short[] { tag }, bsi.gscBsiGcReadTagList(h, C));
		assertEquals("two", new String(bsi.gscBsiGcReadValue(h, C, tag)));
		login(PIN);
		bsi.gscBsiGcDataDelete(h, C, tag);
		fails("No such tag", () -> bsi.gscBsiGcReadValue(h, C, tag));
		// Logs out so the next test starts unverified.
		bsi.gscBsiUtilReleaseContext(h, C);
	}

	@Test
	public void symmetricAuthenticate() throws Exception
	{
		connect();
		// Arrays.copyOf pads with zeros or trims the challenge to 16 bytes, two whole 8-byte
		// blocks as NoPadding requires.
		byte[] data = Arrays.copyOf(bsi.gscBsiGetChallenge(h, C), 16);
		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		// The card must hold these same 24 key bytes for the compare to pass.
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("stand-in triple-DES key!".getBytes(), "DESede"));
		byte[] ecb = des.doFinal(data);
		assertArrayEquals(ecb, bsi.gscBsiSkiInternalAuthenticate(h, C, GSCBSI.BSI_DES3_ECB, data));
		// CBC, zero IV, block 2 zero: block 2 is block 1 encrypted again
		System.arraycopy(des.doFinal(ecb, 0, 8), 0, ecb, 8, 8);
		assertArrayEquals(ecb, bsi.gscBsiSkiInternalAuthenticate(h, C, GSCBSI.BSI_DES3_CBC, data));
		fails("Bad algorithm or length", () -> bsi.gscBsiSkiInternalAuthenticate(h, C, GSCBSI.RSA_NO_PAD, data));
	}

	@Test
	public void pki() throws Exception
	{
		connect();
		// Parses the card's X.509 certificate to get the public key that checks the signature.
		RSAPublicKey key = (RSAPublicKey) CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(bsi.gscBsiPkiGetCertificate(h, C))).getPublicKey();
		BigInteger n = key.getModulus();
		assertEquals(n.bitLength(), bsi.gscBsiGetCryptoProperties(h, C).keyLength);
		// For a 2048-bit n, n>>1 has 2047 bits, so toByteArray gives 256 bytes: the modulus
		// length, with a value below n.
		byte[] data = n.shiftRight(1).toByteArray();
		login(PIN);
		byte[] s = bsi.gscBsiPkiCompute(h, C, GSCBSI.RSA_NO_PAD, data);
		// The signature raised to the public exponent mod n must give back data, which shows an
		// unpadded private-key operation.
		assertEquals(new BigInteger(data), new BigInteger(1, s).modPow(key.getPublicExponent(), n));
		// The 8-byte PIN array serves as input of the wrong length.
		fails("Bad algorithm or length", () -> bsi.gscBsiPkiCompute(h, C, GSCBSI.RSA_NO_PAD, PIN));
		bsi.gscBsiUtilReleaseContext(h, C);
	}

	@Test
	public void synchronisation() throws Exception
	{
		connect();
		// Start and end each return 0 on success, and ending again with none open fails.
		assertEquals(0, bsi.gscXsiNotifySynchronizationStart(h));
		assertEquals(0, bsi.gscXsiNotifySynchronizationEnd(h));
		fails("No synchronization", () -> bsi.gscXsiNotifySynchronizationEnd(h));
	}
}
