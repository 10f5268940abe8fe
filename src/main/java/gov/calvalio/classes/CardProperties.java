/*
 * Immutable pair of a card's version and capabilities integers, set at construction.
 */
package gov.calvalio.classes;

public class CardProperties
{
	public final int version;
	public final int capabilities;

	public CardProperties(int version, int capabilities)
	{
		this.version = version;
		this.capabilities = capabilities;
	}
}
