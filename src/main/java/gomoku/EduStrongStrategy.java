/*
 * Picks a Gomoku move by scoring every empty point of the board. getMove copies the grid into a
 * Cell table indexed row*100 + col, then four grade passes slide a five-cell window along rows,
 * columns and both diagonals. Each window that is empty or holds one colour only is scored by
 * gradeTuple, given a centre bonus and attached to its five cells, whose scores add up. With at
 * most one stone on the board the top-scoring empty cell is returned directly. Otherwise
 * countThreats classifies each empty cell's windows into fours, threes and combinations, and
 * ThreatComparator ranks cells by those counts, so the grade passes must run first.
 */
package gomoku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * The two getMove overloads are the entry points; the other members build, grade and rank the cell
 * table they use.
 */
class EduStrongStrategy implements ComputerStrategy {
    /**
     * Mark values as read from the grid; the two colours are negatives of each other, which
     * gradeTuple relies on when it derives a window's enemy as owner * -1.
     */
    static final int WHITE = -1;
    static final int BLACK = 1;
    static final int EMPTY = 0;
    static final int TIME = 950;
    static final long INFINITY = Long.MAX_VALUE;
    static final long MINUS_INFINITY = Long.MIN_VALUE;
    /**
     * getMove rebuilds the cell table and reruns the evaluation only while this is true; it starts
     * true.
     */
    private boolean virgin = true;
    /**
     * Sparse table of SIZE*100*SIZE slots where the point at row r, column c sits at r*100 + c, so
     * slots for columns of SIZE or more stay null. The stride of 100 lets neighbours be reached by
     * fixed offsets (+1 right, +100 down, +101 down-right, +99 down-left) and keeps indexes
     * distinct while the board has fewer than 100 columns.
     */
    private Cell[] cells;
    /**
     * Board side length, overwritten from the grid on each getMove; being static, one value is
     * shared by all instances and read by Cell.getAffected.
     */
    static int SIZE = 10;
    /**
     * Colour the engine plays, stored by getMove.
     */
    private int iAM;

    /**
     * Maps either colour to the other; any value that is not WHITE, EMPTY included, yields WHITE.
     */
    private static int enemyOf(int player) {
        return player == WHITE ? BLACK : WHITE;
    }

    /**
     * Called for its side effect: each grade pass attaches live windows to their cells and adds
     * window scores to Cell.score. Each pass returns only the score of the last window it graded,
     * and getMove ignores the sum.
     */
    private long evaluation(int player) {
        return this.gradeColumns(player) + this.gradeRows(player) + this.gradeDiagsDown(player) + this.gradeDiagsUp(player);
    }

    /**
     * Down-right windows (+101 per step) from every start whose row and column are at most SIZE-5.
     * Slot 5 is the cell before the start (-101) and slot 6 the cell after the end (+505), filled
     * only when on the board. A window scoring above zero gets a centre bonus and is attached,
     * with that score, to each of its five cells.
     */
    private long gradeDiagsDown(int player) {
        long score = 0L;
        // Scratch arrays reused for every window; Tuple clones them. Slots 5 and 6 are only
        // rewritten when the neighbour exists, so the hasNext and hasPrevious flags, not the slot
        // contents, tell whether they are valid.
        Cell[] tupleCells = new Cell[7];
        int[] indexes = new int[7];

        for(int row = 0; row < SIZE - 4; ++row) {
            int rowBase = row * 100;

            for(int col = 0; col < SIZE - 4; ++col) {
                int start = rowBase + col;
                tupleCells[0] = this.cells[start];
                tupleCells[1] = this.cells[start + 101];
                tupleCells[2] = this.cells[start + 202];
                tupleCells[3] = this.cells[start + 303];
                tupleCells[4] = this.cells[start + 404];
                indexes[0] = start;
                indexes[1] = start + 101;
                indexes[2] = start + 202;
                indexes[3] = start + 303;
                indexes[4] = start + 404;
                boolean hasNext = false;
                boolean hasPrevious = false;
                // The after cell is (row+5, col+5); for SIZE 10 a start at (5,5) would put it at
                // (10,10), off the board, so hasNext stays false.
                if (row + 5 < SIZE && col + 5 < SIZE) {
                    hasNext = true;
                    indexes[6] = start + 505;
                    tupleCells[6] = this.cells[start + 505];
                }

                // The before cell (row-1, col-1) needs both coordinates above zero.
                if (row > 0 && col > 0) {
                    hasPrevious = true;
                    indexes[5] = start - 101;
                    tupleCells[5] = this.cells[start - 101];
                }

                Tuple tuple = new Tuple(tupleCells, indexes);
                tuple.hasNext = hasNext;
                tuple.hasPrevious = hasPrevious;
                score = gradeTuple(tuple, player);
                // Zero means the window holds both colours and can never make five, so no cell
                // receives it.
                if (score > 0L) {
                    // Centre bonus from the window's start cell only: with SIZE 10 a start at
                    // (5,5) adds 10 - 0 - 0 = 10, a start at (0,0) adds 10 - 5 - 5 = 0.
                    score += SIZE - abs(SIZE / 2 - col) - abs(SIZE / 2 - row);
                    this.cells[start].tuples.add(tuple);
                    this.cells[start].score += score;
                    this.cells[start + 101].tuples.add(tuple);
                    this.cells[start + 101].score += score;
                    this.cells[start + 202].tuples.add(tuple);
                    this.cells[start + 202].score += score;
                    this.cells[start + 303].tuples.add(tuple);
                    this.cells[start + 303].score += score;
                    this.cells[start + 404].tuples.add(tuple);
                    this.cells[start + 404].score += score;
                }
            }
        }

        return score;
    }

