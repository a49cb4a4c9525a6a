/*
 * Holds four fixed polylines (graphPointsA to D), scales them once with applyScale, and joins them
 * into four three-block tables numbered 0 to 3. Each table starts with one polyline unshifted and
 * then adds the next two, shifted right by offset and by twice offset. The blocks follow the cycle
 * A, B, D, C, A, and each polyline ends at x 1863 on the same y that the next one starts on. A
 * two-int lookup row sits at the same index as each point. The public getters and comparison
 * helpers read a point or a row by table number and index.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

public class GraphLayout {
    /**
     * Horizontal shift between the three blocks of each table. Only applyScale sets it, and it is
     * zero until then.
     */
    private int offset;

    /**
     * Every distinct corner of the four polylines except their x 1863 end points, sorted by y and
     * then by x. The y values fall on four rows: 70, 173, 299 and 418. applyScale overwrites these
     * in place with scaled values.
     */
    public int basePoints[][] = {
            { 587,  70 },
            { 787,  70 },
            { 1410, 70 },
            { 1730, 70 },
            { 191,  173 },
            { 512,  173 },
            { 686,  173 },
            { 787,  173 },
            { 1210, 173 },
            { 1410, 173 },
            { 1667, 173 },
            { 1730, 173 },
            { 191,  299 },
            { 443,  299 },
            { 686,  299 },
            { 1093, 299 },
            { 1163, 299 },
            { 1210, 299 },
            { 1667, 299 },
            { 480,  418 },
            { 1093, 418 },
            { 1251, 418 },
    };

    /**
     * Copies of basePoints made by applyScale after scaling, shifted right by one offset and by
     * two offsets. These shifts match the second and third blocks of each table. Both arrays hold
     * zeros before applyScale runs.
     */
    public int offsetOnePoints[][] = new int[basePoints.length][2];
    public int offsetTwoPoints[][] = new int[basePoints.length][2];

    /**
     * One row per point of graphPointsA, in the same order (15 each), just as lookupB to D match
     * graphPointsB to D (9, 13 and 11 rows). Column 0 is the row number of the point's y, from 0
     * for y 70 up to 3 for y 418. For example, graphPointsA[5] is (1093, 418), so lookupA[5][0] is
     * 3. getLookupValue returns column 1 unchanged.
     */
    private int[][] lookupA = {
            { 0, 3 },
            { 1, 6 },
            { 1, 3 },
            { 2, 5 },
            { 2, 3 },
            { 3, 5 },
            { 3, 3 },
            { 2, 8 },
            { 2, 3 },
            { 1, 1 },
            { 1, 3 },
            { 0, 1 },
            { 0, 3 },
            { 1, 5 },
            { 1, 3 },
    };

    private int[][] lookupB = {
            { 1, 3 },
            { 2, 5 },
            { 2, 3 },
            { 3, 4 },
            { 3, 3 },
            { 2, 1 },
            { 2, 3 },
            { 3, 4 },
            { 3, 3 },
    };

    private int[][] lookupC = {
            { 2, 3 },
            { 1, 1 },
            { 1, 3 },
            { 0, 2 },
            { 0, 3 },
            { 1, 5 },
            { 1, 3 },
            { 2, 5 },
            { 2, 3 },
            { 1, 1 },
            { 1, 3 },
            { 0, 1 },
            { 0, 3 },
    };

    private int[][] lookupD = {
            { 3, 3 },
            { 2, 8 },
            { 2, 3 },
            { 1, 1 },
            { 1, 3 },
            { 0, 1 },
            { 0, 3 },
            { 1, 5 },
            { 1, 3 },
            { 2, 5 },
            { 2, 3 },
    };

    /**
     * Corners of the first polyline in unscaled coordinates, scaled in place by applyScale. It
     * runs from (587, 70) to (1863, 173), and graphPointsB starts on that same y of 173, which is
     * why B follows A in tableA.
     */
    private int[][] graphPointsA = {
            { 587,  70 },
            { 512,  173 },
            { 686,  173 },
            { 686,  299 },
            { 1093, 299 },
            { 1093, 418 },
            { 1251, 418 },
            { 1163, 299 },
            { 1210, 299 },
            { 1210, 173 },
            { 1410, 173 },
            { 1410, 70 },
            { 1730, 70 },
            { 1730, 173 },
            { 1863, 173 },
    };

    private int[][] graphPointsB = {
            { 191, 173 },
            { 191, 299 },
            { 443, 299 },
            { 480, 418 },
            { 1093, 418 },
            { 1093, 299 },
            { 1163, 299 },
            { 1251, 418 },
            { 1863, 418 },
    };

    private int[][] graphPointsC = {
            { 191, 299 },
            { 191, 173 },
            { 512, 173 },
            { 587, 70 },
            { 787, 70 },
            { 787, 173 },
            { 1210, 173 },
            { 1210, 299 },
            { 1667, 299 },
            { 1667, 173 },
            { 1730, 173 },
            { 1730, 70 },
            { 1863, 70 },
    };

    private int[][] graphPointsD = {
            { 480, 418 },
            { 443, 299 },
            { 686, 299 },
            { 686, 173 },
            { 787, 173 },
            { 787, 70 },
            { 1410, 70 },
            { 1410, 173 },
            { 1667, 173 },
            { 1667, 299 },
            { 1863, 299 },
    };

    /**
     * Sizes are allPointsA 15 + 9 + 11 = 35, allPointsB 9 + 11 + 13 = 33, allPointsC 13 + 15 + 9 =
     * 37 and allPointsD 11 + 13 + 15 = 39. Each pairs index for index with the table of the same
     * letter.
     */
    private int[][] allPointsA = new int[graphPointsA.length + graphPointsB.length
            + graphPointsD.length][2];
    private int[][] allPointsB = new int[graphPointsB.length + graphPointsD.length
            + graphPointsC.length][2];
    private int[][] allPointsC = new int[graphPointsC.length + graphPointsA.length
            + graphPointsB.length][2];
    private int[][] allPointsD = new int[graphPointsD.length + graphPointsC.length
            + graphPointsA.length][2];
    /**
     * Lookup rows are joined in the same order as the point array of the same letter, so getX(t,
     * i) and getLookupIndex(t, i) describe the same point.
     */
    private int[][] tableA = new int[lookupA.length + lookupB.length + lookupD.length][2];
    private int[][] tableB = new int[lookupB.length + lookupD.length + lookupC.length][2];
    private int[][] tableC = new int[lookupC.length + lookupA.length + lookupB.length][2];
    private int[][] tableD = new int[lookupD.length + lookupC.length + lookupA.length][2];

    /**
     * True only when the stored y is strictly greater than range. A y equal to range gives false
     * both here and in isBelowValue.
     */
    public boolean isAboveValue(int currentTable, int index, int range) {
        return getY(currentTable, index) > range;
    }

    /**
     * Builds table 0 from graphPointsA at indices 0 to 14, graphPointsB shifted by offset at 15 to
     * 23 and graphPointsD shifted by twice offset at 24 to 34, copying lookup rows to the same
     * indices. It reads graphPoints and offset as they are at call time, which is why applyScale
     * runs it after scaling.
     */
    private void fillGroupOne() {
        int i;
        for (i = 0; i < this.graphPointsA.length; i++) {
            allPointsA[i][0] = this.graphPointsA[i][0];
            allPointsA[i][1] = this.graphPointsA[i][1];
            tableA[i][0] = this.lookupA[i][0];
            tableA[i][1] = this.lookupA[i][1];
        }

        for (i = 0; i < this.graphPointsB.length; i++) {
            // Worked example: with both scales 0.5 and offset 900, Math.round scales
            // graphPointsB[0] (191, 173) to (96, 87). allPointsA[15] then becomes (996, 87), and
            // tableA[15] becomes lookupB[0], which is (1, 3).
            allPointsA[this.graphPointsA.length + i][0] = this.graphPointsB[i][0] + this.offset;
            allPointsA[this.graphPointsA.length + i][1] = this.graphPointsB[i][1];
            tableA[this.lookupA.length + i][0] = this.lookupB[i][0];
            tableA[this.lookupA.length + i][1] = this.lookupB[i][1];
        }

        for (i = 0; i < this.graphPointsD.length; i++) {
            // Only x gets the shift and y is copied unchanged, so the third block lies on the same
            // rows as its unshifted polyline.
            allPointsA[this.graphPointsA.length + this.graphPointsB.length + i][0] = this.graphPointsD[i][0] + (this.offset * 2);
            allPointsA[this.graphPointsA.length + this.graphPointsB.length + i][1] = this.graphPointsD[i][1];
            tableA[this.lookupA.length + this.lookupB.length + i][0] = this.lookupD[i][0];
            tableA[this.lookupA.length + this.lookupB.length + i][1] = this.lookupD[i][1];
        }

    }

    /**
     * Builds table 1 in the order B, D, C, at indices 0 to 8, 9 to 19 and 20 to 32.
     */
    private void fillGroupTwo() {
        int i;
        for (i = 0; i < this.graphPointsB.length; i++) {
            allPointsB[i][0] = this.graphPointsB[i][0];
            allPointsB[i][1] = this.graphPointsB[i][1];
            tableB[i][0] = this.lookupB[i][0];
            tableB[i][1] = this.lookupB[i][1];
        }

        for (i = 0; i < this.graphPointsD.length; i++) {
            allPointsB[this.graphPointsB.length + i][0] = this.graphPointsD[i][0] + this.offset;
            allPointsB[this.graphPointsB.length + i][1] = this.graphPointsD[i][1];
            tableB[this.lookupB.length + i][0] = this.lookupD[i][0];
            tableB[this.lookupB.length + i][1] = this.lookupD[i][1];
        }

        for (i = 0; i < this.graphPointsC.length; i++) {
            allPointsB[this.graphPointsB.length + this.graphPointsD.length + i][0] = this.graphPointsC[i][0] + (this.offset * 2);
            allPointsB[this.graphPointsB.length + this.graphPointsD.length + i][1] = this.graphPointsC[i][1];
            tableB[this.lookupB.length + this.lookupD.length + i][0] = this.lookupC[i][0];
            tableB[this.lookupB.length + this.lookupD.length + i][1] = this.lookupC[i][1];
        }

    }

    /**
     * Builds table 2 in the order C, A, B, at indices 0 to 12, 13 to 27 and 28 to 36.
     */
    private void fillGroupThree() {
        int i;
        for (i = 0; i < this.graphPointsC.length; i++) {
            allPointsC[i][0] = this.graphPointsC[i][0];
            allPointsC[i][1] = this.graphPointsC[i][1];
            tableC[i][0] = this.lookupC[i][0];
            tableC[i][1] = this.lookupC[i][1];
        }

        for (i = 0; i < this.graphPointsA.length; i++) {
            allPointsC[this.graphPointsC.length + i][0] = this.graphPointsA[i][0] + this.offset;
            allPointsC[this.graphPointsC.length + i][1] = this.graphPointsA[i][1];
            tableC[this.lookupC.length + i][0] = this.lookupA[i][0];
            tableC[this.lookupC.length + i][1] = this.lookupA[i][1];
        }

        for (i = 0; i < this.graphPointsB.length; i++) {
            allPointsC[this.graphPointsC.length + this.graphPointsA.length + i][0] = this.graphPointsB[i][0] + (this.offset * 2);
            allPointsC[this.graphPointsC.length + this.graphPointsA.length + i][1] = this.graphPointsB[i][1];
            tableC[this.lookupC.length + this.lookupA.length + i][0] = this.lookupB[i][0];
            tableC[this.lookupC.length + this.lookupA.length + i][1] = this.lookupB[i][1];
        }

    }

    /**
     * Builds table 3 in the order D, C, A, at indices 0 to 10, 11 to 23 and 24 to 38.
     */
    private void fillGroupFour() {
        int i;
        for (i = 0; i < this.graphPointsD.length; i++) {
            allPointsD[i][0] = this.graphPointsD[i][0];
            allPointsD[i][1] = this.graphPointsD[i][1];
            tableD[i][0] = this.lookupD[i][0];
            tableD[i][1] = this.lookupD[i][1];
        }

        for (i = 0; i < this.graphPointsC.length; i++) {
            allPointsD[this.graphPointsD.length + i][0] = this.graphPointsC[i][0] + this.offset;
            allPointsD[this.graphPointsD.length + i][1] = this.graphPointsC[i][1];
            tableD[this.lookupD.length + i][0] = this.lookupC[i][0];
            tableD[this.lookupD.length + i][1] = this.lookupC[i][1];
        }

        for (i = 0; i < this.graphPointsA.length; i++) {
            allPointsD[this.graphPointsD.length + this.graphPointsC.length + i][0] = this.graphPointsA[i][0] + (this.offset * 2);
            allPointsD[this.graphPointsD.length + this.graphPointsC.length + i][1] = this.graphPointsA[i][1];
            tableD[this.lookupD.length + this.lookupC.length + i][0] = this.lookupA[i][0];
            tableD[this.lookupD.length + this.lookupC.length + i][1] = this.lookupA[i][1];
        }

    }

    /**
     * idx is added to the stored x before the strict comparison, so the caller can test the point
     * as if it were moved right by idx. isRightOf mirrors this with >, and a shifted x exactly
     * equal to cache satisfies neither.
     */
    public boolean isLeftOf(int currentTable, int index, int idx, int cache) {
        return getX(currentTable, index) + idx < cache;
    }

    public boolean isRightOf(int currentTable, int index, int idx, int cache) {
        return getX(currentTable, index) + idx > cache;
    }

    public boolean isBelowValue(int currentTable, int index, int range) {
        return getY(currentTable, index) < range;
    }

    /**
     * Euclidean distance from (x, y) to the point moved right by idx, truncated toward zero by the
     * int cast. For point (100, 50) and idx 0, the distance from (103, 54) is sqrt(9 + 16) = 5,
     * and from (101, 51) it is sqrt(2), cast to 1.
     */
    public int distanceBetween(int x, int y, int TABLE, int index, int idx) {
        return (int) Math.sqrt((getX(TABLE, index) + idx - x) * (getX(TABLE, index) + idx - x)
                + (getY(TABLE, index) - y) * (getY(TABLE, index) - y));
    }

    /**
     * Column 0 of the point's lookup row, which is its row number from 0 to 3. A table outside 0
     * to 3 returns 0, which is also a valid row. An index past getLookupMaxIndex throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getLookupIndex(int TABLE, int index) {
        switch (TABLE) {
            case 0:
                return this.tableA[index][0];
            case 1:
                return this.tableB[index][0];
            case 2:
                return this.tableC[index][0];
            case 3:
                return this.tableD[index][0];
        }
        return 0;
    }

    /**
     * Last valid index of the chosen table: 34, 32, 36 and 38 for tables 0 to 3. An unknown table
     * gives 0, the same answer as a one-element table.
     */
    public int getLookupMaxIndex(int TABLE) {
        switch (TABLE) {
            case 0:
                return this.tableA.length - 1;
            case 1:
                return this.tableB.length - 1;
            case 2:
                return this.tableC.length - 1;
            case 3:
                return this.tableD.length - 1;
            default:
                break;
        }
        return 0;
    }

    /**
     * Angle in radians, from -π to π, of the vector from (targetX, targetY) to the point moved
     * right by received. A point straight to the right gives 0, and a point with the same x and a
     * larger y gives π/2.
     */
    public double getAngle(double targetX, double targetY, int TABLE, int index, int received) {
        return Math.atan2(getY(TABLE, index) - targetY, (getX(TABLE, index) + received) - targetX);
    }

    /**
     * getX and getY read the point arrays directly, so every entry is 0 before applyScale. A table
     * outside 0 to 3 yields 0 rather than an error.
     */
    public int getX(int TABLE, int index) {
        switch (TABLE) {
            case 0:
                return allPointsA[index][0];
            case 1:
                return allPointsB[index][0];
            case 2:
                return allPointsC[index][0];
            case 3:
                return allPointsD[index][0];
        }
        return 0;
    }

    public int getY(int TABLE, int index) {
        switch (TABLE) {
            case 0:
                return allPointsA[index][1];
            case 1:
                return allPointsB[index][1];
            case 2:
                return allPointsC[index][1];
            case 3:
                return allPointsD[index][1];
        }
        return 0;
    }

    /**
     * Column 1 of the lookup row, copied unchanged from lookupA to D. An unknown table also falls
     * back to 0.
     */
    public int getLookupValue(int TABLE, int index) {
        switch (TABLE) {
            case 0:
                return tableA[index][1];
            case 1:
                return tableB[index][1];
            case 2:
                return tableC[index][1];
            case 3:
                return tableD[index][1];
        }
        return 0;
    }

    /**
     * Scales every coordinate array in place and then rebuilds all four tables, so it must run
     * before the getters return anything but zeros. The scaled values replace the originals, so a
     * second call scales the points again. For example, two calls with widthScale 0.5 turn x 191
     * into 96 and then 48.
     */
    public void applyScale(float widthScale, float heightScale, int idx) {
        // Set before the loops because fillGroupOne to fillGroupFour read it for the second-block
        // and third-block shifts.
        this.offset = idx;
        for (int i = 0; i < basePoints.length; i++) {
            // The shifted copies are computed from the unscaled basePoints, so these assignments
            // must come before basePoints itself is overwritten below.
            offsetOnePoints[i][0] = Math.round(basePoints[i][0] * widthScale + idx);
            offsetOnePoints[i][1] = Math.round(basePoints[i][1] * heightScale);
            offsetTwoPoints[i][0] = Math.round(basePoints[i][0] * widthScale + (idx * 2));
            offsetTwoPoints[i][1] = Math.round(basePoints[i][1] * heightScale);
            basePoints[i][0] = Math.round(basePoints[i][0] * widthScale);
            basePoints[i][1] = Math.round(basePoints[i][1] * heightScale);
        }
        for (int i = 0; i < graphPointsA.length; i++) {
            graphPointsA[i][0] = Math.round(graphPointsA[i][0] * widthScale);
            graphPointsA[i][1] = Math.round(graphPointsA[i][1] * heightScale);
        }
        for (int i = 0; i < graphPointsB.length; i++) {
            graphPointsB[i][0] = Math.round(graphPointsB[i][0] * widthScale);
            graphPointsB[i][1] = Math.round(graphPointsB[i][1] * heightScale);
        }
        for (int i = 0; i < graphPointsC.length; i++) {
            graphPointsC[i][0] = Math.round(graphPointsC[i][0] * widthScale);
            graphPointsC[i][1] = Math.round(graphPointsC[i][1] * heightScale);
        }
        for (int i = 0; i < graphPointsD.length; i++) {
            graphPointsD[i][0] = Math.round(graphPointsD[i][0] * widthScale);
            graphPointsD[i][1] = Math.round(graphPointsD[i][1] * heightScale);
        }
        // Each fill writes only its own pair of arrays, so their order among themselves does not
        // matter. All four must follow the scaling loops above.
        fillGroupOne();
        fillGroupTwo();
        fillGroupThree();
        fillGroupFour();
    }
}
