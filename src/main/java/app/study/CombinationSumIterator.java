package app.study;

public class CombinationSumIterator {
  public float[][] rows;
  public int rowCount;
  public int columnCount;
  public int[] indices;

  /**
   * rows must hold at least one row; columnCount comes from the first row only.
   */
  public CombinationSumIterator(float[][] rows) {
    this.rows = rows;
    rowCount = rows.length;
    columnCount = rows[0].length;
    indices = new int[rowCount];
    // Starts at -1 so the first advance lands the last row on column 0.
    indices[rowCount-1] = -1;
  }

  // Moves to the next increasing combination of column indices and returns the sum
  // of the selected cells, or null once all combinations are used.
  public Float next() {
    if (isExhausted()) {
      return null;
    }
    advance(rowCount - 1);
    if (isExhausted()) {
      return null;
    }
    float sum = 0;
    for (int i=0 ; i<rowCount ; i++) {
      // Indices past the last column are left out of the sum.
      if (indices[i] <= columnCount -1) {
        sum += rows[i][indices[i]];
      }
    }
    return sum;
  }

  public final boolean isExhausted() {
    return indices[0] > columnCount -1;
  }

  /**
   * Steps like an odometer: with 3 columns, [0,2] becomes [1,2], each later row reset to one past
   * the row before it.
   */
  public final void advance(int rowIndex) {
    if (isExhausted()) {
      return;
    }

    indices[rowIndex]++;
    if (indices[rowIndex] <= columnCount -1) {
      for (int j = rowIndex + 1; j < rowCount; ++j) {
        indices[j] = indices[j - 1] + 1;
      }
      return;
    }
    // Row 0 is left past the last column, which isExhausted then reports.
    if (rowIndex == 0) {
      return;
    }
    advance(rowIndex - 1);
  }
}
