package gomoku;

import static gomoku.Boards.board;
import static gomoku.Boards.cell;
import static gomoku.Boards.starMove;
import static gomoku.ComputerStrategyOpponentNetsajev.BLACK;
import static gomoku.ComputerStrategyOpponentNetsajev.WHITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** Fives, fours and the threat-space search, on 15x15 boards, which have no book. */
public class StarThreatTest {

    /**
     * Each direction is graded by its own method. Four stones run from (5,5) along the direction,
     * closed by the other colour just before them, so only the cell after them makes five. On row 12
     * (column 12 for a four on a row) the other side has a closed four too, or the Star an open
     * three, so a four the Star does not see leads it elsewhere.
     */
    @Test
    public void completesOwnFourAndBlocksEnemyFourInEveryDirection() {
        int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int colour : new int[] {WHITE, BLACK}) {
            for (int[] d : directions) {
                for (int owner : new int[] {colour, -colour}) {
                    int[][] board = new int[15][15];
                    board[5 - d[0]][5 - d[1]] = -owner;
                    for (int i = 0; i < 4; i++) {
                        board[5 + i * d[0]][5 + i * d[1]] = owner;
                    }
                    for (int i = 8; i <= 12; i++) {
                        int row = d[0] == 0 ? i : 12, column = d[0] == 0 ? 12 : i;
                        if (owner == colour) {
                            // the other side's closed four on cells 9 to 12, closed by the Star on 8
                            board[row][column] = i == 8 ? colour : -colour;
                        } else if (i > 8 && i < 12) {
                            // the Star's open three on cells 9 to 11
                            board[row][column] = colour;
                        }
                    }
                    String expected = (5 + 4 * d[0]) + "," + (5 + 4 * d[1]);
                    assertEquals("colour " + colour + " four of " + owner + " along " + Arrays.toString(d),
                            expected, cell(starMove(board, colour)));
                }
            }
        }
    }

    /**
     * WHITE can play (7,7): a four on row 7, closed by BLACK at (7,3), and an open three on column
     * 7, a forced win. The Strong would block BLACK's open three on row 2 instead.
     */
    @Test
    public void searchPlaysIntoForcedWinDefendsOrFallsBackToTheStrong() {
        int[][] board = board(15,
                "...............",
                "...............",
                ".........XXX...",
                "...............",
                "...............",
                "...............",
                "...............",
                "...XOOO........",
                ".......O.......",
                ".......O.......",
                "...............",
                "...............",
                "..X............");
        assertNotEquals("7,7", cell(new EduStrongStrategy().getMove(new SimpleBoard(board), WHITE)));
        assertEquals("7,7", cell(starMove(board, WHITE)));
        // The same forced win is BLACK's: BLACK to move defends on the four's row or the three's column.
        board = board(15,
                "O..............",
                "...............",
                "...............",
                "...............",
                "...............",
                "...............",
                "...............",
                "...OXXX........",
                ".......X.......",
                ".......X.......",
                "...............",
                "...............",
                "...............",
                ".............O.");
        String defence = cell(starMove(board, WHITE));
        assertTrue(defence, Arrays.asList("7,7", "7,8", "6,7", "10,7").contains(defence));
        // Two lone stones: no threat on either side, so the Strong's move is played.
        board = new int[15][15];
        board[7][7] = WHITE;
        board[3][11] = BLACK;
        assertEquals(cell(new EduStrongStrategy().getMove(new SimpleBoard(board), WHITE)), cell(starMove(board, WHITE)));
    }

    /**
     * WHITE's closed four on row 3 makes five at (3,5), BLACK's on column 10 at (6,10); both
     * classes answer BLACK there, for getMove(int[][], colour) as for getMove(SimpleBoard, colour).
     */
    @Test
    public void intArrayCallAnswersAsSimpleBoardCall() {
        int[][] board = board(15,
                "...............",
                "..........O....",
                "..........X....",
                "XOOOO.....X....",
                "..........X....",
                "..........X....");
        assertEquals("6,10", cell(starMove(board, BLACK)));
        assertEquals("6,10", cell(new ComputerStrategyOpponentNetsajev().getMove(board, BLACK)));
        assertEquals("6,10", cell(new EduStrongStrategy().getMove(new SimpleBoard(board), BLACK)));
        assertEquals("6,10", cell(new EduStrongStrategy().getMove(board, BLACK)));
    }
}
