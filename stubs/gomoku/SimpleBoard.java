// Stand-in for the hosting Gomoku game's board view: it wraps the game's int[][]
// (board[row][column], WHITE -1, BLACK 1, EMPTY 0) and hands it to the strategies.
package gomoku;

public class SimpleBoard {

    private final int[][] board;

    public SimpleBoard(int[][] board) {
        this.board = board;
    }

    public int[][] getBoard() {
        return board;
    }
}
