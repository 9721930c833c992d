/*
 * Chooses gomoku moves for one side using a grid of Cell objects that mirrors the board, plus
 * five-cell windows (Tuple) that are shared by the cells they cover. The first getMove call builds
 * every cell and window and scores them. Later calls replay only the stones that differ from the
 * grid and rescore the cells near them. Each call then ranks threats on every empty cell and tries
 * a static opening book and a few fixed early-game rules. Otherwise it runs a recursive
 * threat-space search for both sides, which places and undoes trial stones on the shared grid. A
 * timer flag cuts the search short after a fixed budget, and static fields carry book state and a
 * win-or-loss flag across instances.
 */
package gomoku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance keeps state between calls: the grid built on its first getMove is reused and
 * patched on every later call, so each new board is compared against the grid left by the previous
 * call.
 */
public class ComputerStrategyOpponentNetsajev implements ComputerStrategy {

    /**
     * True until the first getMove call has built cells, moveList and every window; later calls
     * update that grid instead of rebuilding it.
     */
    private boolean virgin = true;
    /**
     * Grid indexed as row * 100 + column and sized SIZE * 100 * SIZE, so every such index fits;
     * for SIZE 10, row 3 column 7 is at 307. Only indexes with column below SIZE are filled, and
     * the scheme needs columns below 100.
     */
    private Cell[] cells;
    /**
     * Empty cells of the current board, rebuilt on every call and sorted with cellComparator
     * before the move rules read it in order.
     */
    ArrayList<Cell> moveList;
    /**
     * Reversed so that sorting puts the strongest cells first.
     */
    Comparator<Cell> cellComparator = new CellComparator().reversed();
    Comparator<Tuple> threatComparator = new ThreatComparator().reversed();
    /**
     * Side recorded on the first call only. The window grading in evaluation and the choice of
     * threat set inside ThreatSpaceSearch read this field, while getMove's own iAM parameter
     * shadows it there.
     */
    private int iAM;
    /**
     * Board width, read from the board on every call; all index arithmetic uses it for both rows
     * and columns.
     */
    private int SIZE;
    final static int TIME = 1000 - 25; //search time limit in milliseconds
    final static int WHITE = -1;
    final static int BLACK = 1;
    final static int EMPTY = 0; // an empty tile
    /**
     * Direction tag stored in each Tuple by the grading pass that built it.
     */
    final static int DIR_NS = 0;
    final static int DIR_WE = 1;
    final static int DIR_NWSE = 2;
    final static int DIR_NESW = 3;
    /**
     * Reply levels for the defender in ThreatSpaceSearch, in rising strength. SEQUENCE follows a
     * reply that made an open three, COMBINATION a reply that made one closed four, and
     * BOTH_IN_ONE an open four or a second four. The same values also serve as search modes that
     * switch off one of its three recursion branches.
     */
    final static int SEQUENCE = 1;
    final static int COMBINATION = 2;
    final static int BOTH_IN_ONE = 3;
    /**
     * Window ranks set by rateTuple and countThreats from the stone count and openness. A rank is
     * open when the window can slide one cell into empty space, so OPEN_THREE is above
     * CLOSED_THREE, and a test such as rank > OPEN_THREE means a four or five.
     */
    final static int OPEN_ONE = 1;
    final static int CLOSED_TWO = 2;
    final static int OPEN_TWO = 3;
    final static int CLOSED_THREE = 4;
    final static int OPEN_THREE = 5;
    final static int CLOSED_FOUR = 6;
    final static int OPEN_FOUR = 7;
    final static int FIVE = 8;
    private static int memo = 0;     //the book is consulted while this is below 1

    /**
     * Shared by all instances. It is set false when getMove meets an opponent four that one block
     * does not cover, and set true on an own four or when fewer than three empty cells remain. A
     * false value turns the opening book off for several later games through memo.
     */
    private static boolean winner = true;

    /**
     * Windows ranked by countThreats in this call, split by which side's stones they hold and
     * refilled each call. Tuple keeps Object's equals, so a window seen from all five of its cells
     * is stored once, by identity.
     */
    HashSet<Tuple> enemyThreats = new HashSet<>(500);
    HashSet<Tuple> playerThreats = new HashSet<>(500);
    /**
     * Highest ranks seen across all empty cells in this call; getMove resets both to 0 first.
     */
    int maxPlayerRank, maxEnemyRank;
    /**
     * Results shared with ThreatSpaceSearch. winLevel is the depth of the last win found, with 777
     * meaning none yet in this call, and winCell is the entry cell recorded with it.
     */
    boolean winFound = false;
    int winLevel = 777;
    /**
     * entryCell is the first stone of the line being proven. A caller must read it right after a
     * search returns true, before the next search resets or overwrites it.
     */
    Cell entryCell = null, winCell;
    /**
     * Smallest window count along the best winning chain found so far. A search prunes any chain
     * whose weakest window does not exceed it.
     */
    int usedThreats = 0;

    private long count = 0; // number of threat space searches

    /**
     * Static counters shared by all instances. timerTick counts timer() calls and timerRuns counts
     * timers that have fired, so only the timer that matches the latest call raises STOP.
     * moveCount holds the current number of empty cells.
     */
    static int moveCount, timerTick, timerRuns;
    /**
     * Volatile because the timer thread writes it while the search thread polls it. Once it is
     * true, searches return false and the later phases of getMove are skipped.
     */
    private volatile boolean STOP = false;
    boolean recursive = false;

