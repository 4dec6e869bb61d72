package com.solvorio.games.cleverblocks.factory;

import com.solvorio.games.cleverblocks.elements.Coordinate;

import java.util.ArrayList;

/**
 * The predefined block shapes: the 19 fixed orientations of the 7 tetrominoes, one type id each.
 * Each shape is kept with its top-left at (0, 0) as x,y pairs: its cells, and the corners of its
 * outline in order on grid line crossings.
 */
public class TetrisBlocks {
    /**
     * Flat x,y pairs, four cells per shape. The row index is the type id, so the order must match
     * PATHS and the typeId written in level data.
     */
    private static final int[][] GRIDS = {
            {0,0, 1,0, 2,0, 3,0}, // 0: I, flat
            {0,0, 0,1, 0,2, 0,3}, // 1: I, upright
            {0,0, 1,0, 0,1, 1,1}, // 2: O
            {0,0, 1,0, 2,0, 1,1}, // 3: T, pointing down
            {1,0, 0,1, 1,1, 1,2}, // 4: T, pointing left
            {1,0, 0,1, 1,1, 2,1}, // 5: T, pointing up
            {0,0, 0,1, 1,1, 0,2}, // 6: T, pointing right
            {1,0, 2,0, 0,1, 1,1}, // 7: S, flat
            {0,0, 0,1, 1,1, 1,2}, // 8: S, upright
            {0,0, 1,0, 1,1, 2,1}, // 9: Z, flat
            {1,0, 0,1, 1,1, 0,2}, // 10: Z, upright
            {1,0, 1,1, 0,2, 1,2}, // 11: J, foot left
            {0,0, 0,1, 1,1, 2,1}, // 12: J, flat, hook up
            {0,0, 1,0, 0,1, 0,2}, // 13: J, foot right
            {0,0, 1,0, 2,0, 2,1}, // 14: J, flat, hook down
            {0,0, 0,1, 0,2, 1,2}, // 15: L, foot right
            {0,0, 1,0, 2,0, 0,1}, // 16: L, flat, hook down
            {0,0, 1,0, 1,1, 1,2}, // 17: L, foot left
            {2,0, 0,1, 1,1, 2,1}, // 18: L, flat, hook up
    };

    private static final int[][] PATHS = {
            {0,0, 4,0, 4,1, 0,1}, // 0
            {0,0, 1,0, 1,4, 0,4}, // 1
            {0,0, 2,0, 2,2, 0,2}, // 2
            {0,0, 3,0, 3,1, 2,1, 2,2, 1,2, 1,1, 0,1}, // 3
            {1,0, 2,0, 2,3, 1,3, 1,2, 0,2, 0,1, 1,1}, // 4
            {1,0, 2,0, 2,1, 3,1, 3,2, 0,2, 0,1, 1,1}, // 5
            {0,0, 1,0, 1,1, 2,1, 2,2, 1,2, 1,3, 0,3}, // 6
            {1,0, 3,0, 3,1, 2,1, 2,2, 0,2, 0,1, 1,1}, // 7
            {0,0, 1,0, 1,1, 2,1, 2,3, 1,3, 1,2, 0,2}, // 8
            {0,0, 2,0, 2,1, 3,1, 3,2, 1,2, 1,1, 0,1}, // 9
            {1,0, 2,0, 2,2, 1,2, 1,3, 0,3, 0,1, 1,1}, // 10
            {1,0, 2,0, 2,3, 0,3, 0,2, 1,2}, // 11
            {0,0, 1,0, 1,1, 3,1, 3,2, 0,2}, // 12
            {0,0, 2,0, 2,1, 1,1, 1,3, 0,3}, // 13
            {0,0, 3,0, 3,2, 2,2, 2,1, 0,1}, // 14
            {0,0, 1,0, 1,2, 2,2, 2,3, 0,3}, // 15
            {0,0, 3,0, 3,1, 1,1, 1,2, 0,2}, // 16
            {0,0, 2,0, 2,3, 1,3, 1,1, 0,1}, // 17
            {2,0, 3,0, 3,2, 0,2, 0,1, 2,1}, // 18
    };

    /**
     * The cells of the shape, moved by (ox, oy).
     */
    public static Coordinate[] getGrids(int typeId, int ox, int oy) {
        // A typeId outside 0 to 18 throws ArrayIndexOutOfBoundsException.
        return toCoordinates(GRIDS[typeId], ox, oy);
    }

    /**
     * The outline corners of the shape, moved by (ox, oy).
     */
    public static Coordinate[] getPathGrids(int typeId, int ox, int oy) {
        return toCoordinates(PATHS[typeId], ox, oy);
    }

    /**
     * Returns the type id whose cells equal the given cells once both have their top-left at
     * (0, 0), or -1 when no shape matches.
     */
    public static int checkType(ArrayList<Coordinate> grids) {
        // Every shape has four cells, so no other group size can match.
        if (grids == null || grids.size() != 4) return -1;
        // Subtracting left and top compares the group as if its top-left sat at (0, 0). For
        // example, (5,3),(6,3),(7,3),(6,4) become (0,0),(1,0),(2,0),(1,1), which is type 3.
        int left = Coordinate.findLeft(grids);
        int top = Coordinate.findTop(grids);
        for (int type = 0; type < GRIDS.length; type++) {
            // Counts how many of the group's cells appear among this shape's four cells.
            int matched = 0;
            for (Coordinate c : grids) {
                for (int i = 0; i < GRIDS[type].length; i += 2) {
                    if (c.x - left == GRIDS[type][i] && c.y - top == GRIDS[type][i + 1]) {
                        matched++;
                        break;
                    }
                }
            }
            // The first full match wins. The 19 tables hold different cell sets, so at most one
            // matches.
            if (matched == 4) return type;
        }
        return -1;
    }

    private static Coordinate[] toCoordinates(int[] xy, int ox, int oy) {
        // Two ints make one coordinate, so the length is halved. Each call builds a new array.
        Coordinate[] result = new Coordinate[xy.length / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Coordinate(xy[2 * i] + ox, xy[2 * i + 1] + oy);
        }
        return result;
    }
}
