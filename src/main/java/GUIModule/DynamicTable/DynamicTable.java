/*
 * Shows a list of entries as a read-only Swing table and keeps the list and the table model in
 * step. Each added entry goes at the end of the list, and its toArray values become a new model
 * row, so list index i matches row i. Clearing and removing change both stores, which keeps that
 * match. Iteration and getListBuffer expose the list itself.
 */
package GUIModule.DynamicTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class DynamicTable<T extends DynamicTableEntry> extends JTable implements Iterable<T> {
	
	
	private static final long serialVersionUID = 1L;

	
	
	/**
	 * Holds the cell values; the table displays it after the constructor installs it.
	 */
	private DefaultTableModel model = new DefaultTableModel();
	private List<T> list = new ArrayList<>();

	
	
	public DynamicTable() {
		
		setModel(model);
		getColumnModel().setColumnSelectionAllowed(false);
		
		
		getTableHeader().setBackground(Color.DARK_GRAY);
		getTableHeader().setForeground(Color.WHITE);
		
		
	}
	
	
	/**
	 * Returning false for every cell makes the table display-only.
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	
	public void addColumn(String name) {
		model.addColumn(name);
	}
	
	public void addColumns(String... names) {
		for(String name : names)
			addColumn(name);
	}
	
	
	
	public void addRow(T t) {
		
		list.add(t);
		model.addRow(t.toArray());
		
	}


	public Iterator<T> iterator() {
		
		return list.iterator();
		
	}
	
	
	/**
	 * Make sure you know what you are doing: this is the internal list, not a copy
	 */
	public List<T> getListBuffer() {
		
		return list;
		
	}
	
	
	
	public void clear() {

		model.setRowCount(0);
		list.clear();
		
	}
	
	
	
	
	public Set<Integer> getSelectedIndices() {
		
		Set<Integer> set = new HashSet<>();
		
		for(int index : getSelectedRows()) {
			
			set.add(index);
			
		}
		
		return set;
		
	}
	
	
	/**
	 * Rebuilds the list without the selected indices. Model rows are then removed from the highest
	 * index down, so each removal leaves the lower rows still to be removed in place. Example:
	 * with five rows and {1,3} selected, the list keeps 0, 2 and 4, and rows 3 then 1 are deleted.
	 */
	public void removeSelectedIndices() {
		
		Set<Integer> set = getSelectedIndices();
		
		List<T> newList = new ArrayList<>();
		
		int n = list.size();
		
		for(int i = 0; i < n; i++) {
			
			if(!set.contains(i))
				newList.add(list.get(i));
			
		}
		
		int[] rows = getSelectedRows();
		
		
		
		for (int i = rows.length - 1; i >= 0; i--) {
			
		    model.removeRow(rows[i]);
		    
		}
		
		list = newList;
		
	}
	
	public void scrollToBottom(){
		// On an empty table this yields -1.
		int lastRow = this.getModel().getRowCount()  - 1;
		this.scrollRectToVisible(this.getCellRect(lastRow, 0, true));
		
	}

}
