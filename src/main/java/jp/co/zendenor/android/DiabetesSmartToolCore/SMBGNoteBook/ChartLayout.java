/*
 * Holds a fixed table of chart reference points and four point tables, each paired row by row with
 * a table of two-number segment entries, and scales them all to the view. scale must run first. It
 * stores the horizontal margin, scales every table in place, and builds four merged sets. Each
 * merged set lays three tables side by side, with the second moved right by the margin and the
 * third by twice the margin. Sets 0 to 2 rotate the A, B and C tables so each starts with a
 * different one, while set 3 repeats D three times. The public getters and comparison helpers then
 * read a merged set by its number, 0 to 3, and a point index.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/*
 * Reference points of the chart background, scaled to the view and tiled
 * three times horizontally with the given margin between the copies.
 */
public class ChartLayout {

    /**
     * Holds unscaled reference coordinates until scale runs, which overwrites them with the scaled
     * values; no other method in this class reads them.
     */
    public int[][] basePoints;
    /**
     * Filled by scale with each base point scaled and moved right by the margin, matching
     * basePoints index for index.
     */
    public int[][] shiftedPoints;
    /**
     * Filled the same way as shiftedPoints, but moved right by twice the margin.
     */
    public int[][] doubleShiftedPoints;


    /**
     * Segment entries for each point set: row i belongs to point i of the matching pointSet table,
     * so each pair must keep the same length (15, 15, 21 and 17 rows).
     */
    private int[][] segmentsA;
    private int[][] segmentsB;
    private int[][] segmentsC;
    private int[][] segmentsD;
    /**
     * Point tables in design coordinates; scale replaces their values with scaled ones, so every
     * further call multiplies the results of the previous call.
     */
    private int[][] pointSetA;
    private int[][] pointSetB;
    private int[][] pointSetC;
    private int[][] pointSetD;
    /**
     * Allocated in the constructor but filled only by the build methods called from scale, so
     * until then every entry reads as zero.
     */
    private int[][] mergedPointsA;
    private int[][] mergedPointsB;
    private int[][] mergedPointsC;
    private int[][] mergedPointsD;
    /**
     * Parallel to the merged point tables row by row, so one point index addresses both.
     */
    private int[][] mergedSegmentsA;
    private int[][] mergedSegmentsB;
    private int[][] mergedSegmentsC;
    private int[][] mergedSegmentsD;

