package gomoku;

/** Builds test boards from pictures: 'O' is WHITE, 'X' is BLACK, '.' is empty. */
final class Boards {

    private Boards() {
    }

    /** A size x size board whose top-left corner holds the picture; the rest is empty. */
    static int[][] board(int size, String... rows) {
        int[][] board = new int[size][size];
        for (int row = 0; row < rows.length; row++) {
            for (int column = 0; column < rows[row].length(); column++) {
                char c = rows[row].charAt(column);
                board[row][column] = c == 'O' ? ComputerStrategyOpponentNetsajev.WHITE
                        : c == 'X' ? ComputerStrategyOpponentNetsajev.BLACK : ComputerStrategyOpponentNetsajev.EMPTY;
            }
        }
        return board;
    }

    /** A new Star instance's first move, as the game asks for it. */
    static Location starMove(int[][] board, int colour) {
        return new ComputerStrategyOpponentNetsajev().getMove(new SimpleBoard(board), colour);
    }

    /** The move as "row,column", so a failed assertion shows the cell. */
    static String cell(Location move) {
        return move.getRow() + "," + move.getColumn();
    }
}
