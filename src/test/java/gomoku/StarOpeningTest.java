package gomoku;

import static gomoku.Boards.board;
import static gomoku.Boards.cell;
import static gomoku.Boards.starMove;
import static gomoku.ComputerStrategyOpponentNetsajev.BLACK;
import static gomoku.ComputerStrategyOpponentNetsajev.WHITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** The opening book and the fixed opening replies, on a fresh instance each. */
public class StarOpeningTest {

    /** "-0FF!": a white stone at row 5, column 5 of 10x10; the book answers 504, row 4, column 5. */
    @Test
    public void listedPositionGetsTheBookMove() {
        int[][] board = new int[10][10];
        board[5][5] = WHITE;
        assertEquals("4,5", cell(starMove(board, BLACK)));
    }

    /** The book's move for this position, 607, is row 7, column 6, where a white stone stands. */
    @Test
    public void bookEntryWhoseCellIsTakenIsPassedOver() {
        int[][] board = board(10,
                "..........",
                "..........",
                "..........",
                ".....X.O..",
                "...XOOX...",
                "...OXX.O..",
                "..O.XX....",
                ".O.O..O...",
                "X.........");
        assertEquals("-1DF0DH1ED0EE0EF1EG0FD1FE1FF0FH0GC1GE1GF0HB0HD0HG1IA!",
                ComputerStrategyOpponentNetsajev.boardStatus(board));
        Location move = starMove(board, BLACK);
        assertEquals(0, board[move.getRow()][move.getColumn()]);
    }

    /** Off the book on 10x10: a lone stone at row 2, column 7 is answered diagonally towards the centre. */
    @Test
    public void loneStoneGetsDiagonalNeighbourTowardsCentre() {
        int[][] board = new int[10][10];
        board[2][7] = BLACK;
        assertEquals("3,6", cell(starMove(board, WHITE)));
        // 15x15 has no book: a stone at row 10, column 3 is answered at row 9, column 4.
        board = new int[15][15];
        board[10][3] = BLACK;
        assertEquals("9,4", cell(starMove(board, WHITE)));
    }

    /** The four best window scores on an empty 15x15 board are at these cells. */
    @Test
    public void emptyBoardGetsOneOfTheFourBestScoredCells() {
        String move = cell(starMove(new int[15][15], WHITE));
        assertTrue(move, Arrays.asList("8,7", "9,7", "8,8", "7,7").contains(move));
    }

    /** Stones at (6,6), (6,7) and (7,7) around the centre are answered below the last, at (8,7). */
    @Test
    public void threeStonesInTheNamedPatternGetTheFixedReply() {
        int[][] board = new int[15][15];
        board[6][6] = WHITE;
        board[6][7] = BLACK;
        board[7][7] = WHITE;
        assertEquals("8,7", cell(starMove(board, BLACK)));
    }

    /**
     * Nine stones: WHITE's open three on row 7, columns 9 to 11, against BLACK's closed two in the
     * corner. Of the three's ends, (7,12) lies farther from the centre than (7,8).
     */
    @Test
    public void nineStonesBlockTheOpenThreeAtTheFartherEnd() {
        int[][] board = board(15,
                "XX............X",
                "...............",
                "...............",
                "...............",
                "...............",
                "...............",
                "...............",
                ".........OOO...",
                "...............",
                "...............",
                "...............",
                "...............",
                "...............",
                "O..............",
                "O.............X");
        assertEquals("7,12", cell(starMove(board, BLACK)));
    }

    /** The key: size sign, each stone row-major as colour digit, row and column letters, then '!'. */
    @Test
    public void boardStatusBuildsTheBookKey() {
        int[][] board = new int[10][10];
        board[5][5] = WHITE;
        board[2][0] = BLACK;
        assertEquals("-1CA0FF!", ComputerStrategyOpponentNetsajev.boardStatus(board));
        board = new int[20][20];
        board[10][10] = WHITE;
        assertEquals("+0KK!", ComputerStrategyOpponentNetsajev.boardStatus(board));
        board = new int[15][15];
        board[0][14] = BLACK;
        assertEquals("1AO!", ComputerStrategyOpponentNetsajev.boardStatus(board));
    }
}
