/*
 * Shows one page of symbols in a GridView sized to the space it is given. The owner sets columns,
 * rows, adapter and listeners before the view exists. onCreateView inflates the layout and
 * registers a one-shot layout listener. Once the root has a size, that listener swaps columns and
 * rows to match the orientation, recomputes the cell sizes and only then attaches the adapter and
 * listeners to the grid. The column and row counts survive recreation through the saved-instance
 * bundle.
 */
package net.dorlavan.komunikator2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.components.SymbolAdapter;
import net.dorlavan.komunikator2.util.KeyUtils;

public class SymbolPlayFragment extends Fragment{
	
	public static final String KEY_COLS = KeyUtils.key("cols");
	public static final String KEY_ROWS = KeyUtils.key("rows");

	private int m_cols = 0;
	private int m_rows = 0;
	private int m_gridHeight;
	private int m_gridWidth;
	private AdapterView.OnItemClickListener m_onItemClickListener;
	private AdapterView.OnItemLongClickListener m_onItemLongClickListener;
	private SymbolAdapter m_adapter;
	private GridView m_gridView;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps this fragment instance across configuration changes, so the fields set by the
		// owner stay in place.
		setRetainInstance(true);
		final ViewGroup root = (LinearLayout)inflater.inflate(R.layout.activity_symbol_picker, container, false);
		m_gridView = (GridView)root.findViewById(R.id.grid);

		// Saved counts override the ones the owner set; they were stored after any swap, so a
		// later layout may swap them back.
		if(savedInstanceState != null) {
			m_cols = savedInstanceState.getInt(KEY_COLS);
			m_rows = savedInstanceState.getInt(KEY_ROWS);
		}
		
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
	        @Override
	        @SuppressWarnings("deprecation")
	        public void onGlobalLayout() {
	        	// Runs once the root has been measured, and the longer side gets the larger count:
	        	// with 3 columns and 4 rows in an 800 × 480 root, columns become 4 and rows 3.
	        	m_gridHeight = root.getHeight();
	        	m_gridWidth = root.getWidth();
	        	//swap cols & rows so the grid follows the orientation of the view
	        	if(m_gridWidth > m_gridHeight && m_cols < m_rows) {
	        		int temp = m_rows;
	        		m_rows = m_cols;
	        		m_cols = temp;
	        	} else if(m_gridHeight > m_gridWidth && m_cols > m_rows) {
	        		int temp = m_rows;
	        		m_rows = m_cols;
	        		m_cols = temp;
	        	}

	        	m_gridView.setNumColumns(m_cols);
	        	
	        	// Removed after the first call, so later size changes neither re-run the swap nor
	        	// resize the cells.
	        	root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        	// The zero checks keep setAdapter from dividing by zero; calling setAdapter again
	        	// redoes the cell sizes with the measured size, e.g. 800 / 4 = 200 wide by 480 / 3
	        	// = 160 high.
	        	if(m_adapter != null && m_cols != 0 && m_rows != 0) {
	        		setAdapter(m_adapter);
					setListeners();
					m_gridView.setAdapter(m_adapter);
	        	}
	        }
	    });		
		return root;
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_COLS, m_cols);
		outState.putInt(KEY_ROWS, m_rows);
	}

	public int getGridWidth() {
		return m_gridWidth;
	}
	
	public void setNumColumns(int cols) {
		m_cols = cols;
	}
	
	public void setNumRows(int rows) {
		m_rows = rows;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		m_onItemClickListener = listener;
	}
	
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		m_onItemLongClickListener = listener;
	}
	
	private void setListeners() {
		// Listeners can only be attached once the grid view has been inflated.
		if(m_gridView == null) {
			throw new RuntimeException("setListeners called in wrong state!");
		}
		m_gridView.setOnItemClickListener(m_onItemClickListener);
		m_gridView.setOnItemLongClickListener(m_onItemLongClickListener);
	}
	
	public void setAdapter(SymbolAdapter adapter) {
		// Cell size is the grid size split by the counts. Before the first layout both sizes are
		// 0, so the targets stay 0 until the layout callback calls this again. A row or column
		// count of zero throws ArithmeticException here.
		adapter.setTargetHeight(m_gridHeight / m_rows);
		adapter.setTargetWidth(m_gridWidth / m_cols);
		m_adapter = adapter;
		if(m_gridView != null) {
			m_gridView.setNumColumns(m_cols);
		}
	}
}
