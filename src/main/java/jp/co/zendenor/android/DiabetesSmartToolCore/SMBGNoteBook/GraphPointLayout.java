/*
 * Holds the fixed layout points of a graph and joins four fixed paths, A to D, into four longer
 * routes. Each route is one path, a second path shifted right by xOffset, and the first path again
 * shifted by twice xOffset. rescale is the entry point: it scales the stored coordinates, fills
 * offsetPoints and doubleOffsetPoints from basePoints, then runs the four build methods that fill
 * the mode arrays. The public queries pick a route by pointType 0 to 3 and a point by index, and
 * read only from those mode arrays, so they return zeros until rescale has run. Each point's
 * coordinate pair has a matching (kind, size) pair at the same index.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * グラフ表示用
 * 各TOPの座標情報
 */
public class GraphPointLayout {
	/** 基準座標 */
		public int[][] basePoints = { 
				{ 1080, 70 },
				{ 1685, 70 },
				{ 894, 173 },
				{ 1024, 173 },
				{ 1274, 173 },
				{ 1685, 173 },
				{ 65, 299 },
				{ 854, 299 },
				{ 1095, 299 },
				{ 1274, 299 },
				{ 128, 418 },
				{ 1095, 418 } };

		/** オフセット値 */
		public int[][] offsetPoints = new int[basePoints.length][2];
		
		/** オフセット値(2倍) */
		public int[][] doubleOffsetPoints = new int[basePoints.length][2];
		

		/** 経路Aの各点の種別とサイズ */
		private int[][] segmentsA = new int[][] { { 0, 3 }, { 1, 6 }, { 1, 3 },
				{ 2, 5 }, { 2, 3 } };

		/** 経路Bの各点の種別とサイズ */
		private int[][] segmentsB = new int[][] { { 1, 3 }, { 2, 6 }, { 2, 3 },
				{ 3, 5 }, { 3, 3 } };

		/** 経路Cの各点の種別とサイズ */
		private int[][] segmentsC = new int[][] { { 2, 3 }, { 3, 4 }, { 3, 3 },
				{ 2, 1 }, { 2, 3 }, { 1, 1 }, { 1, 3 }, { 0, 1 }, { 0, 3 } };

		/** 経路Dの各点の種別とサイズ */
		private int[][] segmentsD = new int[][] { { 3, 3 }, { 2, 8 }, { 2, 3 },
				{ 1, 2 }, { 1, 3 }, { 0, 2 }, { 0, 3 }, { 1, 5 }, { 1, 3 }, };

		/** 経路Aの座標 */
		private int[][] pointsA = new int[][] { { 1080, 70 }, { 1024, 173 },
				{ 1274, 173 }, { 1274, 299 }, { 1863, 299 } };

		/** 経路Bの座標 */
		private int[][] pointsB = new int[][] { { 894, 173 }, { 854, 299 },
				{ 1095, 299 }, { 1095, 418 }, { 1863, 418 } };

		/** 経路Cの座標 */
		private int[][] pointsC = new int[][] { { 65, 299 }, { 128, 418 },
				{ 1095, 418 }, { 1095, 299 }, { 1274, 299 }, { 1274, 173 },
				{ 1685, 173 }, { 1685, 70 }, { 1863, 70 } };

		/** 経路Dの座標 */
		private int[][] pointsD = new int[][] { { 128, 418 }, { 65, 299 },
				{ 854, 299 }, { 894, 173 }, { 1024, 173 }, { 1080, 70 },
				{ 1685, 70 }, { 1685, 173 }, { 1863, 173 } };

		/** 経路を連結した座標 */
		private int[][] mode0Points = new int[pointsA.length + pointsC.length
				+ pointsA.length][2];
		/**
		 * Like mode0Points, route 1 holds 5 + 9 + 5 = 19 entries, indexes 0 to 18.
		 */
		private int[][] mode1Points = new int[pointsB.length + pointsD.length
				+ pointsB.length][2];
		/**
		 * Routes 2 and 3 start and end with a nine-point path, so they hold 9 + 5 + 9 = 23
		 * entries.
		 */
		private int[][] mode2Points = new int[pointsC.length + pointsA.length
				+ pointsC.length][2];
		private int[][] mode3Points = new int[pointsD.length + pointsB.length
				+ pointsD.length][2];

