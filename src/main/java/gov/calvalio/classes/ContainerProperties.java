/*
 * Immutable pair holding a container's readACR and updateACR integers, fixed when constructed.
 */
package gov.calvalio.classes;

public class ContainerProperties
{
	public final int readACR;
	public final int updateACR;

	public ContainerProperties(int readACR, int updateACR)
	{
		this.readACR = readACR;
		this.updateACR = updateACR;
	}
}
