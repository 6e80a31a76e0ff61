/*
 * Scores a matrix of cells against four separate penalty rules and tells which cells each of eight
 * mask patterns selects. Every scorer reads the ByteMatrix's backing array directly, and they
 * share no state, so they can be called in any order. calculatePenalty covers only the run rule,
 * adding the horizontal and vertical passes; the block, finder and balance penalties are separate
 * calls whose results a caller adds itself.
 */
package com.google.bitmatrix;

final class MaskUtil {

  // Penalty weight for runs of five or more same-colored cells
  private static final int N1 = 3;

  // ======================================================================
  // Penalty calculation.

  /**
   * Calculates the run penalty of the matrix in both directions.
   */
  static int calculatePenalty(ByteMatrix matrix) {
    return runPenalty(matrix, true) + runPenalty(matrix,false);
  }

  /**
   * Calculates either vertical or horizontal run penalty.
   */
  private static int runPenalty(ByteMatrix matrix, boolean horizontal) {
    int numSameBitCells = 0;
    int penalty = 0;
    int smallerSize = horizontal ? matrix.getHeight() : matrix.getWidth();
    int largerSize = horizontal ? matrix.getWidth() : matrix.getHeight();
    byte[][] array = matrix.getArray();

    for (int i=0 ;i < smallerSize; ++i) {
      // Starting from -1 with the count at zero makes the first cell of every line begin a run of
      // one.
      byte prevBit = -1;
      for (int j = 0; j < largerSize; ++j) {

        byte bit = horizontal ? array[i][j] : array[j][i];
        if (bit == prevBit) {
          numSameBitCells++;
        } else {
          // A run is scored only when it ends: five or more equal cells add N1 plus the excess
          // over five, so a run of six scores 3 + 1 = 4.
          if (numSameBitCells >= 5) {
            penalty += N1 + (numSameBitCells - 5);
          }
          numSameBitCells = 1;  // Include the cell itself.
          prevBit = bit;
        }
      }
      // A run that reaches the end of the line never meets a differing cell, so it is scored here;
      // resetting the count keeps it from carrying into the next line.
      if (numSameBitCells >= 5) {
        penalty += N1 + (numSameBitCells - 5);
      }
      numSameBitCells = 0;
    }
    return penalty;
  }

  // ======================================================================
  // Masking utilities.

  /**
   * @return true if the mask bit of the given pattern is zero at the position.
   */
  static boolean isMaskBitZero(int maskPattern, int x, int y) {
    // Each case reduces the coordinates to a value that is zero only where that pattern's bit is
    // zero; patterns outside 0 to 7 throw IllegalArgumentException.
    int intermediate;
    switch (maskPattern) {
      case 0:
        intermediate = (y + x) & 0x1;
        break;
      case 1:
        intermediate = y & 0x1;
        break;
      case 2:
        intermediate = x % 3;
        break;
      case 3:
        intermediate = (y + x) % 3;
        break;
      case 4:
        intermediate = ((y / 2) + (x / 3)) & 0x1;
        break;
      case 5:
        // Zero only when x*y is both even and a multiple of three, that is a multiple of six; x=2,
        // y=3 gives 6, so the bit is zero.
        int temp1 = y * x;
        intermediate = (temp1 & 0x1) + (temp1 % 3);
        break;
      case 6:
        int temp2 = y * x;
        intermediate = (((temp2 & 0x1) + (temp2 % 3)) & 0x1);
        break;
      case 7:
        int temp3 = y * x;
        intermediate = (((temp3 % 3) + ((y + x) & 0x1)) & 0x1);
        break;
      default:
        throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
    }
    return intermediate == 0;
  }

  /**
   * True when no cell in row[start, end) equals 1; the bounds are clamped to the row, so a window
   * hanging off an edge is shortened and one wholly outside is empty and counts as clear.
   */
  private static boolean isRowClear(byte[] row, int start, int end) {
	  	start = Math.max(start, 0);
	  	end = Math.min(end, row.length);
		for (int i=start; i<end; i++) {
			if (row[i] == 1)
				return false;
		}
		return true;
	  }
	  
  private static boolean isColumnClear(byte[][] matrix, int col, int start, int end ) {
	  	start = Math.max(start, 0);
	  	end = Math.min(end, matrix.length);
	  	for (int i=start; i<end; i++) {
			if (matrix[i][col] == 1)
				return false;
		}
		return true;
	  }
	  
  static int calculateBlockPenalty(ByteMatrix matrix) {
		 
		byte[][] array = matrix.getArray();
		int x, y, penalty;
		byte c;
		int n = 3;
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		x = y = penalty = 0;
		
		// Each cell is the top-left corner of a 2x2 block, so both loops stop one short to keep
		// x+1 and y+1 in range.
		for (y=0; y<height-1; y+=1) {
			for (x=0; x<width-1; x+=1) {
				c = array[y][x];
				if (c != array[y][x+1])
					continue;
				
				if (c !=  array[y+1][x])
					continue;
				
				if (c !=  array[y+1][x+1] )
					continue;
				
				// Overlapping blocks count separately: a uniform 3x3 area holds four blocks and
				// scores 4 * 3 = 12.
				penalty += 1;
			}
		}
		return n * penalty;
		
	}

  static int calculateFinderPenalty(ByteMatrix matrix) {
		
		byte[][] array = matrix.getArray();
		
		int x, y, penalty;
		int n = 40;
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		x = y = penalty = 0;
		
		for (y=0; y<height; y+=1) {
			for (x=0; x<width; x+=1){
				// Matches 1,0,1,1,1,0,1 starting at x; it counts when either four-cell side holds
				// no 1, and a side cut off by the row edge passes through the clamping in
				// isRowClear.
				if (x + 6 < width) {
					byte[] row = array[y];
					if (row[x] == 1 && row[x+1] == 0 && 
							row[x+2] == 1 &&
							row[x+3] == 1 && row[x+4] == 1 &&
							row[x+5] == 0 && row[x+6] == 1 &&
							(
								((isRowClear(row,x-4,x)))||
								((isRowClear(row,x+7,x+11)))
							)
				    
						)
					penalty += 1;
							  
					
				}
				if (y + 6 < height ) {
					
						
					if (array[y][x] == 1 &&
						array[y+1][x] == 0 &&
						array[y+2][x] == 1 &&
						array[y+3][x] == 1 &&
						array[y+4][x] == 1 &&
						array[y+5][x] == 0 &&
						array[y+6][x] == 1 &&
						(
						 (isColumnClear(array,x,y-4,y) )||
						
						 (isColumnClear(array,x,y+7,y+11))
						)
						)
							penalty += 1;
							  
				}
			}
		}
		return n * penalty;
		
  }
  static int calculateBalancePenalty(ByteMatrix matrix) {
		
		byte[][] array = matrix.getArray();
		
		int x, y, black, total, percent;
		int n = 10;
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		x = y = total = black = percent= 0;
		for (y=0; y<height; y+=1) {
			for (x=0; x<width; x+=1){
				if (array[y][x] == 1)
					black++;
					
			}
		}
		// percent is twenty times the set-cell share's distance from one half, truncated: 100
		// cells with 60 set give |120 - 100| * 10 / 100 = 2, scored 20. An empty matrix makes
		// total zero and the division throws ArithmeticException.
		total = matrix.getHeight() * matrix.getWidth();
		percent = Math.abs(2 * black - total)*10/total;
		return n * percent;
		
	}
}
