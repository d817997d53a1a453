/*
 * Returns a GameLogic for type code 0, through getInstance or reset; any other code gives null.
 */
package unnamed;

public final class CommandFactory
{
	public static GameLogic create(byte type, Hand hand, int minScore)
	{
		switch (type)
		{
			case 0:
				return GameLogic.getInstance(hand, minScore);
		}
		return null;
	}
	
	public static GameLogic create(byte type)
	{
		switch (type)
		{
			case 0:
				return GameLogic.reset();
		}
		return null;
	}	
}