    //opening book
    public static final HashMap<String, Integer> BOOK;
    static {
        // Resets the shared counters when the class loads and fills the opening book. Each key is
        // a boardStatus string for one exact position, and each value places the reply so that
        // value % 100 is the row and value / 100 the column, as getMove reads it.
        winner = true;
        moveCount = 0;
        timerTick = 0;
        timerRuns = 0;
        //size 10
        BOOK = new HashMap<>(9000);
        // Keys starting with '-' can only match 10-by-10 boards and keys starting with '+' only
        // 20-by-20 boards, because boardStatus opens with that sign. Stones appear in
        // row-then-column order, so each position has exactly one key.
        BOOK.put("-!", 505);
        BOOK.put("-0FF!", 504);
        BOOK.put("-0EE!", 405);
        BOOK.put("-0EE1FE0FF!", 504);
        BOOK.put("-0EE1EF1FE0FF0GG!", 303);
        BOOK.put("-1DD0EE1EF1FE0FF0GD0GG0HH1II!", 506);
        BOOK.put("-1DD0EE1EF1FE0FF0GD1GF0GG0HG0HH1II!", 605);
        BOOK.put("-1DD0EE1EF1FE0FF1FG0GD1GF0GG0HE0HG0HH1II!", 507);
        BOOK.put("-1DD0EE1EF0FC1FE0FF1FG0GD1GF0GG0HE1HF0HG0HH1II!", 104);
        BOOK.put("-1DD1EB0EE1EF0FC1FE0FF1FG0GD1GF0GG0GH0HE1HF0HG0HH0IF1II1JG!", 805);
        BOOK.put("-1DD1EB0EE1EF0FC1FE0FF1FG0FH1FI0GD1GF0GG0GH0HE1HF0HG0HH0IF1II1JG!", 704);
        BOOK.put("-1DD0DI1EB0EE1EF1EH0FC1FE0FF1FG0FH1FI0GD1GF0GG0GH0HE1HF0HG0HH0IF1IH1II1JG0JH!", 203);
        BOOK.put("-1DC1DD0DI1EB0ED0EE1EF1EH0FC1FE0FF1FG0FH1FI0GD1GF0GG0GH0HE1HF0HG0HH0IF1IH1II1JG0JH!", 403);
        BOOK.put("-1DE0EE!", 504);
        BOOK.put("-1DE0EE0EF!", 304);
        BOOK.put("-1DE1ED0EE0EF!", 502);
        BOOK.put("-0CF1DE1ED0EE0EF!", 503);
        BOOK.put("-0CF1DE1DF1ED0EE0EF!", 603);
        BOOK.put("-0CF1DE1DF0DG1ED0EE0EF!", 704);
        BOOK.put("-0CF1DE1DF0DG1ED0EE0EF1EH!", 405);
        BOOK.put("-0CF0DD1DE1DF1ED0EE0EF!", 505);
        BOOK.put("-0CF0DD1DE1DF1ED0EE0EF1FF!", 402);
        BOOK.put("-0FE!", 505);
        BOOK.put("-0FE1FF!", 404);
        BOOK.put("-0EE0FE1FF!", 403);
        BOOK.put("-1DE0EE0FE1FF!", 406);
        BOOK.put("-1DE0EE0FE1FF0GE!", 304);
        BOOK.put("-1DE1ED0EE0FE1FF0GE!", 205);
        BOOK.put("-1DE1ED0EE0FC0FD0FE1FF1GD0GE0HE1IE!", 507);
        BOOK.put("-1DE1ED0EE0FC0FE1FF0GE!", 206);
        BOOK.put("-1DE1ED0EE0FC0FE1FF1GC0GE!", 507);
        BOOK.put("-0EF!", 404);
        BOOK.put("-0EE1FF!", 504);
        BOOK.put("-1EF0FE!", 505);
        BOOK.put("-0EE0EF1FF!", 304);
        BOOK.put("-1EF0FE0FF!", 605);
        BOOK.put("-1EF0FE0FF1FG!", 403);
        BOOK.put("-0DE1EF0FE0FF1FG!", 404);
        BOOK.put("-0DE1EE1EF0FE0FF1FG!", 604);
        BOOK.put("-0DE1EE1EF0EG0FE0FF1FG!", 406);
        BOOK.put("-0DE1EE1EF0EG0FE0FF1FG1GE!", 304);
        BOOK.put("-0DE0ED1EE1EF0EG0FE0FF1FG1GE!", 205);
        BOOK.put("-0FF1GF!", 407);
        BOOK.put("-0FF1GF0HE!", 404);
        BOOK.put("-1EE0FE0FF!", 605);
        BOOK.put("-1EF0FE0FF!", 406);
        BOOK.put("-1EE0EF0FF!", 506);
        BOOK.put("-1EE0FF1GF0HE!", 205);
        BOOK.put("-0ED1EE0FF1GF0HE!", 604);
        BOOK.put("-0DF1EE0EF0FF1GF!", 605);
        BOOK.put("-1EE0FD0FE0FF1FG!", 506);
        BOOK.put("-1EF1FD0FE0FF0FG!", 406);
        BOOK.put("-1EE0FC0FF1GD1GF0HE!", 406);
        BOOK.put("-0CF0DF1EE0EF0FF1FG1GF!", 501);
        BOOK.put("-1EE0FC1FE0FF1GD0GE1GF0HE!", 307);
        BOOK.put("-1EE1EG0FC1FE0FF1GD0GE1GF0HD0HE!", 207);
        BOOK.put("-1BF0CF0DF1DG1EE0EF0EG0EH0FF1FG1GF!", 402);
        BOOK.put("-1BF0CF0DF1EE0EF0EH0FF1FG1GF!", 603);
        BOOK.put("-1BF1CE0CF0DF1DG1EE0EF0EG0EH0EI1EJ0FF1FG0GE1GF!", 703);
        BOOK.put("-1BF1CE0CF0DF1DG1DH0EC1EE0EF0EG0EH0EI1EJ0FF1FG0GE1GF0HD1IC!", 305);
        BOOK.put("-1BF1CE0CF0DE0DF1DG1DH0EC1EE0EF0EG0EH0EI1EJ1FD0FF1FG0GE1GF0HD1IC!", 205);
        BOOK.put("-1BF1CE0CF0DE0DF1DG1DH0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FF1FG0GE1GF0GI0HD1IC!", 407);
        BOOK.put("-1BF1CE0CF0DE0DF1DG1DH0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FF1FG0FH0GE1GF0GI0HD1HE1IC!", 907);
        BOOK.put("-1BF1CE0CF0DE0DF1DG1DH0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FF1FG0FH0FI0GE1GF0GI0HD1HE1HJ1IC!", 807);
        BOOK.put("-1BF1CE0CF0CI0DE0DF1DG1DH0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FF1FG0FH0FI0GE1GF0GI0HD1HE1HI1HJ1IC!", 803);
        BOOK.put("-1BF1CE0CF0CI0DE0DF1DG1DH1DI0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FF1FG0FH0FI0GE1GF0GI0HD1HE0HF1HI1HJ1IC!", 606);
        BOOK.put("-1BF1CE0CF0CI0DE0DF1DG1DH1DI0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FF1FG0FH0FI0GE1GF1GG0GI0HD1HE0HF1HI1HJ1IC0JC!", 601);
        BOOK.put("-1BF1BG1CE0CF0CH0CI0DE0DF1DG1DH1DI0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FF1FG0FH0FI0GE1GF1GG0GI0HD1HE0HF1HI1HJ1IC0JC!", 607);
        BOOK.put("-1BF1BG1CE0CF0CH0CI0CJ0DE0DF1DG1DH1DI0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FF1FG0FH0FI0GE1GF1GG0GI0HD1HE0HF1HG1HI1HJ1IC0JC!", 602);
        BOOK.put("-1BF1BG1CE0CF1CG0CH0CI0CJ0DE0DF1DG1DH1DI0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FF1FG0FH0FI0GE1GF1GG0GI0HD1HE0HF1HG1HI1HJ1IC0JC0JG!", 302);
        BOOK.put("-1BF1BG1CD1CE0CF1CG0CH0CI0CJ0DE0DF1DG1DH1DI0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FE0FF1FG0FH0FI0GE1GF1GG0GI0HD1HE0HF1HG1HI1HJ1IC0JC0JG!", 401);
        BOOK.put("-0BD1BE1BF1BG1CD1CE0CF1CG0CH0CI0CJ0DE0DF1DG1DH1DI0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FE0FF1FG0FH0FI0GE1GF1GG0GI0HD1HE0HF1HG1HI1HJ1IC0JC0JG!", 104);
        BOOK.put("-0BD1BE1BF1BG1CD1CE0CF1CG0CH0CI0CJ0DE0DF1DG1DH1DI1EB0EC1EE0EF0EG0EH0EI1EJ1FC1FD0FE0FF1FG0FH0FI0GD0GE1GF1GG0GI0HD1HE0HF1HG1HI1HJ1IC0JC0JG!", 203);
        BOOK.put("-1EE1FB0FC0FD0FE0FF1FG1GF0HE!", 306);
        BOOK.put("-1EE1FB0FC0FD0FE0FF1FG1GD0GE1GF0HE!", 204);
        BOOK.put("-1FE0FF!", 304);
        BOOK.put("-0EF1FE0FF1GF!", 304);
        BOOK.put("-0ED1EE0EF1FE0FF1GF!", 406);
        BOOK.put("-0ED1EE0EF1EG1FE0FF0GE1GF!", 403);
        BOOK.put("-1CF0DE0ED1EE0EF1EG1FE0FF0GE1GF!", 302);
        BOOK.put("-0CD1CF0DE0ED1EE0EF1EG1FE0FF1FG0GE1GF!", 303);
        BOOK.put("-0CD1CF0DD0DE0ED1EE0EF1EG1FD1FE0FF1FG0GE1GF!", 401);
        BOOK.put("-0BE0CD1CF1CG0DD0DE0ED1EE0EF1EG1FD1FE0FF1FG0GE1GF!", 201);
        BOOK.put("-1AB0BC0BE0CD1CF1CG0DD0DE0ED1EE0EF1EG1FD1FE0FF1FG0GE1GF!", 301);
        BOOK.put("-1EE0FF!", 304);
        BOOK.put("-0ED1EF1FE0FF!", 306);
        BOOK.put("-0ED1EF1FD1FE0FF0GD!", 205);
        BOOK.put("-1DG0ED1EF0FC1FD1FE0FF0GD!", 204);
        BOOK.put("-0BI1CH1DE1DG0EC0ED1EF0FC1FD1FE0FF0GD!", 104);
        BOOK.put("-0BI1CH1DE1DG0EB0EC0ED1EF0FC1FD1FE0FF0GD1HE!", 404);
        BOOK.put("-0BI1CH1DE1DG1EA0EB0EC0ED0EE1EF0FC1FD1FE0FF0GD1HE!", 202);
        BOOK.put("-0ED1EE1FE0FF!", 403);
        BOOK.put("-1CF0DE0ED1EE1FE0FF!", 406);
        BOOK.put("-1CF0DE0ED1EE1EG1FE0FF0GE!", 305);
        BOOK.put("-1CF1DB0DE0ED1EE1EG0FD1FE0FF0GE!", 504);
        BOOK.put("-1CD1CF1DB0DE0ED1EE0EF1EG0FD1FE0FF0GE!", 507);
        BOOK.put("-1DE0ED1EF0FC1FD1FE0FF0GD!", 406);
        BOOK.put("-1DE0ED1EF0FC1FD1FE0FF1FG0GD0GE!", 706);
        BOOK.put("-0BC1CD1DE0ED1EF0FC1FD1FE0FF1FG0GD0GE1GF0GH!", 307);
        BOOK.put("-0BC1CD1DE0ED1EF1EG0FC1FD1FE0FF1FG0GD0GE1GF0GH0HD!", 407);
        BOOK.put("-0BC1CD1DE1EB0ED1EF1EG0FC1FD1FE0FF1FG0GD0GE1GF0GH0HD0HE!", 607);
        BOOK.put("-1DE0ED1EF0FC1FD1FE0FF1FG0GD0GE1GF0GH!", 407);
        BOOK.put("-1DE0ED1EF0FC1FD1FE0FF1FG0GD0GE1GF0GH0HE1IF!", 106);
        BOOK.put("-0BC1CD1DE0ED1EF0FC1FD1FE0FF1FG0GB1GC0GD0GE1GF0GH0HE1IF!", 104);
        BOOK.put("-0BC1CD1DA1DE0EB0ED1EF0FC1FD1FE0FF1FG0GB1GC0GD0GE1GF0GH0HE1IF!", 107);
        BOOK.put("-0BC1CD1DA1DE0EB0ED1EF1FB0FC1FD1FE0FF1FG0GB1GC0GD0GE1GF0GH0HB0HE1IF!", 307);
        BOOK.put("-0ED1EF1FE0FF!", 306);
        BOOK.put("-0ED1EF1FE0FF0GD1HD!", 303);
        BOOK.put("-0DD0ED1EF1FD1FE0FF0GD1HD!", 404);
        BOOK.put("-0DD0ED0EE1EF1FD1FE0FF0GD1GG1HD!", 205);
        BOOK.put("-1CC0DD0ED0EE1EF0FC1FD1FE0FF0GD1GG1HD!", 104);
        BOOK.put("-1CC0DD0EB0ED0EE1EF0FC1FD1FE0FF0GD1GG1HD1HE!", 204);
        BOOK.put("-1CC0DD1EA0EB0EC0ED0EE1EF0FC1FD1FE0FF0GD1GG1HD1HE!", 106);
        BOOK.put("-1CC0DD1DE1EA0EB0EC0ED0EE1EF0FC1FD1FE0FF0GB0GD1GG1HD1HE!", 105);
        BOOK.put("-1EF0FF!", 403);
        BOOK.put("-0DE1EF0FF!", 406);
        BOOK.put("-0DE1EF0FF1GE!", 304);
        BOOK.put("-0DE1EF0EG0FF1GE!", 605);
        BOOK.put("-0DE1EF0EG0FF1FG1GE!", 405);
        BOOK.put("-0DE1EF0EG0FE0FF1FG1GE!", 303);
        BOOK.put("-1DD0DE1EF0EG0FE0FF1FG1GE!", 507);
        BOOK.put("-0DE0ED1EF1FC0FF1GE!", 402);
        BOOK.put("-0CE0DE0ED1EE1EF1FC0FF1GE!", 502);
        BOOK.put("-1BG0CE0CF0DE0ED1EE1EF1FC0FF1GE!", 302);
        BOOK.put("-1BG0CD0CE0CF1CG0DE0ED1EE1EF1FC0FF1GE!", 303);
        BOOK.put("-1BG0CD0CE0CF1CG0DD0DE0ED1EE1EF1FC1FD0FF1GE!", 503);
        BOOK.put("-1BG0CD0CE0CF1CG0DD0DE0DF1DG0ED1EE1EF1FC1FD0FF1GE!", 203);
        BOOK.put("-1EF1FD0FE0FF0FG0FH1FI1GE0HF!", 606);
        BOOK.put("-1EF1FD0FE0FF0FG0FH1FI1GE0GF1GG0HF!", 704);
        BOOK.put("-0ED1EF1EH1FD0FE0FF0FG0FH1FI1GE0GF1GG0HF0IF1JF!", 607);
        BOOK.put("-1CB0CF0DC0ED1EF1EH1FD0FE0FF0FG0FH1FI1GE0GF1GG0HF1HG0IF1JF!", 403);
        BOOK.put("-1CB0CF0DC1DE0ED1EF0EG1EH1FD0FE0FF0FG0FH1FI1GE0GF1GG0HF1HG0IF1JF!", 402);
        BOOK.put("-1CB1CE0CF0DC1DE0ED1EF0EG1EH1FD0FE0FF0FG0FH1FI1GE0GF1GG0HF1HG0ID0IF1JF!", 204);
        BOOK.put("-1CB1CE0CF0DC1DE0ED1EF0EG1EH1FD0FE0FF0FG0FH1FI1GE0GF1GG0GI1HE0HF1HG0IB1IC0ID0IE0IF1IG1JF!", 204);
        BOOK.put("-1CB1CE0CF0DC1DE1EC0ED1EF0EG1EH1FD0FE0FF0FG0FH1FI1GE0GF1GG0HE0HF1HG0ID0IF1JF!", 209);
        BOOK.put("-1CB1CE0CF0DC1DE1EC0ED1EF0EG1EH1FD0FE0FF0FG0FH1FI1GE0GF1GG0HE0HF1HG0ID0IE0IF1JC1JF!", 208);
        BOOK.put("-1CB1CE0CF0DC1DE1EC0ED1EF0EG1EH1FD0FE0FF0FG0FH1FI1GE0GF1GG0HE0HF1HG1IC0ID0IE0IF0IH1JC1JF!", 608);
        BOOK.put("-0CA1CB1CE0CF0DC1DE1EC0ED1EF0EG1EH0FC1FD0FE0FF0FG0FH1FI1GD1GE0GF1GG0HE0HF1HG1IC0ID0IE0IF1IG0IH1JC1JF!", 806);
        BOOK.put("-0CA1CB1CE0CF0DC1DE1EC0ED1EF0EG1EH1FD0FE0FF0FG0FH1FI1GE0GF1GG0HE0HF1HG1IC0ID0IE0IF1IG0IH1JC1JF!", 806);
        BOOK.put("-0CA1CB1CE0CF0DC1DE1EC0ED1EF0EG1EH0FC1FD0FE0FF0FG0FH1FI1GE0GF1GG1GI0HE0HF1HG1IC0ID0IE0IF1IG0IH1JC1JF!", 306);
        BOOK.put("-0CA1CB1CE0CF0DC1DE1EC0ED1EF0EG1EH0FC1FD0FE0FF0FG0FH1FI1GD1GE0GF1GG1GI0HE0HF1HG0HH1IC0ID0IE0IF1IG0IH1JC1JF!", 409);
        BOOK.put("-0CA1CB1CE0CF0DC1DE1EC0ED1EF0EG1EH0FC1FD0FE0FF0FG0FH1FI1GD1GE0GF1GG1GI0HE0HF1HG0HH1IC0ID0IE0IF1IG0IH1JC0JD1JE1JF!", 709);
        BOOK.put("-0CA1CB1CE0CF0DC1DE1EC0ED1EF0EG1EH0FC1FD0FE0FF0FG0FH1FI1GD1GE0GF1GG1GI0HE0HF1HG0HH1IC0ID0IE0IF1IG0IH1JC0JD1JE1JF1JH0JI!", 206);
        BOOK.put("-1EF0FE0FF0FG1GE!", 305);
        BOOK.put("-0EE1EF1FE0FF0GG!", 303);
        BOOK.put("-1ED0FF!", 406);
        BOOK.put("-1FD0FF!", 605);
        BOOK.put("-1FD0FF0FG1FH!", 504);
        BOOK.put("-0EE1EF0FF!", 405);
        BOOK.put("-0DD0EE1EF1FE0FF!", 606);
        BOOK.put("-0DD0EE1EF1FE0FF0GD1GG!", 403);
        BOOK.put("-0CD0DD1DE0EE1EF1FE0FF0GD1GG!", 304);
        BOOK.put("-1BB0CC0CD0CF0DD1DE1ED0EE1EF1FE0FF0GD1GG!", 402);
        BOOK.put("-1BB0CC0CD1CE0CF0DC0DD1DE1ED0EE1EF1FE0FF0GD1GG!", 205);
        BOOK.put("-1BB0CC0CD1CE0CF0DC0DD1DE1ED0EE1EF1FC1FE0FF0GB0GD1GG!", 406);
        BOOK.put("-1BB0CC0CD1CE0CF0DC0DD1DE0EB1ED0EE1EF1FC1FE0FF0GB0GD1GE1GG!", 401);
        BOOK.put("-1BB1BE0CC0CD1CE0CF0DC0DD1DE0EB1ED0EE1EF0FB1FC1FE0FF0GB0GD1GE1GG!", 107);
        BOOK.put("-1BB0BD1BE1CB0CC0CD1CE0CF0DB0DC0DD1DE0EB1ED0EE1EF0FB1FC1FE0FF0GB0GD1GE1GG1HB!", 605);
        BOOK.put("-1AE1BB0BD1BE1CB0CC0CD1CE0CF0DB0DC0DD1DE0EA0EB1ED0EE1EF0FB1FC1FE0FF1FG0GB0GD1GE1GG0GH1HB!", 607);
        BOOK.put("-1AE1BB0BD1BE1CB0CC0CD1CE0CF0DB0DC0DD1DE0EA0EB1ED0EE1EF0EG0FB1FC1FE0FF1FG0GB0GD1GE1GG0GH1HB1HG!", 408);
        BOOK.put("-1AE1BB0BD1BE1CB0CC0CD1CE0CF0DB0DC0DD1DE0EA0EB1ED0EE1EF0EG0FB1FC1FE0FF1FG0GB0GD1GE0GF1GG0GH1HB1HG1IE!", 507);
        BOOK.put("-1AE1BB0BD1BE1CB0CC0CD1CE0CF0DB0DC0DD1DE0EA0EB1ED0EE1EF0EG0FB1FC1FE0FF1FG0FH0GB0GD1GE0GF1GG0GH1HB1HF1HG1IE!", 608);
        BOOK.put("-1EF1FD0FE0FF0FG0FH1FI1GE0IG!", 204);
        BOOK.put("-0DB1EC1EF1FD0FE0FF0FG0FH1FI1GE0IG!", 304);
        BOOK.put("-0DB1EC1ED0EE1EF1FD0FE0FF0FG0FH1FI1GE0IG!", 303);
        BOOK.put("-0DB1DD1EC1ED0EE1EF1FD0FE0FF0FG0FH1FI0GD1GE0IG!", 402);
        BOOK.put("-1EF0FE0FF0FH1GE!", 605);
        BOOK.put("-1EF0FE0FF1FG0FH1GE0GH!", 707);
        BOOK.put("-1EF0FD0FE0FF1FG0FH1GE0GH1HH!", 205);
        BOOK.put("-1EF0EH1FC0FD0FE0FF1FG0FH1GE0GH1HH!", 206);
        BOOK.put("-1CH0DH1EF0EH1FC0FD0FE0FF1FG0FH1GC0GD1GE0GH1HH!", 204);
        BOOK.put("-0ED1FE0FF!", 504);
        BOOK.put("-0EF0FE1FF!", 404);
        BOOK.put("-1EE0EF0FE1FF0GD!", 603);
        BOOK.put("-1DG1EE0EF0FE1FF0GD0HC!", 108);
        BOOK.put("-1DG1EE0EF0FE1FF0GD0GG0HC1IB!", 406);
        BOOK.put("-1DG1EE0EF0FE1FF0GD1GE0GG0HC0HD1IB!", 305);
        BOOK.put("-1DG1EE0EF1FD0FE1FF0GD1GE0GG0HC0HD0HF1IB!", 407);
        BOOK.put("-1DG1EE0EF1FD0FE1FF0FH0GD1GE0GG0HC0HD1HE0HF1IB!", 804);
        BOOK.put("-1DG1EE0EF1EI1FD0FE1FF0FH0GC0GD1GE0GG0HC0HD1HE0HF1IB0IE1JD!", 105);
        BOOK.put("-1DG1EE0EF1EI1FB0FC1FD0FE1FF0FH0GC0GD1GE0GG0HC0HD1HE0HF1IB0IE1JD!", 204);
        BOOK.put("-1DG1EC1EE0EF1EI1FB0FC1FD0FE1FF0FH0GC0GD1GE0GG0HC0HD1HE0HF1IB0IE0JC1JD!", 208);
        BOOK.put("-0DB1DG1EC1EE0EF1EI1FB0FC1FD0FE1FF0FH0GC0GD1GE0GG0HC0HD1HE0HF1IB1IC0IE0JC1JD!", 703);
        BOOK.put("-0DB1DG1DH1EC1EE0EF0EG1EI1FB0FC1FD0FE1FF0FH0GC0GD1GE0GG0HC0HD1HE0HF1IB1IC0IE0JC1JD!", 503);
        BOOK.put("-0EE1FE0FF!", 504);
        BOOK.put("-0DG0EF0FE1FF1GD!", 604);
        BOOK.put("-1BI0CH0DG0EF1EG0FE1FF1GD0GE!", 404);

        //size 20
        BOOK.put("+!", 1010);
        // A book reply is used only if its target cell is still empty on the live board; otherwise
        // getMove goes on to its other rules.
        BOOK.put("+1JJ0KK!", 810);
        BOOK.put("+1JL0KK!", 1008);
        BOOK.put("+0KK1LL!", 1012);
        BOOK.put("+0KK1LJ!", 810);
        BOOK.put("+1JK0KK!", 1109);
        BOOK.put("+0KK1KL!", 1211);
        BOOK.put("+0KK1LK!", 1112);
        BOOK.put("+1KJ0KK!", 909);
        BOOK.put("+1II0KK!", 911);
        BOOK.put("+1IJ0KK!", 1109);
        BOOK.put("+1IK0KK!", 1011);
        BOOK.put("+1IL0KK!", 1111);
        BOOK.put("+1IM0KK!", 909);
        BOOK.put("+1JM0KK!", 1111);
        BOOK.put("+0KK1KM!", 910);
        BOOK.put("+0KK1LM!", 911);
        BOOK.put("+0KK1MM!", 911);
        BOOK.put("+0KK1ML!", 911);
        BOOK.put("+0KK1MK!", 1009);
        BOOK.put("+0KK1MJ!", 1111);
        BOOK.put("+0KK1MI!", 909);
        BOOK.put("+0KK1LI!", 909);
        BOOK.put("+1KI0KK!", 1110);
        BOOK.put("+1JI0KK!", 911);
        BOOK.put("+0EE!", 504);
        BOOK.put("+0II!", 908);
        BOOK.put("+0IJ!", 808);
        BOOK.put("+0IK!", 908);
        BOOK.put("+0IL!", 1107);
        BOOK.put("+0IM!", 1207);
        BOOK.put("+0JI!", 909);
        BOOK.put("+0JJ!", 908);
        BOOK.put("+0II1IJ0JJ!", 1010);
        BOOK.put("+1IJ0IK0JJ!", 1107);
        BOOK.put("+1IJ0JJ0JK!", 1109);
        BOOK.put("+1IJ0JJ0KK!", 808);
        BOOK.put("+1IJ0JJ0KJ!", 1010);
        BOOK.put("+1IJ0JJ0KI!", 1008);
        BOOK.put("+1IJ0JI0JJ!", 1009);
        BOOK.put("+0JK!", 1109);
        BOOK.put("+0IJ0JK1JL!", 1110);
        BOOK.put("+0IK0JK1JL!", 1007);
        BOOK.put("+0IL0JK1JL!", 1207);
        BOOK.put("+0JK1JL0KL!", 1211);
        BOOK.put("+0JK1JL0KK!", 1011);
        BOOK.put("+0JK1JL0KJ!", 1108);
        BOOK.put("+0JJ0JK1JL!", 1008);
        BOOK.put("+0JL!", 1209);
        BOOK.put("+0JM!", 1208);
        BOOK.put("+0KI!", 910);
        BOOK.put("+0KJ!", 911);
        BOOK.put("+0KJ0LI1LJ!", 712);
        BOOK.put("+0KI0KJ1LJ!", 710);
        BOOK.put("+0JI0KJ1LJ!", 1011);
        BOOK.put("+0JJ0KJ1LJ!", 1010);
        BOOK.put("+0JK0KJ1LJ!", 811);
        BOOK.put("+0KJ0KK1LJ!", 1110);
        BOOK.put("+0KJ1LJ0LK!", 1112);
        BOOK.put("+0KK!", 910);
        BOOK.put("+0JJ1KJ0KK!", 808);
        BOOK.put("+0JK1KJ0KK0LK1MK!", 1111);
        BOOK.put("+1II0JJ1KJ0KK0LL!", 1009);
        BOOK.put("+1II0JJ1JK1KJ0KK0LI0LL0MM1NN!", 1211);
        BOOK.put("+1II0JJ1JK1KJ0KK0KL0LI0LL1LM0MM1NN!", 1112);
        BOOK.put("+1II0JJ1JK1KJ0KK0KL0LI0LK0LL1LM1ML0MM1NN!", 1013);
        BOOK.put("+1II0JJ1JK1KJ0KK0KL0KN0LI0LK0LL1LM1ML0MM1NK1NN!", 911);
        BOOK.put("+1II0JJ1JK0KI1KJ0KK0KL0KM0KN1KO0LI1LJ0LK0LL1LM0MI1MJ1MK1ML0MM1NI1NK1NL0NM1NN0OJ0OM!", 1008);
        BOOK.put("+1II0JJ1JK1KJ0KK0KL1KM0KN0KO0LI1LJ0LK0LL1LM0MK1ML0MM1NK1NL0NM1NN0OJ1OM!", 1114);
        BOOK.put("+1II0JJ1JK1KJ0KK0KL1KM0KN0KO0LI1LJ0LK0LL1LM0MK1ML0MM1NK1NL0NM1NN0OJ1OL1OM0PL!", 1314);
        BOOK.put("+1II0JJ1JK1KJ0KK0KL1KM0KN0KO0LI1LJ0LK0LL1LM1ML0MM1NK1NL0NM1NN0OJ!", 1214);
        BOOK.put("+1II0JJ1JK1KJ0KK0KL0KN0LI1LJ0LK0LL1LM1ML0MM1NK1NN!", 1210);
        BOOK.put("+1II0JJ1JK1KJ0KK0KL0KM0KN1KO0LI1LJ0LK0LL1LM1ML0MM1NK1NN0OJ!", 1113);
        BOOK.put("+1II0JJ1JK1KJ0KK0KL0KM0KN1KO0LI1LJ0LK0LL1LM1ML0MM1NK1NL0NM1NN0OJ!", 1012);
        BOOK.put("+1II0JJ1JK0KI1KJ0KK0KL0KM0KN1KO0LI1LJ0LK0LL1LM1MK1ML0MM1NK1NL0NM1NN0OJ!", 912);
        BOOK.put("+1II0JJ1JK0KI1KJ0KK0KL0KM0KN1KO0LI1LJ0LK0LL1LM0MI1MJ1MK1ML0MM1NK1NL0NM1NN0OJ!", 813);
        BOOK.put("+1II0IK0JJ1JK0KI1KJ0KK0KL0KM0KN1KO0LI1LJ0LK0LL1LM0MI1MJ1MK1ML0MM1NI1NK1NL0NM1NN0OJ!", 1107);
        BOOK.put("+1HL1II0IK0JJ1JK0KI1KJ0KK0KL0KM0KN1KO0LH0LI1LJ0LK0LL1LM1MG0MI1MJ1MK1ML0MM1NI0NJ1NK1NL0NM1NN0OJ!", 1014);
        BOOK.put("+1HL1II0IK1JF0JJ1JK0JL0KG0KI1KJ0KK0KL0KM0KN1KO0LH0LI1LJ0LK0LL1LM1MG0MI1MJ1MK1ML0MM1NI0NJ1NK1NL0NM1NN0OJ1OK!", 1214);
        BOOK.put("+1HL1II0IK1JF0JJ1JK0JL0KG0KI1KJ0KK0KL0KM0KN1KO0LH0LI1LJ0LK0LL1LM1MG0MI1MJ1MK1ML0MM1NI0NJ1NK1NL0NM1NN0OJ1OK1OM0PN!", 1016);
        BOOK.put("+0JK1KJ0KK!", 1008);
        BOOK.put("+0JL1KJ0KK!", 911);
        BOOK.put("+1KJ0KK0KL!", 1111);
        BOOK.put("+1KJ0KK0LL!", 909);
        BOOK.put("+1KJ0KK0LK!", 1012);
        BOOK.put("+1KJ0KK0LJ!", 1109);
        BOOK.put("+0KL!", 1111);
        BOOK.put("+0KM!", 1211);
        BOOK.put("+0LI!", 911);
        BOOK.put("+0LJ!", 910);
        BOOK.put("+0LK!", 1111);
        BOOK.put("+0LK1LL0MK!", 1013);
        BOOK.put("+0KK0LK1LL0MK1NK!", 912);
        BOOK.put("+0IK1JK0KK0LK1LL1MJ0MK1NK0OL!", 1109);
        BOOK.put("+0IK1JK1JL0KK0KL0LK1LL1MJ0MK1NK0OL!", 910);
        BOOK.put("+0IK0JJ1JK1JL1KJ0KK0KL0LK1LL1MJ0MK1NK0OL!", 811);
        BOOK.put("+0IK0IL0JJ1JK1JL1KJ0KK0KL1LI0LK1LL1MJ0MK1NK0OL!", 710);
        BOOK.put("+0IK0IL0JG0JJ1JK1JL1KH1KJ0KK0KL1LI0LK1LL1MJ0MK1NK0OL!", 712);
        BOOK.put("+0IK0IL0JG0JJ1JK1JL1KH1KJ0KK0KL1LI0LK1LL1MH1MJ0MK0NG1NK0OL!", 711);
        BOOK.put("+0IK0IL0JG0JH0JJ1JK1JL1KH1KJ0KK0KL1LH1LI0LK1LL1MH1MJ0MK0NG1NK0OL!", 611);
        BOOK.put("+0IK0IL0JG0JH0JJ1JK1JL1KH1KJ0KK0KL0LF1LG1LH1LI0LK1LL1MH1MJ0MK0NG1NK0OL!", 813);
        BOOK.put("+0IK0IL0JG0JH0JJ1JK1JL0KF1KH1KJ0KK0KL0LF1LG1LH1LI0LK1LL1MH1MJ0MK0NG1NI1NK0OL!", 914);
        BOOK.put("+0IK0IL0JG0JH0JJ1JK1JL0KF1KH1KJ0KK0KL0LF1LG1LH1LI0LK1LL1MH1MJ0MK0NG1NI1NK1OJ0OL0PK!", 913);
        BOOK.put("+0KK0LK1LL!", 1009);
        BOOK.put("+0LK1LL0MK1NK!", 1010);
        BOOK.put("+0KK0LK1LL0MK1NK!", 912);
        BOOK.put("+0LL!", 1011);
        BOOK.put("+0LM!", 1210);
        BOOK.put("+0MI!", 912);
        BOOK.put("+0MJ!", 812);
        BOOK.put("+0MK!", 1011);
        BOOK.put("+0ML!", 1111);
        BOOK.put("+0MM!", 1312);

        //size 10
        BOOK.put("-1DD0FF!", 406);
        // Further 10-by-10 and 20-by-20 entries. Where a key is put twice, HashMap keeps the later
        // value.
        BOOK.put("-1DE0FF!", 604);
        BOOK.put("-1DF0FF!", 506);
        BOOK.put("-1DG0FF!", 404);
        BOOK.put("-1DH0FF!", 404);
        BOOK.put("-1EH0FF!", 404);
        BOOK.put("-0FF1FH!", 405);
        BOOK.put("-0FF1GH!", 406);
        BOOK.put("-0FF1HH!", 404);
        BOOK.put("-0FF1HG!", 406);
        BOOK.put("-0FF1HF!", 405);
        BOOK.put("-0FF1HE!", 404);
        BOOK.put("-0FF1HD!", 404);
        BOOK.put("-0FF1GD!", 404);
        BOOK.put("-1EG0FF!", 405);
        BOOK.put("-0FF1FG!", 404);
        BOOK.put("-0FF1GG!", 504);
        BOOK.put("-0CH1DD1DG0EE1EF1FE0FF1GD0GE0GG0HC!", 604);
        BOOK.put("-0CH0DD0DF1DG0EE1EF1FE0FF1GD1GG0HC!", 305);
        BOOK.put("-0CH1DD1DG0EE1EF0EG1FE0FF1GD0GG0HC!", 406);
        BOOK.put("-0CH0DD1DG0EE1EF0FD1FE0FF1GD1GG0HC!", 503);
        BOOK.put("-0DF1EE1EF0EG0FF!", 705);
        BOOK.put("-0DF1EE1EF0EG0FF1FH0GE!", 703);
        BOOK.put("-0DF0DH1EE1EF0EG0FF1FH!", 406);
        BOOK.put("-0DF0DG0DH1EE1EF0EG0FF1FH1GE!", 403);
        BOOK.put("-0DE0DF0DH1EE1EF0EG0FF1FH1GE!", 603);
        BOOK.put("-1EE0EF0FE!", 505);
        BOOK.put("-1DG1EE0EF0FE1FF0GD0GF!", 304);
        BOOK.put("-0DG1EE0EF0FE1FF!", 702);
        BOOK.put("-1EF0FD0FF!", 605);
        BOOK.put("-1EF0FF0FH!", 405);
        BOOK.put("-1EE0EF0GH!", 405);
        BOOK.put("-1DE1EE0EF1FE0FG0GE0GH!", 606);
        BOOK.put("-0CH1EE0EF!", 405);
        BOOK.put("-0CH0DG1EE0EF1FE!", 505);
        BOOK.put("-0CH0DG1EE0EF1FE1FF0GG!", 406);
        BOOK.put("-0CH0DD0DG1EE0EF1FE1FF!", 305);
        BOOK.put("-0CH0DG1EE0EF0FD1FE1FF!", 303);
        BOOK.put("-0CH0DG1EE0EF1FE1FF0GE!", 606);
        BOOK.put("-0DE0FE1FF!", 406);
        BOOK.put("-0FE1FF0HE!", 404);
        BOOK.put("-0FE1FF0HC!", 504);
        BOOK.put("+0IM1KJ0KK!", 911);
        BOOK.put("+0JI1JL1KI1KJ0KK0LG0LI0LJ1LK!", 710);
        BOOK.put("+0JI1JL1KH1KI1KJ0KK0LG0LI0LJ1LK0MG!", 511);
        BOOK.put("+1JL1KJ0KK0LH0LI0LJ1LK!", 1110);
        BOOK.put("+1JL1JM1KJ0KK1KL0LH0LI0LJ1LK0MJ0ML!", 1309);
        BOOK.put("+1KJ0LK1LL0ML0NM!", 1012);
        BOOK.put("-1DF0EE0FD1FE0GC!", 505);
        BOOK.put("-1DF0DH1ED0EE0EF1EG0FD1FE1FF0FH0GC1GE1GF0HB0HD0HG1IA!", 607);
        BOOK.put("-0DD0DF1EE0EF1FF!", 603);
        BOOK.put("-0FE1FF0GF!", 304);
        BOOK.put("-1ED0FE1FF0GF0HG!", 504);
        BOOK.put("-0DG0EE1EF1EG1FE0FF0FG!", 606);
        BOOK.put("-0DD0DE0DF1DG1EE0EF1FF!", 605);
        BOOK.put("-0DG1EF1FE0FF0FG!", 606);
        BOOK.put("-0DG1EF0EG1FE0FF0FG1GG!", 406);
        BOOK.put("-0EE0EF1FE!", 604);
        BOOK.put("-1DE0DF1ED0EE1FA0FB0FC0FD0FE1FF1GD0GE0HE1HF1IE!", 206);
        BOOK.put("-1BH0CG1DE0DF1ED0EE1FA0FB0FC0FD0FE1FF1GC1GD0GE0GF0HE1HF1IE!", 502);
        BOOK.put("-0AH1BH1CF0CG1DE0DF0DG1ED0EE1EG1EH1FA0FB0FC0FD0FE1FF0FG1GC1GD0GE0GF0HE1HF0ID1IE1JC!", 803);
        BOOK.put("-0AH1BH1CF0CG1DE0DF0DG0DH1DI1ED0EE0EF1EG1EH1EI1FA0FB0FC0FD0FE1FF0FG1GC1GD0GE0GF0GG1GH0HE1HF0ID1IE1JC!", 607);
        BOOK.put("-0EE1EF1EG1EI1FD1FE1FF0FG0FH0GE1GF0GG0HF0HG0IE0IF0IG1JD1JG!", 708);
        BOOK.put("-0DH1EF0EG0FF1GE!", 404);
        BOOK.put("-1BJ0CI0DH1EE1EF0EG0FE0FF1GE!", 605);
        BOOK.put("-1BJ0CI0DH1EE1EF0EG0FE0FF1FG1GE0GH!", 304);
        BOOK.put("-1BJ0CD0CF0CI1DE0DH0EC1ED1EE1EF0EG1FC0FE0FF1FG1GE0GH!", 306);
        BOOK.put("-1DA1DE0EB0ED1EE0EF0FB0FC1FD1FE1FF1GA0GB0GC0GD0GE1GF0HE1IF!", 107);
        BOOK.put("-0CD0DE1EE0EF1FG!", 405);
        BOOK.put("+0JJ0JL1KJ0KK1LJ!", 1111);
        BOOK.put("+0JJ0JK0JL1KJ0KK1LJ1LL!", 1209);
        BOOK.put("+0II1IK1JH0JI0JJ0JK0JL1JM1KJ0KK1LJ0LK1LL0MK1NK!", 807);
        BOOK.put("+1GG0HH1HI0II1IK1JH0JI0JJ0JK0JL1JM0KI1KJ0KK1LJ0LK1LL0MK1NK!", 812);
    }