    public ChartLayout() {

        basePoints = new int[][]{{354, 70}, {547, 70}, {788, 70}, {895, 70}, {1210, 70}, {1435, 70}, {1720, 70},
                {213, 173}, {547, 173}, {685, 173}, {788, 173}, {841, 173}, {993, 173}, {1274, 173}, {1435, 173}, {1514, 173}, {1666, 173}, {1720, 173},
                {310, 299}, {458, 299}, {685, 299}, {750, 299}, {993, 299}, {1395, 299}, {1514, 299}, {1610, 299}, {1666, 299},
                {310, 418}, {516, 418}, {750, 418}, {1395, 418},
                {1583, 418}};

        // Sized from basePoints so scale can write one shifted entry per base point.
        shiftedPoints = new int[basePoints.length][2];
        doubleShiftedPoints = new int[basePoints.length][2];

        segmentsA = new int[][]{{0, 3}, {1, 6}, {1, 3}, {0, 1}, {0, 3}, {1, 5}, {1, 3}, {0, 2}, {0, 3}, {1, 4}, {1, 3}, {0, 1}, {0, 3}, {1, 5}, {1, 3}};
        segmentsB = new int[][]{{1, 3}, {0, 2}, {0, 3}, {1, 5}, {1, 3}, {2, 5}, {2, 3}, {3, 5}, {3, 3}, {2, 1}, {2, 3}, {1, 1}, {1, 3}, {2, 5}, {2, 3}};
        segmentsC = new int[][]{{2, 3}, {3, 5}, {3, 3}, {2, 8}, {2, 3}, {1, 1}, {1, 3}, {0, 1}, {0, 3}, {1, 6}, {1, 3}, {2, 5}, {2, 3}, {3, 5}, {3, 3}, {2, 2}, {2, 3}, {1, 1}, {1, 3}, {0, 1}, {0, 3}};
        segmentsD = new int[][]{{3, 3}, {2, 1}, {2, 3}, {3, 4}, {3, 3}, {2, 1}, {2, 3}, {1, 1}, {1, 3}, {0, 8}, {0, 3}, {1, 5}, {1, 3}, {2, 5}, {2, 3}, {3, 6}, {3, 3}};

        pointSetA = new int[][]{{354, 70}, {213, 173}, {547, 173}, {547, 70}, {788, 70}, {788, 173}, {841, 173}, {895, 70}, {1210, 70}, {1274, 173}, {1435, 173}, {1435, 70}, {1720, 70}, {1720, 173}, {1863, 173}};
        pointSetB = new int[][]{{213, 173}, {354, 70}, {547, 70}, {547, 173}, {685, 173}, {685, 299}, {750, 299}, {750, 418}, {1395, 418}, {1395, 299}, {1514, 299}, {1514, 173}, {1666, 173}, {1666, 299}, {1863, 299}};
        pointSetC = new int[][]{{310, 299}, {310, 418}, {516, 418}, {458, 299}, {685, 299}, {685, 173}, {788, 173}, {788, 70}, {895, 70}, {841, 173}, {993, 173}, {993, 299}, {1395, 299}, {1395, 418}, {1583, 418}, {1610, 299}, {1666, 299}, {1666, 173}, {1720, 173}, {1720, 70}, {1863, 70}};
        pointSetD = new int[][]{{310, 418}, {310, 299}, {458, 299}, {516, 418}, {750, 418}, {750, 299}, {993, 299}, {993, 173}, {1274, 173}, {1210, 70}, {1435, 70}, {1435, 173}, {1514, 173}, {1514, 299}, {1610, 299}, {1583, 418}, {1863, 418}};

        // Each merged table sums three source lengths: 15 + 15 + 21 = 51 for the first three sets,
        // and 17 × 3 = 51 for D.
        mergedPointsA = new int[pointSetA.length + pointSetB.length + pointSetC.length][2];
        mergedPointsB = new int[pointSetB.length + pointSetC.length + pointSetA.length][2];
        mergedPointsC = new int[pointSetC.length + pointSetA.length + pointSetB.length][2];
        mergedPointsD = new int[pointSetD.length + pointSetD.length + pointSetD.length][2];

        mergedSegmentsA = new int[segmentsA.length + segmentsB.length + segmentsC.length][2];
        mergedSegmentsB = new int[segmentsB.length + segmentsC.length + segmentsA.length][2];
        mergedSegmentsC = new int[segmentsC.length + segmentsA.length + segmentsB.length][2];
        mergedSegmentsD = new int[segmentsD.length + segmentsD.length + segmentsD.length][2];
    }