    /**
     * Same scheme in the down-left direction (+99 per step, one row down and one column left).
     * Starts lie in columns 4 to SIZE-1 so the fifth cell stays in column 0 or more; before is
     * up-right (-99) and after is down-left (+495).
     */
    private long gradeDiagsUp(int player) {
        long score = 0L;
        Cell[] tupleCells = new Cell[7];
        int[] indexes = new int[7];

        for(int col = 4; col < SIZE; ++col) {
            for(int row = 0; row + 4 < SIZE; ++row) {
                int start = row * 100 + col;
                tupleCells[0] = this.cells[start];
                tupleCells[1] = this.cells[start + 100 - 1];
                tupleCells[2] = this.cells[start + 200 - 2];
                tupleCells[3] = this.cells[start + 300 - 3];
                tupleCells[4] = this.cells[start + 400 - 4];
                indexes[0] = start;
                indexes[1] = start + 100 - 1;
                indexes[2] = start + 200 - 2;
                indexes[3] = start + 300 - 3;
                indexes[4] = start + 400 - 4;
                boolean hasNext = false;
                boolean hasPrevious = false;
                // col - 4 > 0 means the after cell's column col-5 is at least 0; a start in column
                // 4 ends in column 0 and gets no after cell.
                if (row + 5 < SIZE && col - 4 > 0) {
                    hasNext = true;
                    indexes[6] = start + 500 - 5;
                    tupleCells[6] = this.cells[start + 500 - 5];
                }

                // The before cell is one row up and one column right, so it needs row above 0 and
                // col+1 inside the board.
                if (row > 0 && col + 1 < SIZE) {
                    hasPrevious = true;
                    indexes[5] = start - 100 + 1;
                    tupleCells[5] = this.cells[start - 100 + 1];
                }

                Tuple tuple = new Tuple(tupleCells, indexes);
                tuple.hasNext = hasNext;
                tuple.hasPrevious = hasPrevious;
                score = gradeTuple(tuple, player);
                if (score > 0L) {
                    score += SIZE - abs(SIZE / 2 - col) - abs(SIZE / 2 - row);
                    this.cells[start].tuples.add(tuple);
                    this.cells[start].score += score;
                    this.cells[start + 100 - 1].tuples.add(tuple);
                    this.cells[start + 100 - 1].score += score;
                    this.cells[start + 200 - 2].tuples.add(tuple);
                    this.cells[start + 200 - 2].score += score;
                    this.cells[start + 300 - 3].tuples.add(tuple);
                    this.cells[start + 300 - 3].score += score;
                    this.cells[start + 400 - 4].tuples.add(tuple);
                    this.cells[start + 400 - 4].score += score;
                }
            }
        }

        return score;
    }

