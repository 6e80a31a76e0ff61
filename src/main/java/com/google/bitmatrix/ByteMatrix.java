package com.google.bitmatrix;

import java.util.Arrays;

/**
 * <p>A class which wraps a 2D array of bytes. The default usage is signed. If you want to use it as a
 * unsigned container, it's up to you to do byteValue & 0xff at each location.</p>
 */
public final class ByteMatrix {

  private final byte[][] matrix;
  private final int width;
  private final int height;

  public ByteMatrix(int width, int height) {
    // Stored row-major: the outer index is y and the inner is x, so every accessor reads
    // matrix[y][x].
    matrix = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  public byte get(int x, int y) {
    return matrix[y][x];
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  /**
   * Returns the backing array itself, so writes through it change this matrix.
   */
  public byte[][] getArray() {
    return matrix;
  }

  public void clear(byte value) {
	    for (byte[] aByte: matrix) {
	      Arrays.fill(aByte, value);
	    }
  }
  
  public void setValue(int x, int y, int value) {
    matrix[y][x] = (byte) value;
  }
  
 
  public void setBoolean(int x, int y, boolean value) {
    matrix[y][x] = (byte) (value ? 1 : 0);
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; ++y) {
      byte[] bytesY = matrix[y];
      for (int x = 0; x < width; ++x) {
        // Only 0 and 1 are printed; any other value prints as two spaces, so each cell still takes
        // two characters.
        switch (bytesY[x]) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }

}
