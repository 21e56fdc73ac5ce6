/*
 * Supplies one table row's cell values, in column order, to DynamicTable.
 */
package GUIModule.DynamicTable;

public interface DynamicTableEntry {

	public Object[] toArray();
	
}
