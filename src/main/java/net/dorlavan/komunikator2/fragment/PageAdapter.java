/*
 * Supplies a ViewPager with one SymbolPlayFragment per page of symbols, where a page holds cols ×
 * rows symbols read from the SymbolPositionDao by offset and limit. getCount reports the real page
 * count times COUNT_MULTIPLIER, and getItem folds the pager position back with a modulo, so the
 * pages repeat as the user swipes. Colors, the description flag and the click listeners are kept
 * here and copied into each new fragment and its SymbolAdapter when getItem builds it, so a setter
 * only affects pages built after the call.
 */
package net.dorlavan.komunikator2.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.dorlavan.komunikator2.ResourceLoader;
import net.dorlavan.komunikator2.Symbol;
import net.dorlavan.komunikator2.SymbolPosition;
import net.dorlavan.komunikator2.SymbolPositionDao;
import net.dorlavan.komunikator2.components.SymbolAdapter;

public class PageAdapter extends FragmentStatePagerAdapter {
	private final SymbolPositionDao m_symbolPositionDao;
	private final ResourceLoader m_resourceLoader;
	private final int m_cols;
	private final int m_rows;
	private final Context m_context;
	/**
	 * Number of real pages; getItem takes positions modulo this value, so it must not be zero.
	 */
	private final int m_count;
	/**
	 * Symbols per page, cols × rows; also the step between the offsets of two pages.
	 */
	private final int m_pageSize;
	private final int m_textBgColor;
	private boolean m_showDescription = false;
	private AdapterView.OnItemClickListener m_onItemClickListener;
	private AdapterView.OnItemLongClickListener m_onItemLongClickListener;
	private boolean m_pagingEnabled = true;
	public final static int SINGLE_PAGE = 1;
	public final static int COUNT_MULTIPLIER = 100;
	private int p_bgColor;
	private int p_textColor;
	private int p_frameColor;

	
	public PageAdapter(Context context,
			FragmentManager fm,
			int cols,
			int rows,
			ResourceLoader resourceLoader,
			SymbolPositionDao symbolPositionDao,
			int textBgColor,
			int count,
			int bgColor,
			int textColor,
			int frameColor) {
		super(fm);
		m_cols = cols;
		m_rows = rows;
		m_pageSize = m_cols * m_rows;
		m_resourceLoader = resourceLoader;
		m_context = context;
		m_count = count;
		m_textBgColor = textBgColor;
		m_symbolPositionDao = symbolPositionDao;
		p_bgColor = bgColor;
		p_textColor = textColor;
		p_frameColor = frameColor;
	}
	
	public boolean isPagingEnabled() {
		return m_pagingEnabled;
	}
	
	public boolean getShowDescription() {
		return m_showDescription;
	}
	
	public void setShowDescription(boolean showDescription) {
		m_showDescription = showDescription;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		m_onItemClickListener = listener;
	}
	
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		m_onItemLongClickListener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		// Fold the virtual position onto a real page: with m_count 3, position 7 becomes page 1.
		position %= m_count;
		int symbolsInCurrentPage = m_pageSize;
		int currentPageStart = position * m_pageSize;
		List<Symbol> symbols = new ArrayList<Symbol>(symbolsInCurrentPage);
		// Read one page of positions in stored order; with 4 columns and 3 rows, page 1 takes
		// positions 12 to 23, and the last page may return fewer.
		List<SymbolPosition> symbolPositions =
				m_symbolPositionDao.queryBuilder().offset(currentPageStart).limit(symbolsInCurrentPage).list();
		for(SymbolPosition symbolPos : symbolPositions) {
			symbols.add(symbolPos.getSymbol());
		}
		// Rows and columns are set before setAdapter, which divides by them to size the cells.
		SymbolPlayFragment root = new SymbolPlayFragment();
		root.setNumColumns(m_cols);
		root.setNumRows(m_rows);
		SymbolAdapter adapter = new SymbolAdapter(m_context, symbols, m_resourceLoader);
		adapter.setBackgroundColor(p_bgColor);
		adapter.setFrameColor(p_frameColor);
		adapter.setTextColor(p_textColor);
		adapter.setTextBackgroundColor(m_textBgColor);
		adapter.setShowDescription(m_showDescription);
		
		root.setAdapter(adapter);
		root.setOnItemClickListener(m_onItemClickListener);
		root.setOnItemLongClickListener(m_onItemLongClickListener);	
		return root;
	}
	
	public int getActualCount() {
		return m_count;
	}

	@Override
	public int getCount() {
		if(m_pagingEnabled) {
			// The pager sees count × 100 positions, which getItem maps back onto the real pages.
			return m_count * COUNT_MULTIPLIER;
		} else {
			return SINGLE_PAGE;
		}
	}
}