    /**
     * Horizontal windows: starts at columns 0 to SIZE-5 on every row, step +1, with the cells
     * directly left and right as before and after.
     */
    private long gradeRows(int player) {
        long score = 0L;
        Cell[] tupleCells = new Cell[7];
        int[] indexes = new int[7];

        for(int row = 0; row < SIZE; ++row) {
            int rowBase = row * 100;

            for(int col = 0; col < SIZE - 4; ++col) {
                int start = rowBase + col;
                tupleCells[0] = this.cells[start];
                tupleCells[1] = this.cells[start + 1];
                tupleCells[2] = this.cells[start + 2];
                tupleCells[3] = this.cells[start + 3];
                tupleCells[4] = this.cells[start + 4];
                indexes[0] = start;
                indexes[1] = start + 1;
                indexes[2] = start + 2;
                indexes[3] = start + 3;
                indexes[4] = start + 4;
                boolean hasNext = false;
                boolean hasPrevious = false;
                if (col + 5 < SIZE) {
                    hasNext = true;
                    indexes[6] = start + 5;
                    tupleCells[6] = this.cells[start + 5];
                }

                if (col > 0) {
                    hasPrevious = true;
                    indexes[5] = start - 1;
                    tupleCells[5] = this.cells[start - 1];
                }

                Tuple tuple = new Tuple(tupleCells, indexes);
                tuple.hasNext = hasNext;
                tuple.hasPrevious = hasPrevious;
                score = gradeTuple(tuple, player);
                if (score > 0L) {
                    score += SIZE - abs(SIZE / 2 - col) - abs(SIZE / 2 - row);
                    this.cells[start].tuples.add(tuple);
                    this.cells[start].score += score;
                    this.cells[start + 1].tuples.add(tuple);
                    this.cells[start + 1].score += score;
                    this.cells[start + 2].tuples.add(tuple);
                    this.cells[start + 2].score += score;
                    this.cells[start + 3].tuples.add(tuple);
                    this.cells[start + 3].score += score;
                    this.cells[start + 4].tuples.add(tuple);
                    this.cells[start + 4].score += score;
                }
            }
        }

        return score;
    }

    /**
     * Vertical windows: starts at rows 0 to SIZE-5 in every column, step +100, with before at -100
     * and after at +500.
     */
    private long gradeColumns(int player) {
        long score = 0L;
        Cell[] tupleCells = new Cell[7];
        int[] indexes = new int[7];

        for(int col = 0; col < SIZE; ++col) {
            for(int row = 0; row < SIZE - 4; ++row) {
                int start = row * 100 + col;
                tupleCells[0] = this.cells[start];
                tupleCells[1] = this.cells[start + 100];
                tupleCells[2] = this.cells[start + 200];
                tupleCells[3] = this.cells[start + 300];
                tupleCells[4] = this.cells[start + 400];
                indexes[0] = start;
                indexes[1] = start + 100;
                indexes[2] = start + 200;
                indexes[3] = start + 300;
                indexes[4] = start + 400;
                boolean hasNext = false;
                boolean hasPrevious = false;
                if (row + 5 < SIZE) {
                    hasNext = true;
                    indexes[6] = start + 500;
                    tupleCells[6] = this.cells[start + 500];
                }

                if (row > 0) {
                    hasPrevious = true;
                    indexes[5] = start - 100;
                    tupleCells[5] = this.cells[start - 100];
                }

                Tuple tuple = new Tuple(tupleCells, indexes);
                tuple.hasNext = hasNext;
                tuple.hasPrevious = hasPrevious;
                score = gradeTuple(tuple, player);
                if (score > 0L) {
                    score += SIZE - abs(SIZE / 2 - col) - abs(SIZE / 2 - row);
                    this.cells[start].tuples.add(tuple);
                    this.cells[start].score += score;
                    this.cells[start + 100].tuples.add(tuple);
                    this.cells[start + 100].score += score;
                    this.cells[start + 200].tuples.add(tuple);
                    this.cells[start + 200].score += score;
                    this.cells[start + 300].tuples.add(tuple);
                    this.cells[start + 300].score += score;
                    this.cells[start + 400].tuples.add(tuple);
                    this.cells[start + 400].score += score;
                }
            }
        }

        return score;
    }

    /**
     * Reads only slots 0 to 4. The first stone fixes the owner; a later stone of the other colour
     * makes the window dead and returns 0 without setting player, enemy or count. Otherwise it
     * records owner, enemy and stone count and scores from a higher table when the owner is
     * player: three stones give 15000 for player but 1800 for the opponent. The default branches
     * cover five stones.
     */
    private static long gradeTuple(Tuple tuple, int player) {
        int owner = 0;
        int stones = 0;
        Cell[] tupleCells = tuple.cells;

        for(int i = 0; i < 5; ++i) {
            if (tupleCells[i].mark != EMPTY) {
                // owner still being EMPTY means no stone has been seen yet in this window.
                if (owner != EMPTY) {
                    if (tupleCells[i].mark != owner) {
                        tuple.score = 0L;
                        return 0L;
                    }

                    ++stones;
                } else {
                    owner = tupleCells[i].mark;
                    ++stones;
                }
            }
        }

        tuple.player = owner;
        tuple.enemy = owner * -1;
        tuple.count = stones;
        if (stones > 0) {
            if (owner == player) {
                switch(stones) {
                    case 1:
                        tuple.score = 35L;
                        return 35L;
                    case 2:
                        tuple.score = 800L;
                        return 800L;
                    case 3:
                        tuple.score = 15000L;
                        return 15000L;
                    case 4:
                        tuple.score = 800000L;
                        return 800000L;
                    default:
                        tuple.score = 8000000L;
                        return 8000000L;
                }
            } else {
                switch(stones) {
                    case 1:
                        tuple.score = 15L;
                        return 15L;
                    case 2:
                        tuple.score = 400L;
                        return 400L;
                    case 3:
                        tuple.score = 1800L;
                        return 1800L;
                    case 4:
                        tuple.score = 100000L;
                        return 100000L;
                    default:
                        tuple.score = 1000000L;
                        return 1000000L;
                }
            }
        } else {
            // An empty window keeps player, enemy, count and score at 0 but returns 7, so callers
            // still attach it and cells in open areas gain score.
            return 7L;
        }
    }

