/*
 * Mutable integer grid point with public x and y, plus static helpers that measure the bounds of
 * point sets given as arrays or lists. Block uses calcWidth, calcHeight, findLeft and findTop on
 * its cell arrays to get its span in tiles and its loaded top-left cell.
 */
package com.solvorio.games.cleverblocks.elements;

import java.util.ArrayList;

public class Coordinate {
    public int x;
    public int y;

    public Coordinate() {
    }

    public Coordinate(int x,int y) {
        this.x = x;
        this.y = y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Overloads rather than overrides equals(Object), so it is chosen only when the argument's
     * static type is Coordinate, as in Block.translate.
     */
    public boolean equals(Coordinate coordinate) {
        if (coordinate == null)
            return false;
        return coordinate.x == x && coordinate.y == y;
    }

    /**
     * Inclusive span of x values: xs 2, 3 and 5 give 5 - 2 + 1 = 4, a single point gives 1, and
     * null or empty gives 0.
     */
    public static int calcWidth(ArrayList<Coordinate> coordinates) {
        if (coordinates == null || coordinates.size() == 0)
            return 0;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int count = coordinates.size();
        for (int i = 0;i < count;i++) {
            if (coordinates.get(i).x < min) {
                min = coordinates.get(i).x;
            }
            if (coordinates.get(i).x > max) {
                max = coordinates.get(i).x;
            }
        }
        return max - min + 1;
    }

    /**
     * Array form of the same span computation, with the same result for null or empty input.
     */
    public static int calcWidth(Coordinate[] coordinates) {
        if (coordinates == null || coordinates.length == 0)
            return 0;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int count = coordinates.length;
        for (int i = 0;i < count;i++) {
            if (coordinates[i].x < min) {
                min = coordinates[i].x;
            }
            if (coordinates[i].x > max) {
                max = coordinates[i].x;
            }
        }
        return max - min + 1;
    }

    /**
     * Inclusive span of y values, counted like calcWidth; null or empty gives 0.
     */
    public static int calcHeight(ArrayList<Coordinate> coordinates) {
        if (coordinates == null || coordinates.size() == 0)
            return 0;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int count = coordinates.size();
        for (int i = 0;i < count;i++) {
            if (coordinates.get(i).y < min) {
                min = coordinates.get(i).y;
            }
            if (coordinates.get(i).y > max) {
                max = coordinates.get(i).y;
            }
        }
        return max - min + 1;
    }

    /**
     * Array form of calcHeight; one point gives 1, null or empty gives 0.
     */
    public static int calcHeight(Coordinate[] coordinates) {
        if (coordinates == null || coordinates.length == 0)
            return 0;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int count = coordinates.length;
        for (int i = 0;i < count;i++) {
            if (coordinates[i].y < min) {
                min = coordinates[i].y;
            }
            if (coordinates[i].y > max) {
                max = coordinates[i].y;
            }
        }
        return max - min + 1;
    }

    /**
     * Smallest x; null gives 0, but an empty non-null array gives Integer.MAX_VALUE because the
     * loop never runs.
     */
    public static int findLeft(Coordinate[] coordinates) {
        if (coordinates == null)
            return 0;
        int left = Integer.MAX_VALUE;
        for (Coordinate c: coordinates) {
            if (left > c.x) {
                left = c.x;
            }
        }
        return left;
    }

    /**
     * List form, where both null and empty give 0.
     */
    public static int findLeft(ArrayList<Coordinate> coordinates) {
        if (coordinates == null || coordinates.size() == 0)
            return 0;
        int left = Integer.MAX_VALUE;
        for (Coordinate c: coordinates) {
            if (left > c.x) {
                left = c.x;
            }
        }
        return left;
    }

    /**
     * Smallest y, with the same null and empty behaviour as the array form of findLeft.
     */
    public static int findTop(Coordinate[] coordinates) {
        if (coordinates == null)
            return 0;
        int top = Integer.MAX_VALUE;
        for (Coordinate c: coordinates) {
            if (top > c.y) {
                top = c.y;
            }
        }
        return top;
    }

    /**
     * List form of findTop; null and empty give 0.
     */
    public static int findTop(ArrayList<Coordinate> coordinates) {
        if (coordinates == null || coordinates.size() == 0)
            return 0;
        int top = Integer.MAX_VALUE;
        for (Coordinate c: coordinates) {
            if (top > c.y) {
                top = c.y;
            }
        }
        return top;
    }
}