    /**
     * Orders cells first by the larger of their own and the opponent's rank, then by playerRank,
     * then by enemyRank, then by score. Reversed in cellComparator, so urgent attack and defence
     * rank together and own threats win ties. Example: A with playerRank 5 and enemyRank 3 and B
     * with 2 and 5 tie on 5, and A's higher playerRank puts it first.
     */
    class CellComparator implements Comparator<Cell> {

        @Override
        public int compare(Cell a, Cell b) {
           int ari = max(a.playerRank, a.enemyRank);
           int bri = max(b.playerRank, b.enemyRank);
           if(ari>bri)
               return 1;
           if(bri>ari)
               return -1;
           if(a.playerRank > b.playerRank)
               return 1;
            if(b.playerRank > a.playerRank)
               return -1;
           if(a.enemyRank > b.enemyRank)
               return 1;
            if(b.enemyRank > a.enemyRank)
               return -1;
            // Equal ranks fall back to Cell.compareTo, which compares score only.
            return a.compareTo(b);

        }
    }

    class ThreatComparator implements Comparator<Tuple> {
        @Override
        public int compare(Tuple a, Tuple b) {
            return Integer.compare(a.rank,b.rank);
           
        }
    }

    /**
     * One board point. It holds its mark, the windows that cover it, and per-call results (score,
     * ranks, threats) that getMove and the search read. score is the sum of the grades of its
     * windows plus a centre bonus, and the ranks and threats are filled by countThreats.
     */
    private class Cell implements Comparable<Cell>, Cloneable {