		/** 連結した経路の種別とサイズ */
		private int[][] mode0Segments = new int[segmentsA.length + segmentsC.length
				+ segmentsA.length][2];
		/**
		 * Each segments array has the same length as its points array, so one index reads both the
		 * coordinate and its kind and size.
		 */
		private int[][] mode1Segments = new int[segmentsB.length + segmentsD.length
				+ segmentsB.length][2];
		private int[][] mode2Segments = new int[segmentsC.length + segmentsA.length
				+ segmentsC.length][2];
		private int[][] mode3Segments = new int[segmentsD.length + segmentsB.length
				+ segmentsD.length][2];

		/** 間隔値(X座標) */
		private int xOffset;

		/**
		 * All route arrays start filled with zeros, and rescale must run before the getters return
		 * real coordinates.
		 */
		public GraphPointLayout() {
		
		}

		/**
		 * 経路A・C・Aを連結する
		 */
		private void buildPrimary() {
			// Path A goes unshifted into indexes 0 to 4 of route 0.
			for (int i = 0; i < pointsA.length; i++) {
				mode0Points[i][0] = pointsA[i][0];
				mode0Points[i][1] = pointsA[i][1];		
				mode0Segments[i][0] = segmentsA[i][0];
				mode0Segments[i][1] = segmentsA[i][1];
			}
			// Path C follows at indexes 5 to 13, moved right by xOffset with y unchanged. Example:
			// with scale 1 and xOffset 1800, pointsC[0] (65, 299) lands at index 5 as (1865, 299).
			for (int i = 0; i < pointsC.length; i++) {
				mode0Points[i + pointsA.length][0] = pointsC[i][0] + xOffset;
				mode0Points[i + pointsA.length][1] = pointsC[i][1];
				mode0Segments[i + segmentsA.length][0] = segmentsC[i][0];
				mode0Segments[i + segmentsA.length][1] = segmentsC[i][1];
				
			}
			
			
			// Path A again at indexes 14 to 18, shifted by 2 * xOffset, so index 14 is index 0
			// moved right by twice the offset.
			for (int i = 0; i < pointsA.length; i++) {
				mode0Points[i + pointsA.length + pointsC.length][0] = pointsA[i][0]
						+ 2 * xOffset;
				mode0Points[i + pointsA.length + pointsC.length][1] = pointsA[i][1];
				mode0Segments[i + segmentsA.length + segmentsC.length][0] = segmentsA[i][0];
				mode0Segments[i + segmentsA.length + segmentsC.length][1] = segmentsA[i][1];
			}
		}

		/**
		 * 経路B・D・Bを連結する
		 */
		private void buildSecondary() {
			// Same three-block layout as buildPrimary with B, D, B: indexes 0–4, then 5–13 plus
			// xOffset, then 14–18 plus 2 * xOffset.
			for (int i = 0; i < pointsB.length; i++) {
				mode1Points[i][0] = pointsB[i][0];
				mode1Points[i][1] = pointsB[i][1];
				mode1Segments[i][0] = segmentsB[i][0];
				mode1Segments[i][1] = segmentsB[i][1];
			}
			for (int i = 0; i < pointsD.length; i++) {
				mode1Points[i + pointsB.length][0] = pointsD[i][0] + xOffset;
				mode1Points[i + pointsB.length][1] = pointsD[i][1];
				mode1Segments[i + segmentsB.length][0] = segmentsD[i][0];
				mode1Segments[i + segmentsB.length][1] = segmentsD[i][1];
			}
			for (int i = 0; i < pointsB.length; i++) {
				mode1Points[i + pointsB.length + pointsD.length][0] = pointsB[i][0]
						+ 2 * xOffset;
				mode1Points[i + pointsB.length + pointsD.length][1] = pointsB[i][1];
				mode1Segments[i + segmentsB.length + segmentsD.length][0] = segmentsB[i][0];
				mode1Segments[i + segmentsB.length + segmentsD.length][1] = segmentsB[i][1];
			}
		}

