package gomoku;

import static gomoku.Boards.board;
import static gomoku.Boards.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** The Strong on its own, on 15x15 boards. */
public class EduStrongStrategyTest {

    private static final int WHITE = EduStrongStrategy.WHITE;
    private static final int BLACK = EduStrongStrategy.BLACK;

    private static String move(int[][] board, int colour) {
        return cell(new EduStrongStrategy().getMove(new SimpleBoard(board), colour));
    }

    /** BLACK's closed four on column 2 and WHITE's on row 8: BLACK makes five at (5,2). */
    @Test
    public void completesOwnFiveBeforeBlockingTheEnemyFour() {
        int[][] board = board(15,
                "..O............",
                "..X............",
                "..X............",
                "..X............",
                "..X............",
                "...............",
                "...............",
                "...............",
                "......XOOOO....");
        assertEquals("5,2", move(board, BLACK));
    }

    /**
     * WHITE's closed four on the down-right diagonal from (1,3), closed by BLACK at (0,2), is
     * blocked at (5,7), ahead of BLACK's own open three on row 10.
     */
    @Test
    public void blocksEnemyFour() {
        int[][] board = board(15,
                "..X............",
                "...O...........",
                "....O..........",
                ".....O.........",
                "......O........",
                "...............",
                "...............",
                "...............",
                "...............",
                "...............",
                ".....XXX.......");
        assertEquals("5,7", move(board, BLACK));
    }

    /**
     * BLACK's open three on row 3 can become an open four at (3,4) or (3,8); its split three on
     * column 10, closed by WHITE at (5,10), only a closed four at (8,10) or (10,10). The open three
     * is preferred.
     */
    @Test
    public void prefersOpenThreeToClosedThree() {
        int[][] board = board(15,
                "...............",
                "...............",
                "...............",
                ".....XXX.......",
                "...............",
                "..........O....",
                "..........X....",
                "..........X....",
                "...............",
                "..........X....",
                "...............",
                "...............",
                "...............",
                "O..............");
        String move = move(board, BLACK);
        assertTrue(move, Arrays.asList("3,4", "3,8").contains(move));
    }

    /**
     * BLACK's open threes on row 3 and on column 4 both extend at (3,4), which makes two open
     * fours; every extension cell is flagged FantasticFour, so the open-three counter decides.
     */
    @Test
    public void amongFlaggedCellsTheCountersDecide() {
        int[][] board = board(15,
                "...............",
                "...............",
                "...............",
                ".....XXX.......",
                "....X..........",
                "....X..........",
                "....X..........");
        assertEquals("3,4", move(board, BLACK));
    }

    /** Empty board: the best window score is at (8,7), since each window's centre bonus comes from its start cell. */
    @Test
    public void emptyBoardTakesTheBestWindowScore() {
        assertEquals("8,7", move(new int[15][15], WHITE));
    }
}