    /**
     * Copies A unchanged, then B shifted right by marginX, then C shifted by twice marginX,
     * together with their segment rows; y values and segment entries are copied unchanged. Relies
     * on marginX and the scaled tables set by scale. Example: with xRatio 0.5 and marginX 100,
     * pointSetB[0] x becomes round(106.5) = 107 and lands in row 15 as 207.
     */
    private void buildFirstSet() {
        for (int i = 0; i < pointSetA.length; i++) {
            mergedPointsA[i][0] = pointSetA[i][0];
            mergedPointsA[i][1] = pointSetA[i][1];
            mergedSegmentsA[i][0] = segmentsA[i][0];
            mergedSegmentsA[i][1] = segmentsA[i][1];
        }
        for (int i = 0; i < pointSetB.length; i++) {
            // Rows for B start after A; the point offset pointSetA.length and the segment offset
            // segmentsA.length are equal only because the tables are parallel.
            mergedPointsA[pointSetA.length + i][0] = pointSetB[i][0] + marginX;
            mergedPointsA[pointSetA.length + i][1] = pointSetB[i][1];
            mergedSegmentsA[segmentsA.length + i][0] = segmentsB[i][0];
            mergedSegmentsA[segmentsA.length + i][1] = segmentsB[i][1];
        }
        for (int i = 0; i < pointSetC.length; i++) {
            mergedPointsA[pointSetA.length + pointSetB.length + i][0] = pointSetC[i][0] + marginX * 2;
            mergedPointsA[pointSetA.length + pointSetB.length + i][1] = pointSetC[i][1];
            mergedSegmentsA[segmentsA.length + segmentsB.length + i][0] = segmentsC[i][0];
            mergedSegmentsA[segmentsA.length + segmentsB.length + i][1] = segmentsC[i][1];
        }
    }

    /**
     * Same layout as buildFirstSet in the order B, C, A.
     */
    private void buildSecondSet() {
        for (int i = 0; i < pointSetB.length; i++) {
            mergedPointsB[i][0] = pointSetB[i][0];
            mergedPointsB[i][1] = pointSetB[i][1];
            mergedSegmentsB[i][0] = segmentsB[i][0];
            mergedSegmentsB[i][1] = segmentsB[i][1];
        }
        for (int i = 0; i < pointSetC.length; i++) {
            mergedPointsB[pointSetB.length + i][0] = pointSetC[i][0] + marginX;
            mergedPointsB[pointSetB.length + i][1] = pointSetC[i][1];
            mergedSegmentsB[segmentsB.length + i][0] = segmentsC[i][0];
            mergedSegmentsB[segmentsB.length + i][1] = segmentsC[i][1];
        }
        for (int i = 0; i < pointSetA.length; i++) {
            mergedPointsB[pointSetB.length + pointSetC.length + i][0] = pointSetA[i][0] + marginX * 2;
            mergedPointsB[pointSetB.length + pointSetC.length + i][1] = pointSetA[i][1];
            mergedSegmentsB[segmentsB.length + segmentsC.length + i][0] = segmentsA[i][0];
            mergedSegmentsB[segmentsB.length + segmentsC.length + i][1] = segmentsA[i][1];
        }
    }

    /**
     * Same layout in the order C, A, B.
     */
    private void buildThirdSet() {
        for (int i = 0; i < pointSetC.length; i++) {
            mergedPointsC[i][0] = pointSetC[i][0];
            mergedPointsC[i][1] = pointSetC[i][1];
            mergedSegmentsC[i][0] = segmentsC[i][0];
            mergedSegmentsC[i][1] = segmentsC[i][1];
        }
        for (int i = 0; i < pointSetA.length; i++) {
            mergedPointsC[pointSetC.length + i][0] = pointSetA[i][0] + marginX;
            mergedPointsC[pointSetC.length + i][1] = pointSetA[i][1];
            mergedSegmentsC[segmentsC.length + i][0] = segmentsA[i][0];
            mergedSegmentsC[segmentsC.length + i][1] = segmentsA[i][1];
        }
        for (int i = 0; i < pointSetB.length; i++) {
            mergedPointsC[pointSetC.length + pointSetA.length + i][0] = pointSetB[i][0] + marginX * 2;
            mergedPointsC[pointSetC.length + pointSetA.length + i][1] = pointSetB[i][1];
            mergedSegmentsC[segmentsC.length + segmentsA.length + i][0] = segmentsB[i][0];
            mergedSegmentsC[segmentsC.length + segmentsA.length + i][1] = segmentsB[i][1];
        }
    }