        /**
         * Windows through this cell, in the order evaluation built them. Each Tuple object is
         * shared with the other four cells it covers, so regrading it from one cell changes what
         * the others see.
         */
        ArrayList<Tuple> tuples = new ArrayList<Tuple>(40);
        /**
         * Ranked windows from the last countThreats call on this cell; that call replaces the
         * list.
         */
        ArrayList<Tuple> threats = new ArrayList<Tuple>(40);

        int mark = EMPTY;
        int x, y;
        /**
         * Set by countThreats when this cell's own best rank is at least the opponent's. getMove
         * skips its extra defence checks for a chosen move that has it.
         */
        boolean FantasticFour = false;
        long score;
        int enemyRank = 0, playerRank = 0;
        /**
         * Same value as hashCode(). getMove compares copied cells with grid cells through it,
         * because a copy is a different object.
         */
        int hashcode;

        /**
         * Collects the empty cells within four steps of this one along the column, the row and
         * both diagonals, leaving out this cell and clamping each run at the board edge. These are
         * the cells whose windows can change when this cell's stone changes.
         */
        ArrayList<Cell> getAffected() {
            ArrayList<Cell> in = new ArrayList<>(33);
            int i, x1, x2, x3, y3;
            // Here x1 and x2 are the first and the end row of the column run; the same variables
            // are reused below for other row and column bounds.
            x1 = max(y - 4, 0);
            x2 = min(SIZE, y + 5);
            for (i = x1; i < x2; i++) {   //NS
                if (i != y && cells[i * 100 + x].mark == EMPTY) {
                    in.add(cells[i * 100 + x]);

                }
            }
            i = y * 100;
            x1 = max(x - 4, 0);
            x2 = min(SIZE, x + 5);
            for (int j = x1; j < x2; j++) {   //WE
                if (j != x && cells[i + j].mark == EMPTY) {
                    in.add(cells[i + j]);

                }
            }
            // Start four steps up and to the left and slide along the diagonal until both row and
            // column are on the board; the end is pulled back the same way at the bottom and right
            // edges. For SIZE 10 at row 1, column 8, the run yields (0,7) and (2,9).
            x1 = y - 4;
            x2 = x - 4;
            if (x1 < 0) {
                x2 -= x1;
                x1 = 0;
            }
            if (x2 < 0) {
                x1 -= x2;
                x2 = 0;
            }
            y3 = y + 5;
            x3 = x + 5;
            if (y3 > SIZE) {
                x3 -= (y3 - SIZE);
                y3 = SIZE;
            }
            if (x3 > SIZE) {
                y3 -= (x3 - SIZE);
            }
            while (x1 < y3) {                    //NWSE
                if (x1 != this.y && cells[x1 * 100 + x2].mark == EMPTY) {
                    in.add(cells[x1 * 100 + x2]);

                }
                x1++;
                x2++;
            }

            //NESW
            x1 = this.y + 4;
            // The anti-diagonal starts four rows down and four columns left and climbs to four
            // rows up and four columns right, with both ends clamped. For SIZE 10 at row 8, column
            // 2, it starts at (9,1) and x3 stops it at (4,6).
            x2 = this.x - 4;
            if (x1 >= SIZE) {
                x2 -= SIZE - x1 - 1;
                x1 = SIZE - 1;
            }
            if (x2 < 0) {
                x1 += x2;
                x2 = 0;
            }
            x3 = this.x + 5;
            y3 = this.y - 5;
            if (y3 < 0) {
                x3 += y3 + 1;
            }
            if (x3 > SIZE) {
                x3 = SIZE;
            }
            while (x2 < x3) {

                if (x1 != this.y && cells[x1 * 100 + x2].mark == EMPTY) {
                    in.add(cells[x1 * 100 + x2]);

                }
                x1--;
                x2++;
            }
            return in;
        }

        /**
         * Places mark on this cell (EMPTY removes a trial stone) and regrades every window through
         * it from mark's side. gradeTuple refreshes each window's count and player and rateTuple
         * its rank, which countThreats and ThreatSpaceSearch read later. Windows that become mixed
         * or reach five stones grade to zero or below and add nothing. Returns the best rank mark
         * now holds here, so a result above OPEN_THREE means the stone made a four.
         */
        int makeMove(int mark) {
            this.mark = mark;
            score = 0;
            int bestRank = 0;
            for (Tuple a : this.tuples) {
                long s = gradeTuple(a, mark);
                // The centre bonus uses the window's first cell: SIZE minus its row and column
                // distances from SIZE / 2. For SIZE 10 and a window starting at row 2, column 3,
                // it adds 10 - 3 - 2 = 5.
                if (s > 0) {
                    //score
                    s += SIZE - abs(SIZE / 2 - a.cellindexes[0] % 100)
                            - abs(SIZE / 2 - a.cellindexes[0] / 100);
                    score += s;
                    //rank
                    bestRank = max(bestRank, rateTuple(a, mark));
                }

            }
            return bestRank;
        }

        /**
         * Recomputes only score, grading each window through this cell for side iAm without
         * computing ranks. getMove calls it on empty cells near stones that changed since the last
         * call.
         */
        public void updateScores(int iAM) {
            score = 0;
            for (Tuple a : this.tuples) {
                long s = gradeTuple(a, iAM);

                if (s > 0) {
                    score += s + SIZE - abs(SIZE / 2 - a.cellindexes[0] % 100)
                            - abs(SIZE / 2 - a.cellindexes[0] / 100);
                }
            }
        }

