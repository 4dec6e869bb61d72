/*
 * Records one solved placement as each block's id and position plus the time taken, and converts
 * it to and from a single $-separated string for storage. The two lists stay parallel: index i in
 * both describes the same block.
 */
package com.solvorio.games.cleverblocks.util;

import com.solvorio.games.cleverblocks.elements.Coordinate;

import java.util.ArrayList;

/**
 * Store user solution
 */
public class UserSolution {
    /**
     * Only the starting capacity of both lists; more blocks can be added.
     */
    private static final int CAPCITY = 12;
    private static final String SEPARATOR = "$";
    /**
     * split takes a regular expression, where a bare $ means end of input, so it is escaped.
     */
    private static final String REGEX_SEPARATOR = "\\$";
    private ArrayList<Integer> mBlocksIds;
    private ArrayList<Coordinate> mBlocksPositions;
    private int mTimeTaken;

    /**
     * Flatten solution in format:
     *   number_of_blocks$block0_id$block0_x$block0_y$block1_id$block1_x$..$blockN_id$
     *   blockN_x$blockN_y$time_taken
     */
    public String flatten() {
        // Example: block 3 at (1,2) and block 5 at (0,4) with time 37 give "2$3$1$2$5$0$4$37".
        // With no blocks it returns null, even if a time was set.
        StringBuilder builder = new StringBuilder();

        int blocksNum = mBlocksIds.size();
        if (blocksNum == 0) return null;

        builder.append(blocksNum);
        builder.append(SEPARATOR);

        for (int i = 0; i < blocksNum; i++) {
            builder.append(mBlocksIds.get(i));
            builder.append(SEPARATOR);
            builder.append(mBlocksPositions.get(i).x);
            builder.append(SEPARATOR);
            builder.append(mBlocksPositions.get(i).y);
            builder.append(SEPARATOR);
        }

        builder.append(mTimeTaken);
        return builder.toString();
    }

    public static UserSolution unflatten(String flattenedSolution) {
        if (flattenedSolution == null) return null;

        UserSolution solution = new UserSolution();
        String[] solutionData = flattenedSolution.split(REGEX_SEPARATOR);

        // Block i's fields sit at 3i+1 to 3i+3 after the count; a malformed string throws
        // NumberFormatException or ArrayIndexOutOfBoundsException.
        int blocksNum = Integer.valueOf(solutionData[0]);
        for (int i = 0; i < blocksNum; i++) {
            solution.addBlockData(
                    Integer.valueOf(solutionData[i * 3 + 1]),
                    new Coordinate(Integer.valueOf(solutionData[i * 3 + 2]),
                    Integer.valueOf(solutionData[i * 3 + 3])));
        }

        // The time is read from the last field; in well-formed input that is index 3 times the
        // count plus 1.
        int timeTakenIndex = solutionData.length - 1;
        solution.setTimeTaken(Integer.valueOf(solutionData[timeTakenIndex]));

        return solution;
    }

    public UserSolution() {
        mBlocksIds = new ArrayList<>(CAPCITY);
        mBlocksPositions = new ArrayList<>(CAPCITY);
    }

    public void setTimeTaken(int timeTaken) {
        mTimeTaken = timeTaken;
    }

    public void addBlockData(int blockId, Coordinate blockPosition) {
        // A null position drops the whole entry so both lists keep the same length. The position
        // is copied, so later changes to the caller's Coordinate do not alter the solution.
        if (blockPosition == null) return;

        mBlocksIds.add(blockId);
        mBlocksPositions.add(new Coordinate(blockPosition.x, blockPosition.y));
    }

    public int getTimeTaken() {
        return mTimeTaken;
    }

    /**
     * Returns the live list rather than a copy, so callers can change the stored solution.
     */
    public ArrayList<Integer> getBlockIds() {
        return mBlocksIds;
    }

    public ArrayList<Coordinate> getBlocksPositions() {
        return mBlocksPositions;
    }

}
