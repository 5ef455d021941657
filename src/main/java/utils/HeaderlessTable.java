/*
 * A JTable over the given model whose header is removed by setting it to null.
 */
package utils;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A JTable without a header, for lists whose columns need no titles.
 */
public class HeaderlessTable extends JTable {

	private static final long serialVersionUID = 1L;

	public HeaderlessTable(TableModel model) {
		super(model);
		setTableHeader(null);
	}
}