		/**
		 * 経路C・A・Cを連結する
		 */
		private void buildTertiary() {
			// C, A, C fill indexes 0–8, then 9–13 plus xOffset, then 14–22 plus 2 * xOffset.
			for (int i = 0; i < pointsC.length; i++) {
				mode2Points[i][0] = pointsC[i][0];
				mode2Points[i][1] = pointsC[i][1];
				mode2Segments[i][0] = segmentsC[i][0];
				mode2Segments[i][1] = segmentsC[i][1];
			}
			for (int i = 0; i < pointsA.length; i++) {
				mode2Points[i + pointsC.length][0] = pointsA[i][0] + xOffset;
				mode2Points[i + pointsC.length][1] = pointsA[i][1];
				mode2Segments[i + segmentsC.length][0] = segmentsA[i][0];
				mode2Segments[i + segmentsC.length][1] = segmentsA[i][1];
			}
			for (int i = 0; i < pointsC.length; i++) {				
				mode2Points[i + pointsC.length + pointsA.length][0] = pointsC[i][0]
						+ 2 * xOffset;
				mode2Points[i + pointsC.length + pointsA.length][1] = pointsC[i][1];
				mode2Segments[i + segmentsC.length + segmentsA.length][0] = segmentsC[i][0];
				mode2Segments[i + segmentsC.length + segmentsA.length][1] = segmentsC[i][1];
			}
		}

		/**
		 * 経路D・B・Dを連結する
		 */
		private void buildQuaternary() {
			
			// D, B, D fill indexes 0–8, then 9–13 plus xOffset, then 14–22 plus 2 * xOffset.
			for (int i = 0; i < pointsD.length; i++) {
				
				mode3Points[i][0] = pointsD[i][0];
				mode3Points[i][1] = pointsD[i][1];
				mode3Segments[i][0] = segmentsD[i][0];
				mode3Segments[i][1] = segmentsD[i][1];
			}
			
			for (int i = 0; i < pointsB.length; i++) {
				mode3Points[i + pointsD.length][0] = pointsB[i][0] + xOffset;
				mode3Points[i + pointsD.length][1] = pointsB[i][1];
				mode3Segments[i + segmentsD.length][0] = segmentsB[i][0];
				mode3Segments[i + segmentsD.length][1] = segmentsB[i][1];
			}			
			for (int i = 0; i < pointsD.length; i++) {				
				mode3Points[i + pointsD.length + pointsB.length][0] = pointsD[i][0]
						+ 2 * xOffset;
				mode3Points[i + pointsD.length + pointsB.length][1] = pointsD[i][1];
				mode3Segments[i + segmentsD.length + segmentsB.length][0] = segmentsD[i][0];
				mode3Segments[i + segmentsD.length + segmentsB.length][1] = segmentsD[i][1];
			}
		}

		/**
		 * True when the route point's y is strictly greater than y; no offset is applied.
		 */
		public boolean isYAbove(int pointType, int temIdx, int y) {
			return getY(pointType, temIdx) > y;
		}

		/**
		 * additionalOffset is added to the point's x before the strict comparison, so equal values
		 * give false.
		 */
		public boolean isXBefore(int pointType, int temIdx,
				int additionalOffset, int x) {
			return getX(pointType, temIdx) + additionalOffset < x;
		}

		public boolean isXAfter(int pointType, int temIdx,
				int additionalOffset, int x) {
			return getX(pointType, temIdx) + additionalOffset > x;
		}

		public boolean isYBelow(int pointType, int temIdx, int y) {
			return getY(pointType, temIdx) < y;
		}

		/**
		 * Straight-line distance from (x, y) to the point after adding delta to its x, cut to an
		 * int by the cast. Example: after rescale(1, 1, 0), route 0 index 0 is (1080, 70), so from
		 * (1077, 66) with delta 0 the result is sqrt(9 + 16) = 5.
		 */
		public int distance(int x, int y, int pointType, int temIdx, int delta) {
			return (int) Math
					.sqrt((getX(pointType, temIdx) + delta - x)
							* (getX(pointType, temIdx) + delta - x)
							+ (getY(pointType, temIdx) - y)
							* (getY(pointType, temIdx) - y));
		}

		/**
		 * Returns the first value of the (kind, size) pair. A pointType outside 0 to 3 gives 0,
		 * and an index past the route's end throws ArrayIndexOutOfBoundsException.
		 */
		public int getKind(int pointType, int temIdx) {
			int k = 0;
			switch (pointType) {
			case 0:
				k = mode0Segments[temIdx][0];
				break;
			case 1:
				k = mode1Segments[temIdx][0];
				break;
			case 2:
				k = mode2Segments[temIdx][0];
				break;
			case 3:
				k = mode3Segments[temIdx][0];
				break;
			}
			return k;
		}

		/**
		 * Last valid index, not a count: 18 for routes 0 and 1, 22 for routes 2 and 3. An unknown
		 * pointType also gives 0.
		 */
		public int getMaxIndex(int pointType) {
			int max = 0;
			switch (pointType) {
			case 0:
				max = mode0Segments.length;
				break;
			case 1:
				max = mode1Segments.length;
				break;
			case 2:
				max = mode2Segments.length;
				break;
			case 3:
				max = mode3Segments.length;
				break;
			default:
				return 0;
			}
			return max-1;
		}

