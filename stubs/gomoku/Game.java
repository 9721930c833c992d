// Stand-in for the hosting Gomoku game, the start: it does the game's part and no more. The Star
// plays WHITE and moves first, the Strong plays BLACK; each turn the player to move gets a new
// SimpleBoard over the board, and its stone goes where the returned Location says.
package gomoku;

public class Game {

    public static void main(String[] args) {
        int size = args.length > 0 ? Integer.parseInt(args[0]) : 10;
        int[][] board = new int[size][size];
        ComputerStrategy[] players = {new ComputerStrategyOpponentNetsajev(), new EduStrongStrategy()};
        int[] colours = {ComputerStrategyOpponentNetsajev.WHITE, ComputerStrategyOpponentNetsajev.BLACK};
        String result = "Draw: the board is full";
        for (int turn = 0; turn < size * size; turn++) {
            ComputerStrategy player = players[turn % 2];
            Location move = player.getMove(new SimpleBoard(board), colours[turn % 2]);
            int row = move.getRow(), column = move.getColumn();
            System.out.println((turn + 1) + ". " + player.getName() + ": row " + row + ", column " + column);
            board[row][column] = colours[turn % 2];
            if (five(board, row, column)) {
                result = player.getName() + " wins with five in a row";
                break;
            }
        }
        for (int[] line : board) {
            StringBuilder text = new StringBuilder();
            for (int cell : line) {
                text.append(cell == 0 ? " ." : cell < 0 ? " O" : " X");
            }
            System.out.println(text);
        }
        System.out.println(result);
        // The last Star move's Timer thread would keep the JVM alive until its task has run.
        System.exit(0);
    }

    /** Whether the stone at row, column stands in five or more of its colour in one line. */
    static boolean five(int[][] board, int row, int column) {
        int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] d : directions) {
            int count = 1;
            for (int side = -1; side <= 1; side += 2) {
                int r = row + side * d[0], c = column + side * d[1];
                while (r >= 0 && r < board.length && c >= 0 && c < board.length && board[r][c] == board[row][column]) {
                    count++;
                    r += side * d[0];
                    c += side * d[1];
                }
            }
            if (count >= 5) {
                return true;
            }
        }
        return false;
    }
}
