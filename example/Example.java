/*
 * Connects to the first listed reader and logs into CONTAINER with the PIN in the first argument.
 * It then stores the second argument under tag 0x0101, prints the container's tags and the value
 * read back, and disconnects.
 */
import gov.calvalio.classes.BSIException;
import gov.calvalio.classes.GSCBSI;

import java.util.Arrays;
import java.util.Vector;

// Usage: Example PIN TEXT; stores TEXT on the card and reads it back.
public class Example
{
	public static void main(String[] args) throws BSIException
	{
		GSCBSI bsi = new GSCBSI();
		String c = "CONTAINER";
		short tag = 0x0101;
		try
		{
			Vector readers = bsi.gscBsiUtilGetReaderList();
			System.out.println("Readers: " + readers);
			// An empty reader list makes Vector.get throw, and that exception is not caught below.
			int card = bsi.gscBsiUtilConnect((String) readers.get(0));
			Vector passwords = new Vector();
			passwords.add(args[0].getBytes());
			bsi.gscBsiUtilAcquireContext(card, c, passwords);
			bsi.gscBsiGcDataCreate(card, c, tag, args[1].getBytes());
			System.out.println("Tags: " + Arrays.toString(bsi.gscBsiGcReadTagList(card, c)));
			System.out.println("Value: " + new String(bsi.gscBsiGcReadValue(card, c, tag)));
			bsi.gscBsiUtilDisconnect(card);
		}
		catch (BSIException e)
		{
			// The numeric code is turned back into text by the same GSCBSI object.
			System.out.println("BSIException " + e.getErrorCode() + ": "
				+ bsi.gscBsiUtilGetExtendedErrorText(e.getErrorCode()));
		}
	}
}
