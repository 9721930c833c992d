package gomoku;

import static gomoku.Boards.board;
import static gomoku.Boards.cell;
import static gomoku.Boards.starMove;
import static gomoku.ComputerStrategyOpponentNetsajev.BLACK;
import static gomoku.ComputerStrategyOpponentNetsajev.WHITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** One Star instance across several calls, as the game uses it. */
public class StarGameTest {

    /** The game's loop: the Star plays WHITE and moves first, the Strong BLACK, until five. */
    @Test
    public void wholeGameEndsInFiveWithEveryMoveOnAnEmptyCell() {
        ComputerStrategy[] players = {new ComputerStrategyOpponentNetsajev(), new EduStrongStrategy()};
        int[] colours = {WHITE, BLACK};
        assertEquals("Eduard The Star", players[0].getName());
        assertEquals("Eduard The Strong", players[1].getName());
        int[][] board = new int[10][10];
        boolean five = false;
        for (int turn = 0; turn < 100 && !five; turn++) {
            Location move = players[turn % 2].getMove(new SimpleBoard(board), colours[turn % 2]);
            assertEquals("turn " + turn + " at " + cell(move), 0, board[move.getRow()][move.getColumn()]);
            board[move.getRow()][move.getColumn()] = colours[turn % 2];
            five = Game.five(board, move.getRow(), move.getColumn());
        }
        assertTrue(five);
    }

    /**
     * The first call blocks BLACK's closed four on column 2 rather than extend WHITE's open three
     * on row 11. BLACK's new closed four on row 8 is blocked on the second call; had the Star missed
     * it, it would extend its open three.
     */
    @Test
    public void laterCallSeesFourAddedSinceTheFirst() {
        ComputerStrategyOpponentNetsajev star = new ComputerStrategyOpponentNetsajev();
        int[][] board = board(15,
                "..O............",
                "..X............",
                "..X............",
                "..X............",
                "..X............",
                "...............",
                "...............",
                "...............",
                "...............",
                "...............",
                "...............",
                ".....OOO.......");
        assertEquals("5,2", cell(star.getMove(new SimpleBoard(board), WHITE)));
        board[5][2] = WHITE;
        board[8][8] = WHITE;
        for (int column = 9; column < 13; column++) {
            board[8][column] = BLACK;
        }
        assertEquals("8,13", cell(star.getMove(new SimpleBoard(board), WHITE)));
    }

    /**
     * The Star's open four has two ends that both make five; with equal ranks their scores decide.
     * A later call rescores the cells near the new stones, so it picks what a new instance picks.
     */
    @Test
    public void laterCallRescoresCellsNearNewStones() {
        ComputerStrategyOpponentNetsajev star = new ComputerStrategyOpponentNetsajev();
        int[][] board = new int[15][15];
        board[0][0] = BLACK;
        board[14][14] = BLACK;
        for (int column = 5; column < 8; column++) {
            board[7][column] = WHITE;
        }
        Location first = star.getMove(new SimpleBoard(board), WHITE);
        board[first.getRow()][first.getColumn()] = WHITE;
        board[0][14] = BLACK;
        assertEquals(cell(starMove(board, WHITE)), cell(star.getMove(new SimpleBoard(board), WHITE)));
    }
}