		/**
		 * Angle in radians, from -π to π, of the line from (x, y) to the point with delta added to
		 * its x.
		 */
		public double angle(double x, double y, int pointType, int temIdx,
				int delta) {
			return Math.atan2(getY(pointType, temIdx) - y, getX(pointType,
					temIdx) + delta - x);
		}

		/**
		 * As in getKind, an unknown pointType gives 0 rather than an error.
		 */
		public int getX(int pointType, int temIdx) {
			int x = 0;
			switch (pointType) {
			case 0:
				x = mode0Points[temIdx][0];
				break;
			case 1:
				x = mode1Points[temIdx][0];
				break;
			case 2:
				x = mode2Points[temIdx][0];
				break;
			case 3:
				x = mode3Points[temIdx][0];
				break;
			}
			return x;
		}

		public int getY(int pointType, int temIdx) {
			int y = 0;
			switch (pointType) {
			case 0:
				y = mode0Points[temIdx][1];
				break;
			case 1:
				y = mode1Points[temIdx][1];
				break;
			case 2:
				y = mode2Points[temIdx][1];
				break;
			case 3:
				y = mode3Points[temIdx][1];
				break;
			}
			return y;
		}

		public int getSize(int pointType, int temIdx) {
			int halfSize = 0;
			switch (pointType) {
			case 0:
				halfSize = mode0Segments[temIdx][1];
				break;
			case 1:
				halfSize = mode1Segments[temIdx][1];
				break;
			case 2:
				halfSize = mode2Segments[temIdx][1];
				break;
			case 3:
				halfSize = mode3Segments[temIdx][1];
				break;
			}
			return halfSize;
		}

		/**
		 * 座標を拡大縮小し、連結した経路を生成する
		 */
		public void rescale(float scaleX, float scaleY, int xOffset) {

			// Stored for the build methods, which shift the second and third path of each route by
			// one and two times this value.
			this.xOffset = xOffset;
			for (int i = 0; i < basePoints.length; i++) {
				
				// offsetPoints and doubleOffsetPoints use basePoints before it is overwritten
				// below. Example: for (1080, 70) with scaleX 0.5, scaleY 2 and xOffset 100,
				// offsetPoints gets (640, 140), doubleOffsetPoints (740, 140) and basePoints
				// becomes (540, 140).
				offsetPoints[i][0] = Math.round(((float) basePoints[i][0]
						* scaleX + (float) xOffset));
				offsetPoints[i][1] = Math.round(((float) basePoints[i][1] * scaleY));
				
				doubleOffsetPoints[i][0] = Math.round(((float) basePoints[i][0]
              * scaleX + (float) xOffset*2));
        doubleOffsetPoints[i][1] = Math.round(((float) basePoints[i][1] * scaleY));
				
				// The scaled values replace the originals, so a later call to rescale starts from
				// these results.
				basePoints[i][0] = Math.round(((float) basePoints[i][0] * scaleX));
				basePoints[i][1] = Math.round(((float) basePoints[i][1] * scaleY));
			}			

			// The path arrays are scaled in place without xOffset, which the build methods add per
			// block.
			for (int i = 0; i < pointsA.length; i++) {
				pointsA[i][0] = Math.round(((float) pointsA[i][0] * scaleX));
				pointsA[i][1] = Math.round(((float) pointsA[i][1] * scaleY));
			}

			for (int i = 0; i < pointsB.length; i++) {
				pointsB[i][0] = Math.round(((float) pointsB[i][0] * scaleX));
				pointsB[i][1] = Math.round(((float) pointsB[i][1] * scaleY));
			}

			for (int i = 0; i < pointsC.length; i++) {
				pointsC[i][0] = Math.round(((float) pointsC[i][0] * scaleX));
				pointsC[i][1] = Math.round(((float) pointsC[i][1] * scaleY));
			}

			for (int i = 0; i < pointsD.length; i++) {
				pointsD[i][0] = Math.round(((float) pointsD[i][0] * scaleX));
				pointsD[i][1] = Math.round(((float) pointsD[i][1] * scaleY));
			}

			// Builds run last because they read the scaled path arrays and the new xOffset.
			buildPrimary();
			buildSecondary();
			buildTertiary();
			buildQuaternary();
		}

}