        Cell(int mark, int y, int x) {
            this.mark = mark;
            this.x = x;
            this.y = y;
            hashcode = y * 100 + x;
        }

        /**
         * Returns the grid index, while equals stays Object's, so the HashSet in getMove keeps one
         * entry per grid cell even when several changed stones report it.
         */
        @Override
        public int hashCode() {
            return x + y * 100;
        }

        /**
         * Natural order by score alone; the opening rule in getMove sorts with it, and
         * CellComparator falls back to it.
         */
        @Override
        public int compareTo(Cell that) {
            return (this.score > that.score) ? 1 : ((score < that.score) ? -1 : 0);
        }

        public String toString() {
            return new StringBuilder().append("Row ").append(y).append(" Col ").append(x).append(" ").append(FantasticFour).append(" scores ").append(score).append(" playerRank ").append(playerRank).append(" enemyRank ").append(enemyRank).toString();
        }

        /**
         * Copies position, mark, flags, score and ranks, but shares the tuples and threats lists
         * with the source. getMove keeps such copies as its chosen move, so later mark changes on
         * the grid cell leave the copy as it was.
         */
        public Cell(Cell that) {
            this(that.mark, that.y, that.x);
            this.FantasticFour = that.FantasticFour;
            this.score = that.score;
            this.tuples = that.tuples;
            this.threats = that.threats;
            this.score = that.score;
            this.enemyRank = that.enemyRank;
            this.playerRank = that.playerRank;
        }

        /**
         * Empty cell at a Location's row and column. It is not in the grid, so callers reach the
         * real cell through cells[y * 100 + x].
         */
        public Cell(Location a) {
            this(EMPTY, a.getRow(), a.getColumn());
        }
    }

    /**
     * Builds every window of the board once and adds it to its five cells, adding each window's
     * grade to their scores. Columns are graded first, then rows and both diagonals, which fixes
     * the order of each cell's tuples list.
     */
    private long evaluation() {
        long sum;
        sum = gradeColumns();
        sum += gradeRows();
        sum += gradeDiagsDown();
        sum += gradeDiagsUp();
        return sum;
    }

    //each grading method returns the grade of the last window it scanned
    private long gradeDiagsDown() {
        // Slots 0 to 4 hold the window, slot 5 the cell before it and slot 6 the cell after it.
        // The arrays are reused between windows, so slots 5 and 6 can still hold an earlier
        // window's cells; readers test hasPrevious and hasNext first.
        Cell[] line = new Cell[7];
        int[] linei = new int[7];
        long s = 0;
        //"NW-SE"
        Tuple x;
        for (int i, j, k = 0; k < SIZE - 4; k++) {
            for (j = 0; j < SIZE - 4; j++) {
                i = k * 100 + j;
                line[0] = cells[i];
                line[1] = cells[i + 101];
                line[2] = cells[i + 202];
                line[3] = cells[i + 303];
                line[4] = cells[i + 404];
                linei[0] = i;
                linei[1] = i + 101;
                linei[2] = i + 202;
                linei[3] = i + 303;
                linei[4] = i + 404;
                boolean hasNext = false;
                // Index + 505 is one diagonal step past the last cell; it exists only if both its
                // row and column stay below SIZE.
                if (k + 5 < SIZE && j + 5 < SIZE) {
                    hasNext = true;
                    line[6] = cells[i + 505];
                    linei[6] = i + 505;
                }
                boolean hasPrevious = false;
                if (k > 0 && j > 0) {
                    hasPrevious = true;
                    line[5] = cells[i - 101];
                    linei[5] = i - 101;
                }
                x = new Tuple(line, linei);
                x.hasNext = hasNext;
                x.hasPrevious = hasPrevious;
                x.direction = DIR_NWSE;
                // Windows holding both colours grade 0 and windows with five stones grade -1, so
                // they are never attached to cells. evaluation runs only on the first call, so
                // such a window is never tracked later.
                s = gradeTuple(x, iAM);
                if (s > 0) {
                    s += (SIZE - abs(SIZE / 2 - j) - abs(SIZE / 2 - k));
                    cells[i].tuples.add(x);
                    cells[i].score += s;
                    cells[i + 101].tuples.add(x);
                    cells[i + 101].score += s;
                    cells[i + 202].tuples.add(x);
                    cells[i + 202].score += s;
                    cells[i + 303].tuples.add(x);
                    cells[i + 303].score += s;
                    cells[i + 404].tuples.add(x);
                    cells[i + 404].score += s;
                }
            }
        }
        return s;

    }

    /**
     * Walks down-left windows. The first cell is at row k, column j with j from 4, and each step
     * adds 100 - 1 (one row down, one column left). hasNext needs column j - 5, so j - 4 > 0;
     * hasPrevious needs row k - 1 and column j + 1.
     */
    private long gradeDiagsUp() {
        Cell[] line = new Cell[7];
        int[] linei = new int[7];
        long s = 0;
        //"NE-SW"
        Tuple x;
        for (int i, j = 4; j < SIZE; j++) {
            for (int k = 0; k + 4 < SIZE; k++) {
                i = k * 100 + j;
                line[0] = cells[i];
                line[1] = cells[i + 100 - 1];
                line[2] = cells[i + 200 - 2];
                line[3] = cells[i + 300 - 3];
                line[4] = cells[i + 400 - 4];
                linei[0] = i;
                linei[1] = i + 100 - 1;
                linei[2] = i + 200 - 2;
                linei[3] = i + 300 - 3;
                linei[4] = i + 400 - 4;
                boolean hasNext = false;
                if (k + 5 < SIZE && j - 4 > 0) {
                    hasNext = true;
                    line[6] = cells[i + 500 - 5];
                    linei[6] = i + 500 - 5;
                }
                boolean hasPrevious = false;
                if (k > 0 && j + 1 < SIZE) {
                    hasPrevious = true;
                    line[5] = cells[i - 100 + 1];
                    linei[5] = i - 100 + 1;
                }
                x = new Tuple(line, linei);
                x.hasNext = hasNext;
                x.hasPrevious = hasPrevious;
                x.direction = DIR_NESW;
                s = gradeTuple(x, iAM);
                if (s > 0) {
                    // The centre bonus here is measured at the window's top-right cell, the first
                    // one stored.
                    s += (SIZE - abs(SIZE / 2 - j) - abs(SIZE / 2 - k));
                    cells[i].tuples.add(x);
                    cells[i].score += s;
                    cells[i + 100 - 1].tuples.add(x);
                    cells[i + 100 - 1].score += s;
                    cells[i + 200 - 2].tuples.add(x);
                    cells[i + 200 - 2].score += s;
                    cells[i + 300 - 3].tuples.add(x);
                    cells[i + 300 - 3].score += s;
                    cells[i + 400 - 4].tuples.add(x);
                    cells[i + 400 - 4].score += s;
                }
            }
        }
        return s;

    }

    //grading every five-cell window of each row
    private long gradeRows() {
        // Row windows start at row i1, column j and step by 1, with the neighbours at i - 1 and i
        // + 5.
        Cell[] line = new Cell[7];
        int[] linei = new int[7];
        long s = 0;
        Tuple x;            //"W-E"
        for (int i, x1, i1 = 0; i1 < SIZE; i1++) {
            x1 = i1 * 100;
            for (int j = 0; j < SIZE - 4; j++) {
                i = x1 + j;
                line[0] = cells[i];
                line[1] = cells[i + 1];
                line[2] = cells[i + 2];
                line[3] = cells[i + 3];
                line[4] = cells[i + 4];
                linei[0] = i;
                linei[1] = i + 1;
                linei[2] = i + 2;
                linei[3] = i + 3;
                linei[4] = i + 4;
                boolean hasNext = false;
                if (j + 5 < SIZE) {
                    hasNext = true;
                    line[6] = cells[i + 5];
                    linei[6] = i + 5;
                }
                boolean hasPrevious = false;
                if (j > 0) {
                    hasPrevious = true;
                    line[5] = cells[i - 1];
                    linei[5] = i - 1;
                }
                x = new Tuple(line, linei);
                x.hasNext = hasNext;
                x.hasPrevious = hasPrevious;
                x.direction = DIR_WE;
                s = gradeTuple(x, iAM);
                if (s > 0) {
                    s += (SIZE - abs(SIZE / 2 - j) - abs(SIZE / 2 - i1));
                    cells[i].tuples.add(x);
                    cells[i].score += s;
                    cells[i + 1].tuples.add(x);
                    cells[i + 1].score += s;
                    cells[i + 2].tuples.add(x);
                    cells[i + 2].score += s;
                    cells[i + 3].tuples.add(x);
                    cells[i + 3].score += s;
                    cells[i + 4].tuples.add(x);
                    cells[i + 4].score += s;
                }
            }
        }
        return s;
    }

    //grading every five-cell window of each column
    private long gradeColumns() {
        // Column windows start at row j1, column j and step by 100. evaluation grades them first,
        // so every cell's tuples list begins with its column windows.
        Cell[] line = new Cell[7];
        int[] linei = new int[7];
        long s = 0;
        Tuple x;
        for (int i, j = 0; j < SIZE; j++) {
            for (int j1 = 0; j1 < SIZE - 4; j1++) {
                i = j1 * 100 + j;
                line[0] = cells[i];
                line[1] = cells[i + 100];
                line[2] = cells[i + 200];
                line[3] = cells[i + 300];
                line[4] = cells[i + 400];
                linei[0] = i;
                linei[1] = i + 100;
                linei[2] = i + 200;
                linei[3] = i + 300;
                linei[4] = i + 400;
                boolean hasNext = false;
                if (j1 + 5 < SIZE) {
                    hasNext = true;
                    line[6] = cells[i + 500];
                    linei[6] = i + 500;
                }
                boolean hasPrevious = false;
                if (j1 > 0) {
                    hasPrevious = true;
                    line[5] = cells[i - 100];
                    linei[5] = i - 100;
                }
                x = new Tuple(line, linei);
                x.hasNext = hasNext;
                x.hasPrevious = hasPrevious;
                x.direction = DIR_NS;
                s = gradeTuple(x, iAM);
                if (s > 0) {
                    s += (SIZE - abs(SIZE / 2 - j) - abs(SIZE / 2 - j1));
                    cells[i].tuples.add(x);
                    cells[i].score += s;
                    cells[i + 100].tuples.add(x);
                    cells[i + 100].score += s;
                    cells[i + 200].tuples.add(x);
                    cells[i + 200].score += s;
                    cells[i + 300].tuples.add(x);
                    cells[i + 300].score += s;
                    cells[i + 400].tuples.add(x);
                    cells[i + 400].score += s;
                }
            }
        }
        return s;
    }

    /**
     * Maps WHITE to BLACK and any other value, EMPTY included, to WHITE.
     */
    private static int enemyOf(int iAm) {
        return (iAm == WHITE) ? BLACK : WHITE;
    }

    /**
     * Scores a window for side iAm by counting its stones and caches count, player and score on
     * the Tuple. Both colours give 0 with count 0, no stones gives 7, and five stones give -1. Own
     * stones score 35, 800, 15000 or 800000 for one to four stones, opponent stones 15, 400, 1800
     * or 100000, so own shapes outweigh the opponent's shapes of the same size.
     */
    private long gradeTuple(Tuple t, int iAm) {
        Cell[] caro5 = t.cells;
        int mine = 0, count = 0;
        for (int i = 0; i < 5; i++) {
            if (caro5[i].mark != EMPTY) {
                if (mine != EMPTY) {
                    if (caro5[i].mark != mine) {
                        t.count = 0;
                        return t.score = 0;
                    } else {
                        count++;
                    }
                } else {
                    mine = caro5[i].mark;
                    count++;
                }
            }
        }
        // enemy is the negation of player because WHITE and BLACK are -1 and 1; for a window with
        // no stones both are 0.
        t.player = mine;
        t.enemy = -1 * mine;
        t.count = count;
        if (count > 0) {
            if (mine == iAm) {
                switch (count) {
                    case 1:
                        return t.score = 35;
                    case 2:
                        return t.score = 800;
                    case 3:
                        return t.score = 15000;
                    case 4:
                        return t.score = 800000;
                    default:
                        return t.score = -1;

                }
            } else {
                switch (count) {
                    case 1:
                        return t.score = 15;
                    case 2:
                        return t.score = 400;
                    case 3:
                        return t.score = 1800;
                    case 4:
                        return t.score = 100000;
                    default:
                        return t.score = -1;

                }
            }

        }
        return 7;
    }

