// Stand-in for the hosting Gomoku game's strategy interface: the game is not here; only the
// members that the two strategies implement are written.
package gomoku;

public interface ComputerStrategy {

    Location getMove(SimpleBoard board, int player);

    String getName();
}
