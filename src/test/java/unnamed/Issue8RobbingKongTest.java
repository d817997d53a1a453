package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Robbing an added kong, through MahjongTable.finishKong as the table runs it. The game is
 * started headless only so that MicroEmulator's device exists and a GameCanvas can be built in
 * this class loader; the table is then dealt by hand, as a shortcut to the position a long
 * match would reach.
 */
public class Issue8RobbingKongTest {

    private static String[] strings(int count, String path) throws Exception {
        // GfxUtil.loadStrings reads the same file the same way (readUTF); its lookup needs the
        // emulator's class loader, which this table does not live in.
        DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources" + path));
        String[] out = new String[count];
        for (int i = 0; i < count; i++) {
            out[i] = in.readUTF();
        }
        in.close();
        return out;
    }

    private static void deal(Hand hand, String thirteen) {
        for (Tile t : Issue8WinPassTest.tiles(thirteen)) {
            hand.addTile(t);
        }
        hand.sortHand();
    }

    @Test
    public void aLaterSeatRobsTheKongWithTheRobbingFan() throws Exception {
        GameHarness.start().waitScreen(21, 10);
        GameCanvas context = new GameCanvas(null);
        context.hints = strings(60, "/str/hint.bin");
        GameCanvas.faStrings = strings(82, "/str/fa.bin");
        MahjongTable table = new MahjongTable(context);
        table.init();
        // What startRound sets up for a round.
        MahjongTable.discardHistory = new byte[4][9];
        for (int seat = 0; seat < 4; seat++) {
            table.players[seat].hidden = seat != 0;
            table.players[seat].faceId = 1;
            table.players[seat].minScore = 8;
        }
        deal(table.players[0], "123p456p789p123s5z");
        deal(table.players[1], "55m123p456p789s12z");
        deal(table.players[2], "46m123p789p111s99s");
        deal(table.players[3], "19m19p19s1234567z");
        // Seat 1 has claimed a pung of 5m and now draws the last 5m, which it adds to the pung.
        Hand kong = table.players[1];
        kong.findPairs(Issue8WinPassTest.tiles("5m")[0]);
        kong.claimTriplet(Issue8WinPassTest.tiles("5m")[0]);
        kong.setPendingTile(Issue8WinPassTest.tiles("5m")[0]);
        kong.canClaim(kong.pendingTile, true, -1);
        table.turn = 1;
        Method finish = MahjongTable.class.getDeclaredMethod("finishKong");
        finish.setAccessible(true);
        finish.invoke(table);
        // Seat 0 cannot win on 5m. Seat 2 wins on it only with robbing the kong (47, 8 fan):
        // closed wait, concealed hand and a terminal pung make 4.
        assertEquals(2, table.turn);
        assertEquals(1, table.players[2].fanFlags[47]);
    }
}