    /**
     * Ranks a window only when its stones belong to iAm; otherwise both rank and result are 0.
     * Openness follows the same rule as countThreats: the first cell and the cell after the window
     * are empty, or the last cell and the cell before are empty. Example: stones in slots 1 to 3
     * with slots 0 and 4 empty give OPEN_THREE if the cell after is empty, and CLOSED_THREE if
     * both outer neighbours are taken or off the board.
     */
    private int rateTuple(Tuple t, int iAm) {
        Cell[] cells = t.cells;
        int mine = 0, count = 0;
        for (int i = 0; i < 5; i++) {
            if (cells[i].mark != EMPTY) {
                if (mine != EMPTY) {
                    if (cells[i].mark != mine) {
                        t.count = 0;
                        t.rank = 0;
                        return 0;
                    } else {
                        count++;
                    }
                } else {
                    mine = cells[i].mark;
                    count++;
                }
            }
        }
        t.count = count;
        if (mine != iAm) {
            t.rank = 0;
            return 0;
        }
        t.player = mine;
        t.enemy = -1 * mine;
        // prev and next are true only when the neighbour exists and is empty; the flags are tested
        // first because slots 5 and 6 may hold stale cells.
        boolean prev = t.hasPrevious && t.cells[5].mark == EMPTY;
        boolean next = t.hasNext && t.cells[6].mark == EMPTY;
        t.rank = 0;
        switch (count) {
            case 1:
                // A lone stone with no room to slide either way ranks 0.
                if (t.cells[0].mark == EMPTY && next) {
                    t.rank = OPEN_ONE;
                } else if (t.cells[4].mark == EMPTY && prev) {
                    t.rank = OPEN_ONE;
                } else {
                    t.rank = 0;
                }
                break;
            case 2:
                t.rank = CLOSED_TWO;
                if (t.cells[0].mark == EMPTY && next) {
                    t.rank = OPEN_TWO;

                } else if (t.cells[4].mark == EMPTY && prev) {
                    t.rank = OPEN_TWO;
                }
                break;
            case 3:
                t.rank = CLOSED_THREE;
                if (t.cells[0].mark == EMPTY && next) {
                    t.rank = OPEN_THREE;
                } else if (t.cells[4].mark == EMPTY && prev) {
                    t.rank = OPEN_THREE;
                }
                break;
            case 4:
                t.rank = CLOSED_FOUR;
                if (t.cells[0].mark == EMPTY && next) {
                    t.rank = OPEN_FOUR;
                } else if (t.cells[4].mark == EMPTY && prev) {
                    t.rank = OPEN_FOUR;
                }
                break;
            case 5:
                t.rank = FIVE;
                break;
            default:
                t.rank = 0;
                break;
        }

        return t.rank;
    }

    //counts threats for one cell
    //adds its threats to the player and enemy threat sets
    private boolean countThreats(Cell a, int iAm) {
        // Reads the count and player that each window got from its last grading (evaluation or
        // makeMove) without looking at the stones, so the grid must be regraded before this is
        // called. It ranks windows of both sides, adds each ranked window to the set of its owner,
        // and keeps each side's best rank on the cell. Returns whether either of the cell's ranks
        // changed.
        boolean changed = false;
        a.threats = new ArrayList<>(40);
        int enemyMax = 0, playerMax = 0;
        for (Tuple b : a.tuples) {

            boolean prev = b.hasPrevious && b.cells[5].mark == EMPTY;
            boolean next = b.hasNext && b.cells[6].mark == EMPTY;
            switch (b.count) {
                case 1:
                    if (b.cells[0].mark == EMPTY && next) {
                        b.rank = OPEN_ONE;
                    } else if (b.cells[4].mark == EMPTY && prev) {
                        b.rank = OPEN_ONE;
                    } else {
                        // A single stone with no room either way is dropped. Count 0, for empty or
                        // mixed windows, falls to the default branch and is dropped too.
                        continue;
                    }
                    break;
                case 2:
                    b.rank = CLOSED_TWO;
                    if (b.cells[0].mark == EMPTY && next) {
                        b.rank = OPEN_TWO;

                    } else if (b.cells[4].mark == EMPTY && prev) {
                        b.rank = OPEN_TWO;
                    }
                    break;
                case 3:
                    b.rank = CLOSED_THREE;
                    if (b.cells[0].mark == EMPTY && next) {
                        b.rank = OPEN_THREE;
                    } else if (b.cells[4].mark == EMPTY && prev) {
                        b.rank = OPEN_THREE;
                    }
                    break;
                case 4:
                    b.rank = CLOSED_FOUR;
                    if (b.cells[0].mark == EMPTY && next) {
                        b.rank = OPEN_FOUR;
                    } else if (b.cells[4].mark == EMPTY && prev) {
                        b.rank = OPEN_FOUR;
                    }
                    break;
                case 5:
                    b.rank = FIVE;
                    break;
                default:
                    continue;

            }
            //add if new
            if (b.player != iAm) {
                // Ownership follows the window's cached player. Windows reaching here always have
                // stones, so player is WHITE or BLACK.
                enemyThreats.add(b);
                enemyMax = max(enemyMax, b.rank);
                // The overall maxima collect over every cell ranked in this call; getMove resets
                // them beforehand.
                maxEnemyRank = max(maxEnemyRank, b.rank);
            } else {
                playerThreats.add(b);
                playerMax = max(playerMax, b.rank);
                maxPlayerRank = max(maxPlayerRank, b.rank);
            }
            a.threats.add(b);
        }
        changed = playerMax != a.playerRank || enemyMax != a.enemyRank;
        a.playerRank = playerMax;
        a.enemyRank = enemyMax;
        // Only ever set true in this class, so a cell keeps the flag once its own rank has matched
        // the opponent's.
        if (a.playerRank >= a.enemyRank)
            a.FantasticFour = true;
        return changed;
    }

    /**
     * Tries to prove that side iAm wins by building on threat. It places the attacker's stone and
     * the defender's likely replies on the grid, recurses into further windows, and undoes every
     * stone. level is the depth so far, playerThreat is how strongly the defender answered the
     * previous step, and disallow is the only cell allowed after a defender's closed four.
     * threatScore carries the smallest window count along the chain, and mode disables one
     * recursion branch.
     */
    private boolean ThreatSpaceSearch(Tuple threat, int iAm, int level, int playerThreat, Cell disallow, int threatScore, int mode) {
        if (STOP)
            return false;
        count++;
        // rateTuple rereads the window with the trial stones now on the grid. A window not owned
        // by iAm gets rank 0 and is rejected below.
        rateTuple(threat, iAm);
        // threatLevel is the weakest window count along the chain. Example: a chain started on a
        // three (threatScore 3) that reaches a four keeps threatLevel 3, and if usedThreats is
        // already 3 from an earlier win this branch is pruned at once.
        int threatLevel = min(threatScore, threat.count);
        if (threatLevel <= usedThreats) {
            return false;
        }
        Cell[] line = threat.cells;
        // next and prev say whether the cell beyond each end exists and is empty; the flags are
        // tested before slots 6 and 5 are read.
        boolean next = threat.hasNext && threat.cells[6].mark == EMPTY;
        boolean prev = threat.hasPrevious && threat.cells[5].mark == EMPTY;
        // A rank above OPEN_THREE is a four or five and counts as a win. An open three counts as a
        // win only while the defender's previous reply made no four, that is, while playerThreat
        // is below COMBINATION.
        if (threat.rank > OPEN_THREE || (threat.rank > CLOSED_THREE && playerThreat < COMBINATION)) {
            // An open three adds two levels, a four one and a five none, so winLevel grows with
            // the forcing moves still needed. If no entry is chosen yet, an open three takes the
            // end that keeps it open: slot 4 when the cell after is free, else slot 0. A split
            // three takes the first empty middle slot in the order 2, 3, 1.
            if (threat.rank == OPEN_THREE) {
                level += 2;
                if (entryCell == null) {
                    if (line[0].mark == EMPTY && line[4].mark == EMPTY) {
                        if (next) {
                            entryCell = line[4];
                        } else if (prev) {
                            entryCell = line[0];
                        }
                    } else if (line[2].mark == EMPTY) {
                        entryCell = line[2];
                    } else if (line[3].mark == EMPTY) {
                        entryCell = line[3];
                    } else if (line[1].mark == EMPTY) {
                        entryCell = line[1];
                    }
                }
            } else if (threat.count == 4) {
                // For a four the entry is its first empty cell, which for a four is its only gap
                // within slots 0 to 4.
                if (entryCell == null) {
                    for (Cell a : line) {
                        if (a != null && a.mark == EMPTY) {
                            entryCell = a;
                            break;
                        }
                    }
                }
                level++;
            }

            // The result goes into shared fields, and usedThreats only rises, so later searches in
            // this call must beat this chain's strength.
            winLevel = level;
            winCell = entryCell;
            usedThreats = max(usedThreats, threatLevel);
            winFound = true;
            return true;
        } else if (threat.rank < OPEN_TWO || playerThreat == BOTH_IN_ONE || (playerThreat == SEQUENCE && threat.count < 3)) {
            return false;
        }
        //empty cells of the threat where the attacker can play next
        ArrayList<Cell> candidates = new ArrayList<>(3);

        // Candidates are the attacker's possible next stones in this window. For a three that is
        // every gap. For an open two it is the middle gaps, plus an end only while both ends are
        // empty and the cell beyond that end is free.
        if (threat.count > 2) {
            for (int i = 0; i < 5; i++) {
                if (line[i].mark == EMPTY) {
                    candidates.add(line[i]);
                }
            }
        } else {
            if (line[4].mark == EMPTY && next && line[0].mark == EMPTY) {
                candidates.add(line[4]);
            }
            if (line[0].mark == EMPTY && prev && line[4].mark == EMPTY) {
                candidates.add(line[0]);
            }
            for (int i = 1; i < 4; i++) {
                if (line[i].mark == EMPTY) {
                    candidates.add(line[i]);
                }
            }
        }
        boolean subFound = false;
        int subLevel = level + 1, winSubLevel = 100;
        // repeatLast is false only for a three, whose new stone makes a four with one forced
        // block. Otherwise, here an open two, the defender's replies depend on which ends are
        // free.
        boolean repeatLast = threat.count != 3;
        int enemy = enemyOf(iAm);
        ArrayList<Cell> scReq = new ArrayList<>(5);
        for (int i = 0; i < candidates.size(); i++) {
            Cell a = candidates.get(i);
            // After a defender's closed four, only the blocking cell passed in as disallow may be
            // played; every other candidate is skipped.
            if (playerThreat == COMBINATION && a != disallow) {
                continue;
            }
            int status;
            // status is the best rank the attacker reached with this stone and is tested below for
            // a four made in another window.
            status = a.makeMove(iAm);
            //cells where the defender can answer
            scReq.clear();
            // For a three, the defender answers in the first candidate still empty, the gap that
            // would complete five.
            if (!repeatLast) {
                for (int j = 0; j < candidates.size(); j++) {
                    Cell r = candidates.get(j);
                    if (r.mark == EMPTY) {
                        scReq.add(r);
                        break;
                    }
                }
            } else if (status > OPEN_THREE) {
                a.makeMove(EMPTY);
                return subFound;
            } else if (line[0].mark == EMPTY && line[4].mark == EMPTY) {
                scReq.add(line[0]);
                scReq.add(line[4]);
            } else if (line[0].mark == EMPTY) {
                scReq.add(line[0]);
                if (next) {
                    scReq.add(line[6]);
                }
                for (int j = 1; j < 4; j++) {
                    if (line[j].mark == EMPTY) {
                        scReq.add(line[j]);
                        break;
                    }
                }
            } else if (line[4].mark == EMPTY) {
                scReq.add(line[4]);
                if (prev) {
                    scReq.add(line[5]);
                }
                for (int j = 1; j < 4; j++) {
                    if (line[j].mark == EMPTY) {
                        scReq.add(line[j]);
                        break;
                    }
                }
            }
            //find enemy reactions
            int threatMode = playerThreat;
            //empty cell of the defender's four, where the attacker is forced to play
            Cell complement = null;
            // Every reply cell gets a defender stone at the same time, and each reply's rank
            // raises threatMode. An open four gives BOTH_IN_ONE, as does a closed four once
            // threatMode is already COMBINATION or higher. A first closed four gives COMBINATION
            // and records its gap as complement, and an open three lifts threatMode to at least
            // SEQUENCE.
            for (int j = 0; j < scReq.size(); j++) {
                status = scReq.get(j).makeMove(enemy);
                if (status == OPEN_FOUR) {
                    threatMode = BOTH_IN_ONE;
                } else if (status == CLOSED_FOUR) {
                    if (threatMode < COMBINATION) {
                        threatMode = COMBINATION;
                        // complement is the first empty cell of the first window through the reply
                        // that holds more than three stones. It goes down as disallow, so the next
                        // level may only block there.
                        for (Tuple tt : scReq.get(j).tuples) {
                            if (tt.count > 3) {
                                for (Cell f : tt.cells) {
                                    if (f != null && f.mark == EMPTY) {
                                        complement = f;
                                        break;
                                    }
                                }
                                if (complement != null) {
                                    break;
                                }
                            }
                        }
                    } else {
                        threatMode = BOTH_IN_ONE;
                    }
                } else if (status > CLOSED_THREE && threatMode < SEQUENCE) {
                    threatMode = SEQUENCE;
                }

            }
            //see if it is connected to other positions and levels
            if (mode != COMBINATION && !STOP) {
                // Branch one, skipped in COMBINATION mode, follows other windows through the new
                // stone. A window that still shares an empty candidate with the current threat is
                // skipped, so gaps already in use are not reused. A deeper win replaces the
                // recorded one only with a lower winLevel, and then makes this stone the entry
                // cell.
                for (Tuple r : a.tuples) {    //try partial positions
                    if (STOP)
                        break;
                    boolean endLoop = false;
                    Cell[] iLine = r.cells;
                    for (Cell z : candidates) {
                        if (z.mark != EMPTY) {
                            continue;
                        }
                        for (int s = 0; s < 5; s++) {

                            if (z == iLine[s]) {
                                endLoop = true;
                                break;
                            }
                        }
                        if (endLoop)
                            break;
                    }
                    if (endLoop) {
                        continue;
                    }
                    // threatLevel goes down as threatScore, so each deeper call keeps the smallest
                    // window count seen on the way.
                    if (ThreatSpaceSearch(r, iAm, subLevel, threatMode, complement, threatLevel, mode)) {
                        if (winLevel < winSubLevel) {
                            winSubLevel = winLevel;
                            subFound = true;
                            entryCell = a;
                        }
                    }

                }
            }

            // Branch two, skipped in SEQUENCE mode and run only at the first two levels, retries
            // every known threat of the attacking side. The field iAM picks the set: playerThreats
            // when iAm is the instance's own side, enemyThreats otherwise. Only the outermost
            // level sets entryCell here.
            if (mode != SEQUENCE && subLevel < 3 && !STOP) {

                HashSet<Tuple> nstr = playerThreats;
                if (iAM != iAm) {
                    nstr = enemyThreats;
                } else {
                    nstr = playerThreats;
                }

                for (Tuple r : nstr) {
                    if (STOP)
                        break;
                    boolean endLoop = false;
                    Cell[] iLine = r.cells;
                    for (Cell z : candidates) {
                        if (z.mark != EMPTY) {
                            continue;
                        }
                        for (int s = 0; s < 5; s++) {
                            if (z == iLine[s]) {
                                endLoop = true;
                                break;
                            }
                        }
                        if (endLoop)
                            break;
                    }
                    if (endLoop) {
                        continue;
                    }
                    if (ThreatSpaceSearch(r, iAm, subLevel, threatMode, complement, threatLevel, mode)) {
                        if (winLevel < winSubLevel) {
                            winSubLevel = winLevel;
                            subFound = true;
                            if (subLevel == 1) {
                                entryCell = a;
                            }

                        }
                    }

                }
            }
            // Branch three, skipped in BOTH_IN_ONE mode, repeats the set-wide search with
            // threatMode at least SEQUENCE and the deeper calls in BOTH_IN_ONE mode, which limits
            // them to the first two branches.
            threatMode = max(threatMode, SEQUENCE);
            if (!STOP && (mode != BOTH_IN_ONE)) {
                HashSet<Tuple> nstr = playerThreats;
                if (iAM != iAm) {
                    nstr = enemyThreats;
                }

                for (Tuple r : nstr) {
                    if (STOP)
                        break;
                    boolean endLoop = false;
                    Cell[] iLine = r.cells;
                    for (Cell z : candidates) {
                        if (z.mark != EMPTY) {
                            continue;
                        }
                        for (int s = 0; s < 5; s++) {
                            if (z == iLine[s]) {
                                endLoop = true;
                                break;
                            }
                        }
                        if (endLoop)
                            break;
                    }
                    if (endLoop) {
                        continue;
                    }
                    if (ThreatSpaceSearch(r, iAm, subLevel, threatMode, complement, threatLevel, BOTH_IN_ONE)) {
                        if (winLevel < winSubLevel) {
                            winSubLevel = winLevel;
                            subFound = true;
                            if (subLevel == 1) {
                                entryCell = a;
                            }
                        }
                    }
                }
            }

            // Removes the attacker's stone and every defender reply; makeMove(EMPTY) regrades
            // their windows, so counts return to what the outer levels and later candidates
            // expect.
            a.makeMove(EMPTY);

            for (int i1 = 0; i1 < scReq.size(); i1++) {
                Cell a1 = scReq.get(i1);
                a1.makeMove(EMPTY);
            }

        }
        return subFound;
    }

