package com.solvorio.games.cleverblocks.elements;

/**
 * A block's start place on the board: its row (0 to 4) and its column within that row.
 */
public class InitPositionCfg {
    /**
     * Stored as given, with no range check.
     */
    public int r;
    public int c;

    public InitPositionCfg(int r, int c) {
        this.r = r;
        this.c = c;
    }
}
