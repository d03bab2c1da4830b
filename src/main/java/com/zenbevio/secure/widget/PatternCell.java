package com.zenbevio.secure.widget;

/**
 * A dot of the 3x3 pattern grid; one shared instance per dot.
 */
public class PatternCell {
    private static final PatternCell[][] cells = new PatternCell[3][3];

    static {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                cells[r][c] = new PatternCell(r, c);
            }
        }
    }

    public final int row;
    public final int column;

    private PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public static PatternCell of(int row, int column) {
        return cells[row][column];
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
