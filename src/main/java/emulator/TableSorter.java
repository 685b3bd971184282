/*
 * Base comparator for sortable tables: sort copies a list's items, sorts the copy with that list's
 * sorter and writes it back, doing nothing while sortIndex is -1.
 */
package emulator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

abstract class TableSorter implements Comparator {
  int     sortIndex = -1;
  boolean reversed = false;

  /**
   * The default treats all rows as equal, so Collections.sort, being stable, leaves their order
   * unchanged.
   */
  public int compare(Object row1, Object row2) { return 0; }

  static void sort(SortableList list) {
    TableSorter sorter = list.getSorter();
    if (sorter.sortIndex == -1) return;
    
    Vector v = new Vector(list.getItems());
    Collections.sort(v, sorter);
    list.setItems(v);
  }
}
