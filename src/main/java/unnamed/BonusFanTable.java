package unnamed;

/**
 * Fan values of the two bonus hands: [0] heavenly hand (Hand.bonusFlags[0]) and [1] earthly hand
 * (Hand.bonusFlags[1]).
 */
public interface BonusFanTable {
	public final int[] values = {88, 88};
}
