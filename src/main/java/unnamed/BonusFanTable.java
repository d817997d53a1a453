package unnamed;

/**
 * Fan values of the two bonus hands: [0] heavenly hand (Hand.scratchPair[0]) and [1] earthly hand
 * (Hand.scratchPair[1]).
 */
public interface BonusFanTable {
	public final int[] values = {88, 88};
}
