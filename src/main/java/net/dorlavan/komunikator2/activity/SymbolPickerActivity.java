/*
 * Lists, sorted by name, every enabled symbol whose group is enabled, from every enabled gallery,
 * in a two-column grid, and returns the tapped symbol's id. onResume builds the list only when it
 * is empty or getCacheCode has changed since the last build. The adapter is recreated once the
 * first layout pass gives the grid width. With the isolate extra, a menu offers search filtering,
 * editing the passed symbol when it is in the user gallery, and an isolate action that returns
 * without a picked id.
 */
package net.dorlavan.komunikator2.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dorlavan.komunikator2.Gallery;
import net.dorlavan.komunikator2.GalleryDao;
import net.dorlavan.komunikator2.Group;
import net.dorlavan.komunikator2.GroupDao;
import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.Symbol;
import net.dorlavan.komunikator2.components.Activity;
import net.dorlavan.komunikator2.components.SymbolAdapter;
import net.dorlavan.komunikator2.util.KeyUtils;
import net.dorlavan.komunikator2.util.NameComparator;

public class SymbolPickerActivity extends Activity {
	public static final int REQUEST_EDIT = 1;
	private static final int BACKGROUND_COLOR = Color.rgb(192, 255, 228);
	public static final String KEY_SYMBOL_ID = KeyUtils.key("symbol_id");
	public static final String KEY_RESULT_ID = KeyUtils.key("result_id");
	/**
	 * If this extra is present, the menu is shown; its boolean value chooses the isolate action's
	 * title.
	 */
	public static final String KEY_ISOLATE = KeyUtils.key("isolate");

	private GridView m_gridView;
	/**
	 * A value of -1 means no symbol was passed, which leaves m_symbol null and edit disabled.
	 */
	private long m_symbolId = -1;
	private Symbol m_symbol;
	private boolean m_isolateEnabled = false;
	private boolean m_isolateDirection = true;
	private List<Symbol> m_symbols = new ArrayList<Symbol>();
	/**
	 * The width stays 0 until the first layout, so an adapter built earlier in onResume has
	 * zero-sized cells until the layout listener rebuilds it.
	 */
	private int m_gridWidth = 0;
	/**
	 * This holds the getCacheCode value at the last list build and is compared on each resume.
	 */
	private int m_cacheCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_symbol_picker);

		m_gridView = (GridView) findViewById(R.id.grid);
		m_gridView.setFastScrollEnabled(true);
		m_gridView.setBackgroundColor(BACKGROUND_COLOR);

		Intent intent = getIntent();
		if (intent.hasExtra(KEY_ISOLATE)) {
			m_isolateEnabled = true;
			m_isolateDirection = intent.getBooleanExtra(KEY_ISOLATE, true);
		}

		if (intent.hasExtra(KEY_SYMBOL_ID)) {
			m_symbolId = intent.getLongExtra(KEY_SYMBOL_ID, -1);
			m_symbol = getApp().getSymbolDao().load(m_symbolId);
		}

		m_gridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						m_gridWidth = m_gridView.getWidth();
						// The listener removes itself, so the width is measured once per activity
						// instance.
						m_gridView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						updateMatrix();
					}
				});

		m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The launching intent is returned with the id added, so the caller's own extras
				// come back too.
				Intent data = getIntent();
				data.putExtra(KEY_RESULT_ID, id);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void updateMatrix() {
		// A 720-pixel grid gives 360-pixel columns and 270-pixel images (0.75 of the column).
		int columnWidth = m_gridWidth / 2;

		SymbolAdapter symbolAdapter = new SymbolAdapter(this, m_symbols,
				getResourceLoader(), (int) (0.75 * columnWidth), columnWidth);
		symbolAdapter.setTextBackgroundColor(BACKGROUND_COLOR);
		m_gridView.setAdapter(symbolAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt only when empty or when the cache code moved; otherwise only the
		// adapter is recreated.
		if (m_symbols.isEmpty() || m_cacheCode != getCacheCode()) {
			m_symbols = new ArrayList<Symbol>();
			List<Long> groups = new ArrayList<Long>();

			for (Group group : getApp().getGroupDao().queryBuilder()
					.where(GroupDao.Properties.Enabled.eq(true)).list()) {
				groups.add(group.getId());
			}

			for (Gallery gallery : getApp().getGalleryDao().queryBuilder()
					.where(GalleryDao.Properties.Enabled.eq(true)).list()) {
				for (Symbol symbol : gallery.getSymbolList()) {
					// A symbol is kept only if its group id is among the enabled groups collected
					// above and the symbol itself is enabled.
					if (groups.contains(symbol.getGroupId()) && symbol.getEnabled()) {
						m_symbols.add(symbol);
					}
				}
			}
			
			Collections.sort(m_symbols, new NameComparator());
			
			m_cacheCode = getCacheCode();
		}
		updateMatrix();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (m_isolateEnabled) {
			getMenuInflater().inflate(R.menu.isolate, menu);
			
			if (!m_isolateDirection) {
				menu.findItem(R.id.action_isolate).setTitle(R.string.action_isolate_revert);
			}
			
			// Editing is enabled only for a symbol in the user gallery, the gallery the editor
			// assigns on save.
			boolean canEdit = m_symbol != null &&
					m_symbol.getGalleryId() == getApp().getUserGalleryId().longValue();
			menu.findItem(R.id.action_edit).setEnabled(canEdit);
			
			MenuItem searchItem = menu.findItem(R.id.action_search);
			EditText search = (EditText) searchItem.getActionView().findViewById(R.id.txt_search);
			search.requestFocus();
			// Each keystroke filters the current grid adapter, which updateMatrix has already set.
			search.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					((SymbolAdapter) m_gridView.getAdapter()).getFilter().filter(s);
				}				
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
		}
		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_edit:
			Intent intent = new Intent(getApplicationContext(),
					SymbolEditorActivity.class);
			intent.putExtra(SymbolEditorActivity.KEY_SYMBOL_ID, m_symbolId);
			// When the editor returns, onResume rebuilds the list only if the cache code differs
			// from the stored one.
			startActivityForResult(intent, REQUEST_EDIT);
			break;
		case R.id.action_isolate:
			// The isolate action returns RESULT_OK without KEY_RESULT_ID, unlike a grid tap.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}
}
