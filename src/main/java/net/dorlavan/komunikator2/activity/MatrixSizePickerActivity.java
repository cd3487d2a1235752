/*
 * Lets the user pick a row and column count on a 5 by 5 grid and returns the choice to the caller
 * as an activity result. onCreate sets a starting size of 3 rows by 2 columns and copies it into
 * the fields. After that, the picker's listener keeps the fields and the text label in step. The
 * save menu action sends both counts back under KEY_COLUMNS and KEY_ROWS, and cancel returns no
 * data.
 */
package net.dorlavan.komunikator2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.components.Activity;
import net.dorlavan.komunikator2.components.TableSizePickerView;
import net.dorlavan.komunikator2.util.KeyUtils;

public class MatrixSizePickerActivity extends Activity implements TableSizePickerView.OnTableSizeChangedListener
{
	public static final String KEY_COLUMNS = KeyUtils.key("columns");
	public static final String KEY_ROWS = KeyUtils.key("rows");

	/**
	 * Set to the initial size in onCreate and then from onTableSizeChanged.
	 */
	private int m_columns = 0;
	private int m_rows = 0;

	private TextView m_indicator;
	private TableSizePickerView m_sizePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matrix_size_picker);

		m_indicator = (TextView) findViewById(R.id.text);
		m_sizePicker = (TableSizePickerView) findViewById(R.id.matrix_size_picker);

		m_sizePicker.setNumCols(5);
		m_sizePicker.setNumRows(5);

		m_sizePicker.setNumActiveCols(2);
		m_sizePicker.setNumActiveRows(3);
		// The sizes are read back from the picker instead of reusing 2 and 3, so the fields match
		// the picker's own state from the start.
		m_columns = m_sizePicker.getNumActiveCols();
		m_rows = m_sizePicker.getNumActiveRows();

		m_sizePicker.setOnTableSizeChangedListener(this);
	}

	@Override
	public void onTableSizeChanged(TableSizePickerView v, int rows, int columns)
	{
		m_columns = columns;
		m_rows = rows;

		// Rows come first in the label, so 3 rows and 2 columns show as 3x2.
		m_indicator.setText(String.format("%dx%d", rows, columns));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.table_size_picker, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{

		switch (item.getItemId()) {
			case R.id.action_save: {
				Intent i = new Intent();
				// Both counts go in as int extras; saving without touching the grid returns
				// columns 2 and rows 3.
				i.putExtra(KEY_COLUMNS, m_columns);
				i.putExtra(KEY_ROWS, m_rows);

				setResult(RESULT_OK, i);
				finish();

				return true;
			}
			case R.id.action_cancel: {
				// Cancel sets no intent, so no size extras reach the caller.
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
			default:
				return super.onMenuItemSelected(featureId, item);

		}
	}

}
