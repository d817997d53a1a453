package unnamed;

public final class CommandFactory
{
	/**
	 * Only type 0 is known; any other type returns null.
	 */
	public static GameLogic create(byte type, Hand selfHand, int callState)
	{
		switch (type)
		{
			case 0:
				return GameLogic.getInstance(selfHand, callState);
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
