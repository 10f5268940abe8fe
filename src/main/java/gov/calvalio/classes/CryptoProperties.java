/*
 * Immutable pair of an acr integer and a keyLength, set at construction.
 */
package gov.calvalio.classes;

public class CryptoProperties
{
	public final int acr;
	public final int keyLength;

	public CryptoProperties(int acr, int keyLength)
	{
		this.acr = acr;
		this.keyLength = keyLength;
	}
}
