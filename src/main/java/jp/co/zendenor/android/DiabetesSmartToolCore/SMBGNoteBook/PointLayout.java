/*
 * Keeps four groups of 2-D points, each point paired with a two-int index row. After scale(), each
 * group is exposed as a combined list that repeats the layout in three horizontal copies spaced
 * xReal apart. The constructor only fills the raw tables and allocates empty combined arrays.
 * scale must run before any query, because it rescales the raw points in place and then fills the
 * combined arrays through the build methods. The query methods take a group number from 0 to 3 and
 * an index into that group's combined list. They return coordinates or index rows, or compare,
 * measure distance and angle against a caller's point, with an extra xReal added to x.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

public class PointLayout
{

	public PointLayout()
	{
		// Twenty reference points in unscaled units, grouped by shared y value. scale turns them
		// into scaled values and derives leftPoints and rightPoints from them.
		basePoints = new int[][] {
	            {334, 70}, {463, 70}, {1704, 70},
	        	
	            {159, 173}, {274, 173}, {463, 173},
	            {684, 173}, {992, 173}, {1642, 173}, {1726, 173}, 
	            
	            {66, 299}, {159, 299}, 
	            {557, 299}, 
	            {684, 299}, {992, 299}, 
	            {1726, 299}, {1763, 299}, 
	            
	            {117, 418},
	            {557, 418},
	            {1763, 418} 
	        }; 
	     
	        // These stay all zero until scale fills them, one row per basePoints row.
	        leftPoints = new int[(basePoints.length)][2];
	        rightPoints = new int[(basePoints.length)][2];
	        
    		// Each build method copies a point and the index row at the same position, so every
    		// index table must match its point table in length: A 11, B 7, C 11, D 15.
    		groupAIndex = new int[][]{   {0, 3}, {1, 6}, {1, 3}, {0, 1}, {0, 3}, {1, 6}, {1, 3}, 
    								{2, 5}, {2, 3}, {3, 5}, {3, 3}};
    		groupBIndex = new int[][]{{1, 3}, {2, 5}, {2, 3}, {3, 5}, {3, 3}, {2, 1}, {2, 3}};
    		groupCIndex = new int[][]{{2, 3}, {3, 4}, {3, 3}, {2, 1}, {2, 3}, {1, 1}, {1, 3}, {2, 5}, {2, 3}, {1, 1}, {1, 3}};
    		groupDIndex = new int[][]{{3, 3}, {2, 8}, {2, 3}, {1, 1}, {1, 3}, {0, 2}, {0, 3}, {1, 5}, {1, 3}, 
    								{2, 5}, {2, 3}, {1, 1}, {1, 3}, {0, 2}, {0, 3}};
    		
	        groupAPoints = new int[][]{
        			{334, 70}, {274, 173}, {463, 173}, {463, 70},
        			{1704, 70}, {1642, 173}, {1726, 173},
        			{1726, 299}, {1763, 299},
        			{1763, 418}, {1863, 418}};
    		groupBPoints = new int[][]{
            		{159, 173},
            		{159, 299}, {557, 299},
            		{557, 418},
            		{1763, 418},
            		{1763, 299}, {1863, 299}};
    		groupCPoints = new int[][]{
    				{66, 299}, {117, 418},
    				{557, 418},
    				{557, 299}, {684, 299},
    				{684, 173}, {992, 173},
    				{992, 299},
    				{1726, 299},
    				{1726, 173}, {1863, 173},
    				};
    		groupDPoints = new int[][]{
    				{117, 418}, {66, 299},
    				{159, 299}, {159, 173},
    				{274, 173}, {334, 70},
    				{463, 70}, {463, 173},
    				{684, 173}, {684, 299},
    				{992, 299}, {992, 173},
    				{1642, 173}, {1704, 70},
    				{1863, 70}
    				};
    		
    		// each combined array holds a group, its partner group shifted by one offset, and the group again shifted by two offsets
    		combinedAPoints = new int[(groupAPoints.length + groupDPoints.length + groupAPoints.length)][2];
    		// With the current tables, the combined point arrays hold A 37, B 25, C 29 and D 41
    		// entries.
    		combinedBPoints = new int[(groupBPoints.length + groupCPoints.length + groupBPoints.length)][2];
    		combinedCPoints = new int[(groupCPoints.length + groupBPoints.length + groupCPoints.length)][2];
    		combinedDPoints = new int[(groupDPoints.length + groupAPoints.length + groupDPoints.length)][2];
    		
    		combinedAIndex = new int[(groupAIndex.length + groupDIndex.length + groupAIndex.length)][2];
    		combinedBIndex = new int[(groupBIndex.length + groupCIndex.length + groupBIndex.length)][2];
    		combinedCIndex = new int[(groupCIndex.length + groupBIndex.length + groupCIndex.length)][2];
    		combinedDIndex = new int[(groupDIndex.length + groupAIndex.length + groupDIndex.length)][2];
    		
	}
	
	/**
	 * No x shift is involved, because the build methods never shift y values.
	 */
	public boolean isYGreater(int group, int index, int y){
		return getY(group, index) > y;
	}
	
	/**
	 * xReal is added on top of the stored x, which already carries one or two xOffset shifts for
	 * the later copies in a combined list.
	 */
	public boolean isXLess(int group, int index, int xReal, int x){
		return getX(group, index) + xReal < x;
	}
	
	public boolean isXGreater(int group, int index, int xReal, int x){
		return getX(group, index) + xReal > x;
	}
	
	public boolean isYLess(int group, int index, int y){
		return getY(group, index) < y;
	}
	
	/**
	 * Euclidean distance truncated to int; for a stored point (100, 0), xReal 0 and query (97, 4),
	 * dx is 3 and dy is -4, giving 5.
	 */
	public int distanceBetween(int x, int y, int group, int index, int xReal){
		return (int)Math.sqrt((getX(group, index) + xReal - x) * (getX(group, index) + xReal - x)
				+ (getY(group, index) - y) * (getY(group, index) - y));
	}
	
	/**
	 * Returns the first value of the index row; an unknown group gives 0, and an index past
	 * getMaxIndex throws ArrayIndexOutOfBoundsException.
	 */
	public int getIndexX(int group, int index){

		switch(group){
		case 0:
			return combinedAIndex[index][0];
		case 1:
			return combinedBIndex[index][0];
		case 2:
			return combinedCIndex[index][0];
		case 3:
			return combinedDIndex[index][0];
		default:
			return 0;
		}
	}
	
	/**
	 * Returns the last valid index, an inclusive bound; for group 0 this is 36. An unknown group
	 * also gives 0, so callers cannot tell it apart from a one-entry list.
	 */
	public int getMaxIndex(int group){
		
		switch(group){
		case 0:
			return combinedAIndex.length - 1;
		case 1:
			return combinedBIndex.length - 1;
		case 2:
			return combinedCIndex.length -1;
		case 3:
			return combinedDIndex.length - 1;
		default:
			return 0;
		}
	}

	/**
	 * Math.atan2 gives radians in the range -π to π, measured from the caller's point toward the
	 * stored point shifted by xReal.
	 */
	public double angleBetween(double x, double y, int group, int index, int xReal) {
		return Math.atan2(getY(group, index) - y, getX(group, index) + xReal - x);
	}
	
	/**
	 * Before scale runs, every combined entry is 0, because Java zero-initialises the allocated
	 * arrays.
	 */
	public int getX(int group, int index){
		
		switch(group){
		case 0:
			return combinedAPoints[index][0];
		case 1:
			return combinedBPoints[index][0];
		case 2:
			return combinedCPoints[index][0];
		case 3:
			return combinedDPoints[index][0];
		default:
			return 0;
		}
	}
	

	public int getY(int group, int index){
		
		switch(group){
		case 0:
			return combinedAPoints[index][1];
		case 1:
			return combinedBPoints[index][1];
		case 2:
			return combinedCPoints[index][1];
		case 3:
			return combinedDPoints[index][1];
		default:
			return 0;
		}
	}
	
	public int getIndexY(int group, int index){
		
		switch(group){
		case 0:
			return combinedAIndex[index][1];
		case 1:
			return combinedBIndex[index][1];
		case 2:
			return combinedCIndex[index][1];
		case 3:
			return combinedDIndex[index][1];
		default:
			return 0;
		}
	}
	
	/**
	 * For base point (334, 70) with xScale 0.5, yScale 0.5 and xReal 1000: leftPoints gets (1167,
	 * 35), rightPoints gets (2167, 35) and basePoints becomes (167, 35). The raw tables are
	 * overwritten, so a second call scales the already-scaled values again.
	 */
	public void scale(float xScale, float yScale, int xReal){
		
		// This must be stored before the build calls below, since they read xOffset to shift the
		// second and third copies.
		xOffset = xReal;
		
		for(int i = 0; i < basePoints.length; i++){
    		leftPoints[i][0] = Math.round(basePoints[i][0] * xScale + xReal);
    		leftPoints[i][1] = Math.round(basePoints[i][1] * yScale);
    		rightPoints[i][0] = Math.round(basePoints[i][0] * xScale + 2*xReal);
    		rightPoints[i][1] = Math.round(basePoints[i][1] * yScale);
    		
    		// This runs after the left and right rows of the same index are computed, because
    		// those lines must read the unscaled basePoints values.
    		basePoints[i][0] = Math.round(basePoints[i][0] * xScale);
    		basePoints[i][1] = Math.round(basePoints[i][1] * yScale);
    	}
		
    	// Group points are scaled without any offset. Offsets are applied only when the build
    	// methods copy them into the combined lists.
    	for(int i = 0; i < groupAPoints.length; i++){
    		groupAPoints[i][0] = Math.round(groupAPoints[i][0] * xScale);
			groupAPoints[i][1] = Math.round(groupAPoints[i][1] * yScale);
    	}
    	for(int i = 0; i < groupBPoints.length; i++){
    		groupBPoints[i][0] = Math.round(groupBPoints[i][0] * xScale);
    		groupBPoints[i][1] = Math.round(groupBPoints[i][1] * yScale);
    	}
    	for(int i = 0; i < groupCPoints.length; i++){
    		groupCPoints[i][0] = Math.round(groupCPoints[i][0] * xScale);
    		groupCPoints[i][1] = Math.round(groupCPoints[i][1] * yScale);
    	}
    	for(int i = 0; i < groupDPoints.length; i++){
    		groupDPoints[i][0] = Math.round(groupDPoints[i][0] * xScale);
    		groupDPoints[i][1] = Math.round(groupDPoints[i][1] * yScale);
    	}
    	
    	// The build methods run after scaling so that the combined lists hold scaled coordinates.
    	buildGroupA();
    	buildGroupB();
    	buildGroupC();
    	buildGroupD();
	}
	
	public int [][] basePoints;
	private int [][] groupAIndex;
	private int [][] groupBIndex;
	private int [][] groupCIndex;
	private int [][] groupDIndex;
	private int [][] groupAPoints;
	private int [][] groupBPoints;
	private int [][] groupCPoints;
	private int [][] groupDPoints;
	private int [][] combinedAPoints;
	private int [][] combinedBPoints;
	private int [][] combinedCPoints;
	private int [][] combinedDPoints;
	private int [][] combinedAIndex;
	private int [][] combinedBIndex;
	private int [][] combinedCIndex;
	private int [][] combinedDIndex;
	/**
	 * Holds the xReal from the latest scale call and is read by the four build methods.
	 */
	private int xOffset;
	/**
	 * Scaled copies of basePoints, shifted right by one xReal (leftPoints) or two (rightPoints).
	 */
	public int [][] leftPoints;
	public int [][] rightPoints;

	
	/**
	 * Fills positions 0 to 10 with group A unshifted, 11 to 25 with group D plus xOffset, and 26
	 * to 36 with group A plus 2 * xOffset. With xOffset 1000 and scale 1, D's first point (117,
	 * 418) lands at position 11 as (1117, 418). Index rows are copied unchanged.
	 */
	private void buildGroupA(){
		for (int i = 0; i < groupAPoints.length; i++){
    		combinedAPoints[i][0] = groupAPoints[i][0];
    		combinedAPoints[i][1] = groupAPoints[i][1];
    		combinedAIndex[i][0] = groupAIndex[i][0];
            combinedAIndex[i][1] = groupAIndex[i][1];
    	}
    	for (int i = 0; i < groupDPoints.length; i++){
    		combinedAPoints[i + groupAPoints.length][0] = groupDPoints[i][0] + xOffset;
    		combinedAPoints[i + groupAPoints.length][1] = groupDPoints[i][1];
    		combinedAIndex[i + groupAIndex.length][0] = groupDIndex[i][0];
            combinedAIndex[i + groupAIndex.length][1] = groupDIndex[i][1];
    	}
    	for (int i = 0; i < groupAPoints.length; i++){
    		combinedAPoints[i + groupAPoints.length + groupDPoints.length][0] = groupAPoints[i][0] + 2 * xOffset;
    		combinedAPoints[i + groupAPoints.length + groupDPoints.length][1] = groupAPoints[i][1];
    		combinedAIndex[i + groupAIndex.length + groupDIndex.length][0] = groupAIndex[i][0];
            combinedAIndex[i + groupAIndex.length + groupDIndex.length][1] = groupAIndex[i][1];
    	}
	}
	
	/**
	 * Fills positions 0 to 6 with group B, 7 to 17 with group C shifted by xOffset, and 18 to 24
	 * with group B shifted by 2 * xOffset.
	 */
	private void buildGroupB(){
		for (int i = 0; i < groupBPoints.length; i++){
    		combinedBPoints[i][0] = groupBPoints[i][0];
    		combinedBPoints[i][1] = groupBPoints[i][1];
    		combinedBIndex[i][0] = groupBIndex[i][0];
            combinedBIndex[i][1] = groupBIndex[i][1];
    	}
    	for (int i = 0; i < groupCPoints.length; i++){
    		combinedBPoints[i + groupBPoints.length][0] = groupCPoints[i][0] + xOffset;
    		combinedBPoints[i + groupBPoints.length][1] = groupCPoints[i][1];
    		combinedBIndex[i + groupBIndex.length][0] = groupCIndex[i][0];
            combinedBIndex[i + groupBIndex.length][1] = groupCIndex[i][1];
    	}
    	for (int i = 0; i < groupBPoints.length; i++){
    		combinedBPoints[i + groupBPoints.length + groupCPoints.length][0] = groupBPoints[i][0] + 2 * xOffset;
    		combinedBPoints[i + groupBPoints.length + groupCPoints.length][1] = groupBPoints[i][1];
    		combinedBIndex[i + groupBIndex.length + groupCIndex.length][0] = groupBIndex[i][0];
            combinedBIndex[i + groupBIndex.length + groupCIndex.length][1] = groupBIndex[i][1];
    	}
	}
	
	/**
	 * Fills positions 0 to 10 with group C, 11 to 17 with group B shifted by xOffset, and 18 to 28
	 * with group C shifted by 2 * xOffset.
	 */
	private void buildGroupC(){
		for (int i = 0; i < groupCPoints.length; i++){
    		combinedCPoints[i][0] = groupCPoints[i][0];
    		combinedCPoints[i][1] = groupCPoints[i][1];
    		combinedCIndex[i][0] = groupCIndex[i][0];
            combinedCIndex[i][1] = groupCIndex[i][1];
    	}
    	for (int i = 0; i < groupBPoints.length; i++){
    		combinedCPoints[i + groupCPoints.length][0] = groupBPoints[i][0] + xOffset;
    		combinedCPoints[i + groupCPoints.length][1] = groupBPoints[i][1];
    		combinedCIndex[i + groupCIndex.length][0] = groupBIndex[i][0];
            combinedCIndex[i + groupCIndex.length][1] = groupBIndex[i][1];
    	}
    	for (int i = 0; i < groupCPoints.length; i++){
    		combinedCPoints[i + groupCPoints.length + groupBPoints.length][0] = groupCPoints[i][0] + 2 * xOffset;
    		combinedCPoints[i + groupCPoints.length + groupBPoints.length][1] = groupCPoints[i][1];
    		combinedCIndex[i + groupCIndex.length + groupBIndex.length][0] = groupCIndex[i][0];
            combinedCIndex[i + groupCIndex.length + groupBIndex.length][1] = groupCIndex[i][1];
    	}
	}
	
	/**
	 * Fills positions 0 to 14 with group D, 15 to 25 with group A shifted by xOffset, and 26 to 40
	 * with group D shifted by 2 * xOffset.
	 */
	private void buildGroupD(){
		for (int i = 0; i < groupDPoints.length; i++){
    		combinedDPoints[i][0] = groupDPoints[i][0];
    		combinedDPoints[i][1] = groupDPoints[i][1];
    		combinedDIndex[i][0] = groupDIndex[i][0];
            combinedDIndex[i][1] = groupDIndex[i][1];
    	}
    	for (int i = 0; i < groupAPoints.length; i++){
    		combinedDPoints[i + groupDPoints.length][0] = groupAPoints[i][0] + xOffset;
    		combinedDPoints[i + groupDPoints.length][1] = groupAPoints[i][1];
    		combinedDIndex[i + groupDIndex.length][0] = groupAIndex[i][0];
            combinedDIndex[i + groupDIndex.length][1] = groupAIndex[i][1];
    	}
    	for (int i = 0; i < groupDPoints.length; i++){
    		combinedDPoints[i + groupDPoints.length + groupAPoints.length][0] = groupDPoints[i][0] + 2 * xOffset;
    		combinedDPoints[i + groupDPoints.length + groupAPoints.length][1] = groupDPoints[i][1];
    		combinedDIndex[i + groupDIndex.length + groupAIndex.length][0] = groupDIndex[i][0];
            combinedDIndex[i + groupDIndex.length + groupAIndex.length][1] = groupDIndex[i][1];
    	}
	}
}
