package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A human pass with no chow queued (issue 8): the discard is not checked again, so the pass must
 * not leave seat 0 marked passed for the next seat's discard.
 */
public class Issue8HumanPassNextDiscardTest {
    @Test
    public void aPassWithNoChowQueuedLeavesSeat0FreeForTheNextDiscard() throws Exception {
        GameHarness game = Issue10Table.start();
        // Seat 1 discards 5m, which seat 0 can pung, with no chow queued behind it (only seat
        // 2 may chow it); seat 0 passes. Seat 2 then discards 9m, which seat 0 can pung too.
        Object table = Issue8HumanPassTest.deal(game, "5599m147p258s234z", 4, 8);
        Issue10Table.discardDrawnTile(game);
        Issue8HumanPassTest.waitForPrompt(game);
        assertEquals(1, Issue10Table.intOf(table, "discardSeat"));
        Issue10Table.choose(game, 4);
        for (int i = 0; i < 400 && Issue10Table.intOf(table, "discardSeat") != 2; i++) {
            Thread.sleep(50);
        }
        Issue8HumanPassTest.waitForPrompt(game);
        assertEquals("seat 0 was not offered the 9m", 4, Issue10Table.state(game));
        assertEquals(0, Issue10Table.turn(game));
        assertEquals(2, Issue10Table.intOf(table, "discardSeat"));
    }
}