    /**
     * Starts the time budget for one call. Under the class lock it counts the call and clears
     * STOP, then schedules a one-shot task TIME milliseconds later that sets STOP only when the
     * fired-timer count equals the call count. Example: call 1 returns after 200 ms and call 2
     * starts; call 1's timer makes timerRuns 1 while timerTick is 2, so STOP is set only when call
     * 2's timer fires.
     */
    private void timer() {
        synchronized (ComputerStrategyOpponentNetsajev.class) {
            timerTick += 1;
            STOP = false;
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (ComputerStrategyOpponentNetsajev.class) {
                    timerRuns += 1;
                    if (timerTick == timerRuns)
                        STOP = true;
                }
                // The task is the timer's only one, so its thread ends here.
                timer.cancel();
            }
        }, TIME);

    }
    
    /**
     * Works in a fixed order. It syncs the grid with the board, ranks threats on every empty cell,
     * and tries the opening book and early-game rules. Then it plays an own four if there is one,
     * blocks an opponent four, or runs the search phases. Those phases look for a forced own win
     * and test the chosen move against the opponent's forcing lines by placing it and adding
     * blocking stones. EduStrongStrategy's move is the default defence and final fallback.
     */
    public Location getMove(SimpleBoard simpleBoard, int iAM) {
        // The timer starts before any work, so syncing the grid and ranking threats also count
        // against the budget.
        timer();
        int[][] board = simpleBoard.getBoard();
        SIZE = board.length;        
        // Only the per-call results are reset; the grid, windows and cell scores carry over from
        // the previous call.
        playerThreats.clear();
        enemyThreats.clear();
        maxPlayerRank = maxEnemyRank = 0;
        winFound = false;
        winLevel = 777;

        if (virgin) {
            // Worked example: after a game that left winner false, the next first call sets memo
            // to 5 and drops it to 4, so the book is off. Later first calls drop it to 3, 2 and 1
            // with the book still off, then to 0, when the book is used again.
            if (memo < 1 && winner == false)
                memo = 5;
            if (memo > 0)
                memo--;                      
            SIZE = board.length;
            moveList = new ArrayList<>(SIZE * SIZE + 1);

            this.iAM = iAM;

            // Row k of the board becomes indexes k * 100 to k * 100 + SIZE - 1, and each empty
            // cell also goes into moveList.
            cells = new Cell[SIZE * 100 * SIZE];

            for (int i, j, k = 0; k < SIZE; k++) {
                i = k * 100;
                for (j = 0; j < SIZE; j++) {
                    Cell x = cells[i + j] = new Cell(board[k][j], k, j);
                    if (x.mark == EMPTY) {
                        moveList.add(x);
                    }
                }
            }
             
            // evaluation attaches windows and scores using the iAM field just set; it runs only on
            // this first call.
            evaluation();     
            virgin = false;
        } else {
            moveList = new ArrayList<>(SIZE * SIZE + 1);
            // A set, so an empty cell near several changed stones is rescored only once.
            HashSet<Cell> temp = new HashSet<>(64);
            for (int x, j = 0; j < SIZE; j++) {
                x = j * 100;                                        
                for (int k = 0; k < SIZE; k++) {                               
                    // A changed cell first reports its empty neighbours along the four lines,
                    // while its old mark is still in place, and then takes the new mark through
                    // makeMove, which regrades its windows.
                    if (cells[x + k].mark != board[j][k]) {                                      
                        temp.addAll(cells[x + k].getAffected());
                        cells[x + k].makeMove(board[j][k]);
                    } else if (cells[x + k].mark == EMPTY) {
                        moveList.add(cells[x + k]);                   
                    }            
                }
            }            
            // The cells near the changed stones are rescored from their windows as they now stand.
            for (Cell a : temp) {
                a.updateScores(iAM);
            }

        }
        
        // moveCount is the number of empty cells; with fewer than three left, winner is reset to
        // true.
        moveCount = moveList.size();
        if (moveCount < 3)
            winner = true;

        // Ranks are computed only for empty cells, and this pass fills both threat sets and the
        // overall maxima that the rules below test.
        for (Cell a : moveList) {            
            countThreats(a, iAM);
        }     

        // After sorting, the cell with the highest own-or-opponent rank comes first, and the four
        // and block rules below take the first match in this order.
        Collections.sort(moveList, cellComparator);
        Cell bestMove = null;

        
        // Book lookup uses the exact position as key, and a reply is returned only if its cell is
        // empty. A stored value of 902 would mean row 2, column 9.
        if (memo < 1) {
            String t = ComputerStrategyOpponentNetsajev.boardStatus(board);
            Integer m= BOOK.get(t);        
            if(m!=null && board[m%100][m/100]==EMPTY) {              
                return new Location(m%100, m/100);
            }
  
            // With exactly nine stones on the board, the opponent's best window an open three and
            // the own best a closed two, block that three at the end farther from the centre by
            // row-plus-column distance. Equal end marks on an open three mean both ends are empty.
            // For SIZE 10, ends at (2,3) and (6,7) are 5 and 3 away, so (2,3) is played; on a tie
            // the last cell is taken.
            if (SIZE * SIZE == moveCount + 9 && maxEnemyRank == OPEN_THREE && maxPlayerRank == CLOSED_TWO) {
                // block the end of the open three that lies farther from the centre
                for (Tuple a : enemyThreats) {
                    if (a.rank > CLOSED_THREE && a.cells[0].mark == a.cells[4].mark) {
                        Cell k;
                        if (abs(SIZE / 2 - a.cellindexes[0] / 100) + abs(SIZE / 2 - a.cellindexes[0] % 100)
                                > abs(SIZE / 2 - a.cellindexes[4] / 100) + abs(SIZE / 2 - a.cellindexes[4] % 100)) {
                            k = a.cells[0];

                        } else {
                            k = a.cells[4];
                        }

                        return new Location(k.y,k.x);
                    }
                }
            }           
        }     

        // Empty or one-stone board: sort by score, highest first, and pick one of the four best at
        // random. With one stone on the board, play diagonally next to it towards the centre
        // instead; baseCorners is 0, so the offset is 1. For SIZE 10, a stone at row 2, column 7
        // gets row 3, column 6, because 2 is below 4.5 and 7 above it.
        if (moveCount > SIZE * SIZE - 2) {
            Collections.sort(moveList);
            Collections.reverse(moveList);
            Random generator = new Random();
            int baseCorners = 0;
            int r = generator.nextInt(4);
            int x, y;
            y = moveList.get(r).y;
            x = moveList.get(r).x;
            int x1 = 1 + (baseCorners != 0 ? 1 : 0);
            int y1 = 1 + (baseCorners != 0 ? 1 : 0);
            if (moveCount + 1 == SIZE * SIZE) { //one stone on the board: answer diagonally next to it, towards the centre
                for (int j = 0; j < SIZE; j++) {
                    for (int k = 0; k < SIZE; k++) {
                        if (board[j][k] != EMPTY) {                          
                            y = (j < SIZE / 2.0 - 0.5) ? j + y1 : j - y1;
                            x = (k < SIZE / 2.0 - 0.5) ? k + x1 : k - x1;
                        }
                    }
                }
            }           
            return new Location(y,x);
        } else if (moveCount + 3 == SIZE * SIZE) {
            int centre = SIZE / 2;
            for (int j = -1; j < 2; j++) {
                for (int k = -1; k < 2; k++) {
                    if (board[centre + j][centre + k] != EMPTY) {                            
                        if (board[centre - 1 + j][centre - 1 + k] != EMPTY) {                             
                            if (board[centre - 1 + j][centre + k] != EMPTY) {                                                                                                
                               return new Location(centre + 1 + j, centre + k);
                            }
                        }
                    }
                }
            }
        }
       
        // An own four or better is available: take the first such cell in sorted order and set
        // winner true.
        if (maxPlayerRank > OPEN_THREE) {
            for (Cell f : moveList) {
                if (f.playerRank > OPEN_THREE) {
                    winner = true;
                    bestMove = f;
                    break;
                }
            }
        } else if (maxEnemyRank > OPEN_THREE) {
            boolean multiDefence = false;
            if (maxEnemyRank > CLOSED_FOUR) {
                multiDefence = true;
            }
            boolean defence = true;
            for (Cell a : moveList) {

                if (a.enemyRank > OPEN_THREE) {
                    if (defence) {
                        bestMove = a;
                        defence = false;
                    } else if (a != bestMove) {
                        multiDefence = true;
                    }
                }
            }
            if (multiDefence) {
                winner = false;
            }
        } else {
            // No four on either side, so the search phases run. The strong strategy's move becomes
            // a fresh Cell outside the grid, so later code reaches its grid cell through
            // cells[defence.y * 100 + defence.x].
            EduStrongStrategy strong = new EduStrongStrategy();
            //compute initial defence
            Cell defence = new Cell(strong.getMove(simpleBoard, iAM));
            //try first a victory            
            int bestLevel = 100;
            // A new win replaces the current choice if its chain uses more threats, or the same
            // number with a lower winLevel. Example: usedThreats 2 with winLevel 3 gives way to
            // usedThreats 2 with winLevel 1, and any win with usedThreats 3 is returned at once.
            int bestThreatsUsed = 0; //in this round with lowest level
            usedThreats = 0;
            for (Tuple a : playerThreats) {
                entryCell = null;
                // usedThreats is set to the best value so far before each search, so
                // ThreatSpaceSearch prunes chains that cannot beat it.
                usedThreats = bestThreatsUsed;
                boolean found = ThreatSpaceSearch(a, iAM, 0, SEQUENCE, null, a.count, BOTH_IN_ONE);
               
                if(found) {
                    if ((winLevel < bestLevel && usedThreats == bestThreatsUsed) || usedThreats > bestThreatsUsed) {
                        bestMove = new Cell(entryCell);
                        bestLevel = winLevel;
                        bestThreatsUsed = usedThreats;
                        if (bestThreatsUsed > 2) {
                            return new Location(bestMove.y, bestMove.x);
                        }
                    }
                    winFound = false;
                }
            }
            //here we can still take defence at first
            HashSet<Cell> must = new HashSet<>(100);
            // must holds cells where own test stones have been placed, and defends queues window
            // cells still to try as blocks; the next defence loop reuses both.
            Queue<Cell> defends = new LinkedList<>();
            if (bestMove == null) {
                //the scan restarts every time a defending stone is placed
                boolean rescan = true;
                // Defence loop: find the first opponent threat that still wins against the current
                // test stone. Undo that stone, queue the threat's empty cells, place a new test
                // stone (the strong strategy's move first, then queued cells in order) and rescan.
                // It ends when no opponent threat wins, with bestMove as the last test stone. It
                // ends with bestMove null when a winning line enters on a tested cell with nothing
                // queued, or when the queue runs dry.
                while (rescan) {
                    rescan = false;
                    for (Tuple a : enemyThreats) {
                        usedThreats = 0;
                        entryCell = null;
                        if (!ThreatSpaceSearch(a, enemyOf(iAM), 0, SEQUENCE, null, a.count, BOTH_IN_ONE)) {
                            continue;
                        }
                        if (bestMove != null) {
                            cells[bestMove.y * 100 + bestMove.x].makeMove(EMPTY); //undo threat iAm made

                            bestMove = null;
                        }
                        // entryCell comes from the search just made; if the opponent's line starts
                        // on a cell already tried and no blocks remain, the phase gives up with no
                        // move.
                        if (must.contains(entryCell) && defends.isEmpty()) {                  //after enemy one move
                            //we can lose
                            bestMove = null;
                            break;

                        }
                        for (Cell b : a.cells) {
                            if (b != null && b.mark == EMPTY && !must.contains(b)) {
                                defends.add(b);
                            }
                        }
                        if (must.isEmpty()) {
                            bestMove = cells[defence.y * 100 + defence.x];
                            cells[bestMove.y * 100 + bestMove.x].makeMove(iAM);            //we place defensive threat to get to another cell
                            must.add(bestMove);
                            winFound = false;
                            rescan = true;
                            break;
                        }
                        if (!defends.isEmpty()) {
                            bestMove = defends.poll();
                            // poll removes the head of the queue; remove then drops one more copy
                            // of the same cell, since two windows can queue the same cell.
                            defends.remove(bestMove);
                            cells[bestMove.y * 100 + bestMove.x].makeMove(iAM);            //we place defensive threat to get to another cell
                            must.add(bestMove);
                            winFound = false;
                            rescan = true;
                            break;
                        }
                        break;
                    }
                }
                // The test stone comes off the grid and the move is kept as a copy of the now
                // empty cell.
                if (bestMove != null) {
                    cells[bestMove.y * 100 + bestMove.x].makeMove(EMPTY); //undo threat iAm made
                    bestMove = new Cell(bestMove);
                }
            }

            // An opponent open three is still unanswered; fours were handled earlier, so
            // maxEnemyRank here can only be OPEN_THREE. The strong strategy's move is taken.
            if (bestMove == null && maxEnemyRank > CLOSED_THREE) {
                bestMove = defence;
                bestThreatsUsed = 3;
            }

            // Second own-win search. The defender's reply level starts at 0 and mode is SEQUENCE,
            // which drops the set-wide branch of the same mode but keeps the BOTH_IN_ONE branch.
            if (bestMove == null && !STOP) {

                for (Tuple a : playerThreats) {
                    if (STOP) {
                        break;
                    }
                    entryCell = null;
                    usedThreats = bestThreatsUsed;
                    if (ThreatSpaceSearch(a, iAM, 0, 0, null, a.count, SEQUENCE)) {
                        if ((winLevel < bestLevel && usedThreats == bestThreatsUsed) || usedThreats > bestThreatsUsed) {
                            bestMove = new Cell(entryCell);
                            bestLevel = winLevel;
                            bestThreatsUsed = usedThreats;
                            if (bestThreatsUsed > 2) {
                                return new Location(bestMove.y, bestMove.x);
                            }
                        }
                        winFound = false;
                    }
                }
            }
            // Unless the chosen move already matches the opponent's rank, place it and rerun the
            // defence loop in SEQUENCE mode, reusing must and defends from the first loop.
            if (!STOP && (bestMove == null || !bestMove.FantasticFour)) {
                if (bestMove != null) {
                    cells[bestMove.y * 100 + bestMove.x].makeMove(iAM);//we place the move in order to figure counter threats
                }
                //search for significant threats
                boolean rescan = true;
                while (rescan) {
                    rescan = false;
                    for (Tuple a : enemyThreats) {
                        if (STOP) {
                            break;
                        }
                        usedThreats = 0;
                        entryCell = null;
                        if (!ThreatSpaceSearch(a, enemyOf(iAM), 0, 0, null, a.count, SEQUENCE)) {
                            continue;
                        }
                        if (bestMove != null) {
                            cells[bestMove.y * 100 + bestMove.x].makeMove(EMPTY); //clean lower move
                            bestMove = null;
                        }
                        if (must.contains(entryCell) && defends.isEmpty()) {
                            //we can lose
                            bestMove = null;
                            break;
                        }
                        for (Cell b : a.cells) {
                            if (b != null && b.mark == EMPTY && !must.contains(b)) {
                                defends.add(b);
                            }
                        }
                        if (must.isEmpty()) {
                            bestMove = cells[defence.y * 100 + defence.x];
                            cells[bestMove.y * 100 + bestMove.x].makeMove(iAM);
                            must.add(bestMove);
                            winFound = false;
                            rescan = true;
                            break;
                        }
                        if (!defends.isEmpty()) {
                            bestMove = defends.poll();
                            defends.remove(bestMove);
                            cells[bestMove.y * 100 + bestMove.x].makeMove(iAM);
                            must.add(bestMove);
                            winFound = false;
                            rescan = true;
                            break;
                        }
                        break;
                    }
                }
                if (bestMove != null) {
                    cells[bestMove.y * 100 + bestMove.x].makeMove(EMPTY); //clean lower move                    
                    bestMove = new Cell(bestMove);
                }
            }
            // Last check for a move without FantasticFour. Only opponent windows with more than
            // two stones are searched, and must and defends start fresh. Both empty ends of each
            // opponent open three are queued first, except the chosen cell. hashcode compares
            // positions because bestMove is a copy, not the grid cell.
            if (bestMove != null && !bestMove.FantasticFour && !STOP) {
                ArrayList<Tuple> seriousT = new ArrayList<>(15);
                for(Tuple a: enemyThreats)
                    if(a.count >2)
                        seriousT.add(a);

                must.clear();
                defends.clear();
                for (Tuple a : enemyThreats) {
                    if (a.rank == OPEN_THREE && a.cells[0].mark == EMPTY && a.cells[4].mark == EMPTY) {
                        if (a.cells[0].hashcode != bestMove.hashcode) {
                            defends.offer(a.cells[0]);
                        }
                        if (a.cells[4].hashcode != bestMove.hashcode) {
                            defends.offer(a.cells[4]);
                        }
                    }
                }
                cells[bestMove.y * 100 + bestMove.x].makeMove(iAM);
                must.add(bestMove);
                //search for significant threats
                boolean rescan = true;
                while (rescan) {
                    rescan = false;
                    for (Tuple a : seriousT) {
                        if (STOP) {
                            break;
                        }
                        usedThreats = 0;
                        entryCell = null;
                        if (!ThreatSpaceSearch(a, enemyOf(iAM), 0, 0, null, a.count, BOTH_IN_ONE)) {
                            continue;
                        }

                        // bestMove is never null at this point: each pass either places a new test
                        // stone or leaves the loop right after clearing it.
                        cells[bestMove.y * 100 + bestMove.x].makeMove(EMPTY); //clean lower move
                        bestMove = null;
                        if (must.contains(entryCell) && defends.isEmpty()) {
                            //we can lose
                            bestMove = null;
                            break;

                        }
                        for (Cell b : a.cells) {
                            if (b != null && b.mark == EMPTY && !must.contains(b)) {
                                defends.add(b);
                            }
                        }
                        if (must.isEmpty()) {
                            bestMove = cells[defence.y * 100 + defence.x];
                            cells[bestMove.y * 100 + bestMove.x].makeMove(iAM);            //we place defensive threat to get to another cell
                            must.add(bestMove);
                            winFound = false;
                            rescan = true;
                            break;
                        }
                        if (!defends.isEmpty()) {
                            bestMove = defends.poll();
                            defends.remove(bestMove);
                            cells[bestMove.y * 100 + bestMove.x].makeMove(iAM);            //we place defensive threat to get to another cell
                            must.add(bestMove);
                            winFound = false;
                            rescan = true;
                            break;
                        }
                        break;
                    }
                }
                if (bestMove != null) {
                    cells[bestMove.y * 100 + bestMove.x].makeMove(EMPTY); //clean lower move
                    bestMove = new Cell(bestMove);

                }

            }
            // Third own-win search, now in BOTH_IN_ONE mode, run only when every earlier phase
            // left no move.
            if (bestMove == null && !STOP) {
                for (Tuple a : playerThreats) {
                    if (STOP) {
                        break;
                    }
                    entryCell = null;
                    usedThreats = bestThreatsUsed;
                    if (ThreatSpaceSearch(a, iAM, 0, 0, null, a.count, BOTH_IN_ONE)) {
                        if ((winLevel < bestLevel && usedThreats == bestThreatsUsed) || usedThreats > bestThreatsUsed) {
                            bestMove = new Cell(entryCell);
                            bestLevel = winLevel;
                            bestThreatsUsed = usedThreats;
                            if (bestThreatsUsed > 2) {
                                return new Location(bestMove.y, bestMove.x);
                            }
                        }
                        winFound = false;
                    }
                }
            }
              
            // Final opponent search: if any opponent chain beats bestThreatsUsed, a copy of the
            // strong strategy's move is taken as the block.
            if (bestMove == null && !STOP) {                    
                for (Tuple a : enemyThreats) {
                    if (STOP) {
                        break;
                    }
                    usedThreats = bestThreatsUsed;
                    if (ThreatSpaceSearch(a, enemyOf(iAM), 0, 0, null, a.count, BOTH_IN_ONE)) {
                        if (usedThreats > bestThreatsUsed) {
                            bestMove = new Cell(defence);
                            bestThreatsUsed = usedThreats;
                        }
                        winFound = false;
                    }
                }
            }
            // With nothing chosen, the strong strategy's move is the answer.
            if (bestMove == null) {                
                bestMove = defence;
            }
        }        
        return new Location(bestMove.y,bestMove.x);           
    }

    /**
     * For callers with a raw array: wraps it in a SimpleBoard and runs the main getMove, so it
     * uses the same grid, timer and book state.
     */
    public Location getMove(int[][] board, int iAM) {
        SimpleBoard simpleBoard = new SimpleBoard(board);
        recursive = true;
        return getMove(simpleBoard, iAM);
    }

    public String getName() {
        return "Eduard The Star";
    }

    /**
     * Small int helpers used by the scoring, centre-distance and edge-clamping arithmetic.
     */
    static int abs(int y) {
        return (y > 0) ? y : -y;
    }

    static int min(int x, int y) {
        return (x < y) ? x : y;

    }

    static int max(int x, int y) {
        return (x > y) ? x : y;

    }

    static long max(long x, long y) {
        return (x > y) ? x : y;

    }

    /**
     * Builds the book key. It writes '-' for a 10-wide board, '+' for a 20-wide one and no sign
     * otherwise, so other sizes never match a book key. Then, row by row, each stone adds 0 for
     * WHITE or 1 for BLACK and letters for its row and column counted from 'A', and '!' closes the
     * key. On a 20-wide board a lone black stone at row 2, column 3 gives +1CD!.
     */
    public static String boardStatus(int[][] board) {
        StringBuilder s = new StringBuilder(250);
        int size = board.length;
        if (size == 10) {
            s.append('-');
        } else if (size == 20) {
            s.append('+');
        }
        for (int i, k = 0; k < size; k++) {
            for (i = 0; i < size; i++) {
                if (board[k][i] == WHITE) {
                    s.append(0);
                    s.append((char) ('A' + k));
                    s.append((char) ('A' + i));
                } else if (board[k][i] == BLACK) {
                    s.append(1);
                    s.append((char) ('A' + k));
                    s.append((char) ('A' + i));
                }
            }
        }
        s.append('!');
        return s.toString();

    }

    /**
     * A five-cell window plus the cells just before it (slot 5) and after it (slot 6). count,
     * player, rank and score are caches that gradeTuple, rateTuple and countThreats rewrite
     * whenever the window is regraded.
     */
    private static class Tuple {

        Cell[] cells;
        int[] cellindexes;
        int count, rank, enemy, player, direction;
        boolean hasNext = false;
        boolean hasPrevious = false;
        long score;

        Tuple(Cell[] cells, int[] cellindexes) {
            // clone copies the arrays but not the Cell objects, so the window always sees the live
            // marks on the grid.
            this.cells = cells.clone();
            this.cellindexes = cellindexes.clone();
        }

        public String toString() {
            return new StringBuilder().append("Tuple at ").append(cellindexes[0])
                    .append(" ").append(cellindexes[1]).append(" ").append(cellindexes[2])
                    .append(" ").append(cellindexes[3]).append(" ").append(cellindexes[4])
                    .append(" with count ").append(count).append(" and player ")
                    .append(player).toString();
        }

        /**
         * Mixes the five cell indexes into one value; equals is not overridden, so hash sets still
         * tell windows apart by identity.
         */
        public int hashCode() {
            return Long.hashCode(cellindexes[4] + Long.MIN_VALUE + cellindexes[3] * 10000 + cellindexes[2] * 10000 * 10000 + cellindexes[1] * 10000 * 10000 * 10000 + cellindexes[0] * 10000 * 10000 * 10000 * 10000);

        }

    }

}
