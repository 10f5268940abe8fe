/*
 * Checked exception that carries a numeric card error code beside its message text.
 */
package gov.calvalio.classes;

public class BSIException extends Exception
{
	private int errorCode;

	public BSIException(int errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
