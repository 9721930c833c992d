package gomoku;

import static gomoku.Boards.board;
import static gomoku.Boards.cell;
import static gomoku.Boards.starMove;
import static gomoku.ComputerStrategyOpponentNetsajev.BLACK;
import static gomoku.ComputerStrategyOpponentNetsajev.WHITE;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * memo and winner are static: this class sets winner false, so it runs in a JVM of its own (the
 * build gives each test class one) and holds no other test.
 */
public class StarBookPauseTest {

    /** After two enemy fours to block, the next four new instances skip the book; the fifth uses it. */
    @Test
    public void bookIsSkippedByFourNewInstancesAfterTwoEnemyFours() {
        // BLACK's closed fours on row 1 and on column 13: (1,5) and (6,13) would each make five.
        int[][] lost = board(15,
                "...............",
                "OXXXX..........",
                ".............O.",
                ".............X.",
                ".............X.",
                ".............X.",
                "...............",
                ".............X.");
        starMove(lost, WHITE);
        // "-0FF!": the book answers row 4, column 5; off the book a lone stone gets (4,4).
        int[][] board = new int[10][10];
        board[5][5] = WHITE;
        for (int instance = 1; instance <= 4; instance++) {
            assertEquals("instance " + instance, "4,4", cell(starMove(board, BLACK)));
        }
        assertEquals("4,5", cell(starMove(board, BLACK)));
    }
}