    /**
     * Lays D three times, with the same zero, single and double margin shifts.
     */
    private void buildFourthSet() {
        for (int i = 0; i < pointSetD.length; i++) {
            mergedPointsD[i][0] = pointSetD[i][0];
            mergedPointsD[i][1] = pointSetD[i][1];
            mergedSegmentsD[i][0] = segmentsD[i][0];
            mergedSegmentsD[i][1] = segmentsD[i][1];
        }
        for (int i = 0; i < pointSetD.length; i++) {
            mergedPointsD[pointSetD.length + i][0] = pointSetD[i][0] + marginX;
            mergedPointsD[pointSetD.length + i][1] = pointSetD[i][1];
            mergedSegmentsD[segmentsD.length + i][0] = segmentsD[i][0];
            mergedSegmentsD[segmentsD.length + i][1] = segmentsD[i][1];
        }
        for (int i = 0; i < pointSetD.length; i++) {
            mergedPointsD[pointSetD.length + pointSetD.length + i][0] = pointSetD[i][0] + marginX * 2;
            mergedPointsD[pointSetD.length + pointSetD.length + i][1] = pointSetD[i][1];
            mergedSegmentsD[segmentsD.length + segmentsD.length + i][0] = segmentsD[i][0];
            mergedSegmentsD[segmentsD.length + segmentsD.length + i][1] = segmentsD[i][1];
        }
    }

    /**
     * True when the stored y of the point is greater than y; no margin enters because the copies
     * differ only in x.
     */
    public boolean isYAbove(int set, int point, int y) {
        int pointY = getPointY(set, point);
        return (pointY > y) ? true : false;
    }

    /**
     * The marginX argument is added on top of the stored x, which already includes the copy's own
     * shift; it is separate from the field of the same name.
     */
    public boolean isXBefore(int set, int point, int marginX, int x) {
        int pointX = getPointX(set, point);
        return (pointX + marginX < x) ? true : false;
    }

    /**
     * The comparison is strict, so a point exactly at x is neither before nor after.
     */
    public boolean isXAfter(int set, int point, int marginX, int x) {
        int pointX = getPointX(set, point);
        return (pointX + marginX > x) ? true : false;
    }

    public boolean isYBelow(int set, int point, int y) {
        int pointY = getPointY(set, point);
        return (pointY < y) ? true : false;
    }

    /**
     * Gives the Euclidean distance from (x, y) to the point after adding marginX to its x,
     * truncated toward zero. For example, differences of 3 and 4 give 5, and differences of 1 and
     * 1 give 1.
     */
    public int getDistance(int x, int y, int set, int point, int marginX) {
        return (int) Math.sqrt(
                (getPointX(set, point) + marginX - x) * (getPointX(set, point) + marginX - x)
                        + (getPointY(set, point) - y) * (getPointY(set, point) - y));
    }

    /**
     * Returns the first number of the point's segment row. A set outside 0 to 3 returns 0, and an
     * index outside the table throws ArrayIndexOutOfBoundsException.
     */
    public int getSegmentValue(int set, int point) {
        int value = 0;
        switch (set) {
            case 0:
                value = mergedSegmentsA[point][0];
                break;
            case 1:
                value = mergedSegmentsB[point][0];
                break;
            case 2:
                value = mergedSegmentsC[point][0];
                break;
            case 3:
                value = mergedSegmentsD[point][0];
                break;
        }
        return value;
    }

    /**
     * Returns the last valid index, not the row count: 50 for every set with the current tables,
     * and 0 for an unknown set.
     */
    public int getSegmentCount(int set) {
        int length = 0;
        switch (set) {
            case 0:
                length = mergedSegmentsA.length - 1;
                break;
            case 1:
                length = mergedSegmentsB.length - 1;
                break;
            case 2:
                length = mergedSegmentsC.length - 1;
                break;
            case 3:
                length = mergedSegmentsD.length - 1;
                break;
        }
        return length;
    }