    /**
     * Classifies the windows attached to one empty cell and writes counts, magnitude, total and
     * bonus score onto it. The first loop handles single windows: fours, and threes where a stone
     * here yields four in a row (open) or a gapped or one-sided four (closed). The second loop
     * handles pairs of same-coloured windows sharing no stone. Counts cover both colours; player
     * only drives the FantasticFour flag.
     */
    private static void countThreats(Cell cell, int player) {
        // Copied into an array so the pair loop can index windows and start its inner loop at the
        // outer position.
        Tuple[] tuples = new Tuple[cell.tuples.size()];
        int tupleCount = 0;
        Iterator<Tuple> iterator = cell.tuples.iterator();

        while(iterator.hasNext()) {
            tuples[tupleCount++] = iterator.next();
        }

        int fourByFour = 0;
        int threeByFour = 0;
        int twoByFour = 0;
        int four = 0;
        int open3 = 0;
        int closed3 = 0;
        int threeByThree = 0;
        int twoByThree = 0;
        int twoByTwo = 0;

        for(Tuple tuple : tuples) {
            // Only empty cells are passed in, so a window here with count above 3 holds four
            // stones and this cell is its single gap.
            if (tuple.count >= 3) {
                if (tuple.count > 3) {
                    ++four;
                    // A four of player's colour sets the flag and this branch never clears it,
                    // though the open-three branch below assigns it outright.
                    if (!cell.FantasticFour) {
                        cell.FantasticFour = tuple.player == player;
                    }

                    cell.score += 10000L;
                } else {
                    // For a three this cell is one of the two empty slots. Each branch matches one
                    // placement of the empties and decides whether filling this cell leaves four
                    // consecutive stones (open) or a gapped or one-sided four (closed); the end
                    // tests only check that slot 5 or 6 is on the board and not an enemy stone.
                    boolean open = false;
                    boolean closed = false;
                    int[] indexes = tuple.cellindexes;
                    Cell[] tupleCells = tuple.cells;
                    // Stones in slots 2 to 4, this cell at 1: filling it gives stones 1 to 4
                    // bounded by empty slot 0 and the after cell, open when the after cell is free
                    // of the enemy.
                    if (tupleCells[0].mark == EMPTY && tupleCells[1].mark == EMPTY && indexes[1] == cell.hashcode) {
                        if (tuple.hasNext && tupleCells[6].mark != tuple.enemy) {
                            open = true;
                        }
                    } else if (tupleCells[3].mark == EMPTY && tupleCells[4].mark == EMPTY && indexes[3] == cell.hashcode) {
                        if (tuple.hasPrevious && tupleCells[5].mark != tuple.enemy) {
                            open = true;
                        }
                    } else if (tupleCells[1].mark == EMPTY && tupleCells[4].mark == EMPTY) {
                        if (cell.hashcode == indexes[1]) {
                            if (tuple.hasPrevious && tupleCells[5].mark != tuple.enemy) {
                                open = true;
                            } else if (tuple.hasNext && tupleCells[6].mark != tuple.enemy) {
                                closed = true;
                            }
                        } else if (cell.hashcode == indexes[4]) {
                            if (tuple.hasPrevious && tupleCells[5].mark != tuple.enemy) {
                                closed = true;
                            } else if (tuple.hasNext && tupleCells[6].mark != tuple.enemy) {
                                closed = true;
                            }
                        }
                    } else if (tupleCells[0].mark == EMPTY && tupleCells[2].mark == EMPTY) {
                        if (cell.hashcode == indexes[0]) {
                            if (tuple.hasNext && tupleCells[6].mark != tuple.enemy) {
                                closed = true;
                            } else if (tuple.hasPrevious && tupleCells[5].mark != tuple.enemy) {
                                closed = true;
                            }
                        } else if (cell.hashcode == indexes[2]) {
                            if (tuple.hasNext && tupleCells[6].mark != tuple.enemy) {
                                open = true;
                            } else if (tuple.hasPrevious && tupleCells[5].mark != tuple.enemy) {
                                closed = true;
                            }
                        }
                    } else if (tupleCells[0].mark == EMPTY && tupleCells[3].mark == EMPTY) {
                        if (cell.hashcode == indexes[0]) {
                            if (tuple.hasNext && tupleCells[6].mark != tuple.enemy) {
                                closed = true;
                            } else if (tuple.hasPrevious && tupleCells[5].mark != tuple.enemy) {
                                closed = true;
                            }
                        } else if (cell.hashcode == indexes[3]) {
                            if (tuple.hasNext && tupleCells[6].mark != tuple.enemy) {
                                open = true;
                            } else if (tuple.hasPrevious && tupleCells[5].mark != tuple.enemy) {
                                closed = true;
                            }
                        }
                    } else if (tupleCells[2].mark == EMPTY && tupleCells[4].mark == EMPTY) {
                        if (cell.hashcode == indexes[2]) {
                            if (tuple.hasPrevious && tupleCells[5].mark != tuple.enemy) {
                                open = true;
                            } else if (tuple.hasNext && tupleCells[6].mark != tuple.enemy) {
                                closed = true;
                            }
                        } else if (cell.hashcode == indexes[4]) {
                            if (tuple.hasPrevious && tupleCells[5].mark != tuple.enemy) {
                                closed = true;
                            } else if (tuple.hasNext && tupleCells[6].mark != tuple.enemy) {
                                closed = true;
                            }
                        }
                    }

                    // A three matching none of the branches, such as stones in slots 1 to 3, adds
                    // nothing. An open three sets the flag to whether it belongs to player,
                    // replacing any earlier value.
                    if (open) {
                        ++open3;
                        cell.FantasticFour = player == tuple.player;
                        cell.score += 1000L;
                    }

                    if (closed) {
                        ++closed3;
                        cell.score += 100L;
                    }
                }
            }
        }

        // Combine pairs of tuples of the same player that share no stone
        for(int first = 0; first < tupleCount; ++first) {
            Tuple tuple = tuples[first];
            if (tuple.count >= 2) {
                int[] indexes = tuple.cellindexes;
                Cell[] tupleCells = tuple.cells;
                // A window with exactly two stones only joins pairs when both outside neighbours
                // exist and neither is the enemy's; windows with three or more stones always
                // qualify.
                if (tuple.count != 2 || tuple.hasNext && tuple.hasPrevious && tupleCells[5].mark != tuple.enemy && tupleCells[6].mark != tuple.enemy) {
                    pairs:
                    for(int second = first; second < tupleCount; ++second) {
                        if (first != second) {
                            Tuple other = tuples[second];
                            // Both windows must share a colour, which need not be player's; the
                            // count of at least 2 also excludes empty windows, whose player is 0.
                            if (other.count >= 2 && tuple.player == other.player) {
                                ArrayList<Integer> stones = new ArrayList<>(5);
                                ArrayList<Integer> otherStones = new ArrayList<>(5);
                                int[] otherIndexes = other.cellindexes;
                                Cell[] otherCells = other.cells;
                                if (other.count != 2 || other.hasNext && other.hasPrevious && otherCells[5].mark != other.enemy && otherCells[6].mark != other.enemy) {
                                    // Gathers absolute cell indexes of each window's stones, so
                                    // stones shared by windows in different directions are still
                                    // detected.
                                    for(int i = 0; i < 5; ++i) {
                                        if (tupleCells[i].mark != EMPTY) {
                                            stones.add(indexes[i]);
                                        }

                                        if (otherCells[i].mark != EMPTY) {
                                            otherStones.add(otherIndexes[i]);
                                        }
                                    }

                                    for(Integer stone : stones) {
                                        for(Integer otherStone : otherStones) {
                                            if (stone.intValue() == otherStone.intValue()) {
                                                continue pairs;
                                            }
                                        }
                                    }

                                    // Orders the two counts so the key is smaller*10 + larger: a
                                    // three with a two gives 23. Keys not listed add nothing.
                                    int low = tuple.count;
                                    int high = other.count;
                                    if (low > high) {
                                        int swap = low;
                                        low = high;
                                        high = swap;
                                    }

                                    switch(low * 10 + high) {
                                        case 22:
                                            ++twoByTwo;
                                            cell.score += 2000L;
                                            break;
                                        case 23:
                                            ++twoByThree;
                                            cell.score += 4500L;
                                            break;
                                        case 24:
                                            ++twoByFour;
                                            cell.score += 20000L;
                                            break;
                                        case 33:
                                            ++threeByThree;
                                            cell.score += 8000L;
                                            break;
                                        case 34:
                                            ++threeByFour;
                                            cell.score += 60000L;
                                            break;
                                        case 44:
                                            ++fourByFour;
                                            cell.score += 777777L;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        cell.threat4x4 = fourByFour;
        cell.threat3x4 = threeByFour;
        cell.threat2x4 = twoByFour;
        cell.threat4 = four;
        cell.threat3x3 = threeByThree;
        cell.threat2x3 = twoByThree;
        cell.threatOpen3 = open3;
        cell.threatClosed3 = closed3;
        cell.threat2x2 = twoByTwo;
        // Magnitude records the strongest class present: 4 for any four-level threat, 3 for any
        // three-level one, 2 for a double two; with none it keeps its earlier value, 0 on a
        // freshly built cell.
        if (twoByFour > 0 || four > 0 || threeByFour > 0 || fourByFour > 0) {
            cell.magnitude = 4;
        } else if (twoByThree > 0 || threeByThree > 0 || open3 > 0 || closed3 > 0) {
            cell.magnitude = 3;
        } else if (twoByTwo > 0) {
            cell.magnitude = 2;
        }

        // Total of all counted threats; ThreatComparator uses zero here to rank threat-free cells
        // below every cell that has one.
        cell.threats = twoByTwo + closed3 + open3 + twoByThree + threeByThree + four + twoByFour + threeByFour + fourByFour;
    }

    /**
     * Reads the grid, sizes the board, and while virgin is true rebuilds the cell table, collects
     * empty cells in row-major order and grades every window from iAM's side. It then picks one
     * empty cell and returns its row and column.
     */
    public Location getMove(SimpleBoard board, int iAM) {
        this.iAM = iAM;
        int[][] grid = board.getBoard();
        // Only the row count is read, so the grid is taken as square.
        SIZE = grid.length;
        ArrayList<Cell> emptyCells = new ArrayList<>(SIZE * SIZE + 1);
        if (this.virgin) {
            // Fresh Cell objects start with zero score, no tuples and zero threat fields; the
            // evaluation must follow the loop because windows read neighbouring cells.
            this.cells = new Cell[SIZE * 100 * SIZE];

            for(int row = 0; row < SIZE; ++row) {
                int rowBase = row * 100;

                for(int col = 0; col < SIZE; ++col) {
                    Cell cell = this.cells[rowBase + col] = new Cell(grid[row][col], row, col);
                    if (cell.mark == EMPTY) {
                        emptyCells.add(cell);
                    }
                }
            }

            // Fills each cell's tuples list and score, which countThreats and the sorts below
            // depend on.
            this.evaluation(iAM);
        } else {
            for(int row = 0; row < SIZE; ++row) {
                int rowBase = row * 100;

                for(int col = 0; col < SIZE; ++col) {
                    if (this.cells[rowBase + col].mark != grid[row][col]) {
                        // changed cells are not updated
                    }
                }
            }
        }

        int size = emptyCells.size();
        // True when at most one stone is on the board: a 10x10 board with one stone has 99 empty
        // cells, more than 98. Then the highest score wins without threat analysis; the sort is
        // stable and ascending, so after reversing, among equal scores the cell latest in
        // row-major order comes first.
        if (size > SIZE * SIZE - 2) {
            Collections.sort(emptyCells);
            Collections.reverse(emptyCells);
            // Passes row (y) first, then column (x).
            return new Location(emptyCells.get(0).y, emptyCells.get(0).x);
        } else {
            int count = size;
            Cell[] candidates = new Cell[size];
            Iterator<Cell> iterator = emptyCells.iterator();

            while(iterator.hasNext()) {
                // Fills the array from the end, leaving candidates in reverse row-major order; the
                // stable sort below keeps that order among cells the comparator treats as equal.
                candidates[--size] = iterator.next();
            }

            // Threat fields must be set on every candidate before sorting, since the comparator
            // reads them.
            for(int i = 0; i < count; ++i) {
                countThreats(candidates[i], iAM);
            }

            // Reversing the comparator sorts strongest first, so candidates[0] is the move.
            Arrays.sort(candidates, (new ThreatComparator()).reversed());
            return new Location(candidates[0].y, candidates[0].x);
        }
    }

    public String getName() {
        return "Eduard The Strong";
    }

    /**
     * Wraps a raw grid in SimpleBoard and delegates to the main overload.
     */
    public Location getMove(int[][] board, int iAM) {
        return this.getMove(new SimpleBoard(board), iAM);
    }

    int max(int a, int b) {
        return a > b ? a : b;
    }

    int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * Absolute value used by the centre bonus in the grade passes.
     */
    static int abs(int value) {
        return value > 0 ? value : -value;
    }

    /**
     * Orders cells from weakest to strongest, so getMove reverses it. A cell with any threat
     * outranks one with none, and two threat-free cells compare by score. When both have magnitude
     * 4, or both magnitude 3, the one alone carrying FantasticFour wins. Otherwise counts are
     * compared in a fixed priority: 4x4, 3x4, 2x4, four, open three, 3x3, 2x3, 2x2, closed three,
     * and finally score.
     */
    class ThreatComparator implements Comparator<Cell> {
        public int compare(Cell first, Cell second) {
            if (first.threats == 0 && second.threats == 0) {
                return first.compareTo(second);
            } else if (second.threats == 0) {
                return 1;
            } else if (first.threats == 0) {
                return -1;
            } else {
                if (first.magnitude == 4 && second.magnitude == 4) {
                    if (first.FantasticFour && !second.FantasticFour) {
                        return 1;
                    }

                    if (second.FantasticFour && !first.FantasticFour) {
                        return -1;
                    }
                }

                if (first.magnitude == 3 && second.magnitude == 3) {
                    if (first.FantasticFour && !second.FantasticFour) {
                        return 1;
                    }

                    if (second.FantasticFour && !first.FantasticFour) {
                        return -1;
                    }
                }

                // Example: a cell with one open three beats a cell with three 2x2 pairs, because
                // threatOpen3 is compared before threat2x2 and all earlier counts are zero for
                // both.
                if (first.threat4x4 > second.threat4x4) {
                    return 1;
                } else if (first.threat4x4 < second.threat4x4) {
                    return -1;
                } else if (first.threat3x4 > second.threat3x4) {
                    return 1;
                } else if (first.threat3x4 < second.threat3x4) {
                    return -1;
                } else if (first.threat2x4 > second.threat2x4) {
                    return 1;
                } else if (first.threat2x4 < second.threat2x4) {
                    return -1;
                } else if (first.threat4 > second.threat4) {
                    return 1;
                } else if (first.threat4 < second.threat4) {
                    return -1;
                } else if (first.threatOpen3 > second.threatOpen3) {
                    return 1;
                } else if (first.threatOpen3 < second.threatOpen3) {
                    return -1;
                } else if (first.threat3x3 > second.threat3x3) {
                    return 1;
                } else if (first.threat3x3 < second.threat3x3) {
                    return -1;
                } else if (first.threat2x3 > second.threat2x3) {
                    return 1;
                } else if (first.threat2x3 < second.threat2x3) {
                    return -1;
                } else if (first.threat2x2 > second.threat2x2) {
                    return 1;
                } else if (first.threat2x2 < second.threat2x2) {
                    return -1;
                } else if (first.threatClosed3 > second.threatClosed3) {
                    return 1;
                } else {
                    return first.threatClosed3 < second.threatClosed3 ? -1 : first.compareTo(second);
                }
            }
        }
    }

    /**
     * One board point: hashcode doubles as its index in cells, score accumulates window scores and
     * countThreats bonuses, tuples holds the live windows through it, and the threat fields are
     * written by countThreats.
     */
    private class Cell implements Comparable<Cell> {
        int mark;
        int x;
        int y;
        /**
         * A point lies in at most five windows per direction, 20 in all, so the initial capacity
         * covers it.
         */
        ArrayList<Tuple> tuples = new ArrayList<>(25);
        long score;
        int magnitude;
        int threat4x4;
        int threat4;
        int threat3x4;
        int threat3x3;
        int threat2x2;
        int threat2x4;
        int threat2x3;
        int threatOpen3;
        int threatClosed3;
        int threats;
        int hashcode;
        /**
         * Set by countThreats from a four, or the latest open three, of the player passed in;
         * ThreatComparator uses it to break ties between cells of equal magnitude 3 or 4.
         */
        boolean FantasticFour;

        /**
         * Returns the empty cells within four steps along this cell's column, row and both
         * diagonals, excluding itself; a point in the middle of a large empty board gets up to 32.
         * Each line's range is clipped to the board before it is walked.
         */
        ArrayList<Cell> getAffected() {
            ArrayList<Cell> affected = new ArrayList<>(33);

            int row;
            int col;
            // Column: rows y-4 to y+4, clipped to 0 and SIZE-1.
            for(row = max(this.y - 4, 0); row < min(SIZE, this.y + 5); ++row) {
                if (row != this.y && cells[row * 100 + this.x].mark == EMPTY) {
                    affected.add(cells[row * 100 + this.x]);
                }
            }

            // Row: here row holds a raw cells index, starting at column max(x-4, 0) of row y and
            // stopping once the column part reaches min(SIZE, x+5).
            for(row = this.y * 100 + max(this.x - 4, 0); row - this.y * 100 < min(SIZE, this.x + 5); ++row) {
                if (row != this.y * 100 + this.x && cells[row].mark == EMPTY) {
                    affected.add(cells[row]);
                }
            }

            // Down-right diagonal: the start four steps up-left is slid along the diagonal until
            // both coordinates are at least 0. Example SIZE 10, y 2, x 5: start (-2,1) becomes
            // (0,3), rowEnd is 7, and the walk visits (0,3) to (6,9), skipping (2,5).
            row = this.y - 4;
            col = this.x - 4;
            if (row < 0) {
                col -= row;
                row = 0;
            }

            if (col < 0) {
                row -= col;
                col = 0;
            }

            int rowEnd = this.y + 5;
            int colEnd = this.x + 5;
            if (rowEnd > SIZE) {
                colEnd -= rowEnd - SIZE;
                rowEnd = SIZE;
            }

            // Only rowEnd bounds the walk, so a column overshoot is turned into an earlier row
            // stop.
            if (colEnd > SIZE) {
                rowEnd -= colEnd - SIZE;
            }

            while(row < rowEnd) {
                if (row != this.y && cells[row * 100 + col].mark == EMPTY) {
                    affected.add(cells[row * 100 + col]);
                }

                ++row;
                ++col;
            }

            // Up-right diagonal: the start four steps down-left is pulled back onto the board,
            // then the walk goes up and right until colEnd, cut short when four steps up would
            // leave the board. Example SIZE 10, y 2, x 5: start (6,1), rowEnd -3 turns colEnd from
            // 10 into 8, visiting (6,1) to (0,7) and skipping (2,5).
            row = this.y + 4;
            col = this.x - 4;
            if (row >= SIZE) {
                // SIZE - row - 1 is negative here, so subtracting it moves the column right by the
                // amount the row is pulled up: y 8 on SIZE 10 gives row 12, column +3, row 9.
                col -= SIZE - row - 1;
                row = SIZE - 1;
            }

            if (col < 0) {
                row += col;
                col = 0;
            }

            rowEnd = this.y - 5;
            colEnd = this.x + 5;
            if (rowEnd < 0) {
                colEnd += rowEnd + 1;
            }

            if (colEnd > SIZE) {
                colEnd = SIZE;
            }

            while(col < colEnd) {
                if (row != this.y && cells[row * 100 + col].mark == EMPTY) {
                    affected.add(cells[row * 100 + col]);
                }

                ++col;
                --row;
            }

            return affected;
        }

        /**
         * Takes the row before the column; hashcode gets the same row*100 + col index used for
         * cells.
         */
        Cell(int mark, int y, int x) {
            this.FantasticFour = false;
            this.magnitude = 0;
            this.mark = mark;
            this.x = x;
            this.y = y;
            this.hashcode = y * 100 + x;
        }

        /**
         * Equality and hashCode go by position only, matching the cells index.
         */
        public boolean equals(Object o) {
            if (o instanceof Cell) {
                Cell other = (Cell)o;
                if (other.x == this.x && other.y == this.y) {
                    return true;
                }
            }

            return false;
        }

        public int hashCode() {
            return this.x + this.y * 100;
        }

        /**
         * Orders by accumulated score alone, so different points with equal scores compare as 0.
         */
        public int compareTo(Cell other) {
            if (this.score > other.score) {
                return 1;
            } else {
                return this.score < other.score ? -1 : 0;
            }
        }

        /**
         * Debug text with position, score, every threat count and the flag.
         */
        public String toString() {
            return "Move: row " + this.y + " and col " + this.x + " with points " + this.score + " and threats 4x4 " + this.threat4x4 + " 3x4 " + this.threat3x4 + " 2x4 " + this.threat2x4 + " Four " + this.threat4 + " 3x3 " + this.threat3x3 + " 2x3 " + this.threat2x3 + " Open3 " + this.threatOpen3 + " Closed3 " + this.threatClosed3 + " 2x2 " + this.threat2x2 + ". Fantastic? " + this.FantasticFour;
        }
    }

    /**
     * Five-cell window plus its outside neighbours: slots 0 to 4 are the window in walking order,
     * slot 5 the cell before slot 0 and slot 6 the cell after slot 4, valid only when hasPrevious
     * or hasNext is set. cellindexes holds the matching cells indexes; player, enemy and count
     * come from gradeTuple.
     */
    private static class Tuple {
        Cell[] cells;
        int[] cellindexes;
        long score;
        int player;
        int enemy;
        int count;
        boolean hasNext = false;
        boolean hasPrevious = false;

        Tuple(Cell[] cells, int[] indexes) {
            // Clones because the grade passes reuse one pair of scratch arrays for every window.
            this.cells = cells.clone();
            this.cellindexes = indexes.clone();
        }
    }
}