    /**
     * Returns the angle in radians, from -π to π, of the vector from (x, y) to the shifted point.
     * A point straight to the right gives 0, and one at the same x with a larger y gives π/2.
     */
    public double getAngle(double x, double y, int set, int point, int marginX) {

        return Math.atan2((getPointY(set, point) - y),
                (getPointX(set, point) + marginX - x));
    }

    /**
     * Reads the merged table for the set; before scale has run every value is 0.
     */
    public int getPointX(int set, int point) {

        int value = 0;
        switch (set) {
            case 0:
                value = mergedPointsA[point][0];
                break;
            case 1:
                value = mergedPointsB[point][0];
                break;
            case 2:
                value = mergedPointsC[point][0];
                break;
            case 3:
                value = mergedPointsD[point][0];
                break;
        }
        return value;
    }

    public int getPointY(int set, int point) {

        int value = 0;
        switch (set) {
            case 0:
                value = mergedPointsA[point][1];
                break;
            case 1:
                value = mergedPointsB[point][1];
                break;
            case 2:
                value = mergedPointsC[point][1];
                break;
            case 3:
                value = mergedPointsD[point][1];
                break;
        }
        return value;
    }

    /**
     * Returns the second number of the segment row, chosen the same way as in getSegmentValue.
     */
    public int getSegmentLimit(int set, int point) {

        int value = 0;
        switch (set) {
            case 0:
                value = mergedSegmentsA[point][1];
                break;
            case 1:
                value = mergedSegmentsB[point][1];
                break;
            case 2:
                value = mergedSegmentsC[point][1];
                break;
            case 3:
                value = mergedSegmentsD[point][1];
                break;
        }
        return value;
    }

    /**
     * Set by scale and read by the build methods to shift the second and third tables.
     */
    private int marginX;

    /**
     * Must run before any getter returns useful values. Example: basePoints[0] = {354, 70} with
     * xRatio 0.5, yRatio 2 and marginX 100 gives shifted {277, 140}, double shifted {377, 140} and
     * base {177, 140}.
     */
    public void scale(float xRatio, float yRatio, int marginX) {

        // Stored first because the build methods called at the end read it.
        this.marginX = marginX;

        for (int i = 0; i < basePoints.length; i++) {
            shiftedPoints[i][0] = Math.round(basePoints[i][0] * xRatio + marginX);
            shiftedPoints[i][1] = Math.round(basePoints[i][1] * yRatio);
            doubleShiftedPoints[i][0] = Math.round(basePoints[i][0] * xRatio + marginX * 2);
            doubleShiftedPoints[i][1] = Math.round(basePoints[i][1] * yRatio);
            // Base is overwritten only after both shifted copies have been computed from the
            // unscaled value in this iteration.
            basePoints[i][0] = Math.round(basePoints[i][0] * xRatio);
            basePoints[i][1] = Math.round(basePoints[i][1] * yRatio);
        }

        for (int i = 0; i < pointSetA.length; i++) {
            pointSetA[i][0] = Math.round(pointSetA[i][0] * xRatio);
            pointSetA[i][1] = Math.round(pointSetA[i][1] * yRatio);
        }

        for (int i = 0; i < pointSetB.length; i++) {
            pointSetB[i][0] = Math.round(pointSetB[i][0] * xRatio);
            pointSetB[i][1] = Math.round(pointSetB[i][1] * yRatio);
        }

        for (int i = 0; i < pointSetC.length; i++) {
            pointSetC[i][0] = Math.round(pointSetC[i][0] * xRatio);
            pointSetC[i][1] = Math.round(pointSetC[i][1] * yRatio);
        }

        for (int i = 0; i < pointSetD.length; i++) {
            pointSetD[i][0] = Math.round(pointSetD[i][0] * xRatio);
            pointSetD[i][1] = Math.round(pointSetD[i][1] * yRatio);
        }

        // Runs after scaling so the merged tables take the scaled values; each build fully
        // rewrites its two tables.
        buildFirstSet();
        buildSecondSet();
        buildThirdSet();
        buildFourthSet();

    }
}
