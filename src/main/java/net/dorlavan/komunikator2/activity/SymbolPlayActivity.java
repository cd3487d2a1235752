/*
 * Shows the enabled symbols as a paged grid stored in SymbolPosition rows: a tap plays the
 * symbol's sound and counts a use, and a long press opens a picker that either swaps two symbols
 * or isolates one. onResume reads the settings and calls updateMatrix, which uses reloadSymbols to
 * rebuild the positions when a reset is needed, then installs a fresh PageAdapter. The pager works
 * as an endless pager: middlePage moves a page into a copy 50 page-counts in, and actualPage maps
 * a raw position back using modulo. m_cacheCode is compared with getCacheCode() to decide when the
 * stored positions are stale.
 */
package net.dorlavan.komunikator2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dorlavan.komunikator2.Application;
import net.dorlavan.komunikator2.Gallery;
import net.dorlavan.komunikator2.GalleryDao;
import net.dorlavan.komunikator2.Group;
import net.dorlavan.komunikator2.GroupDao;
import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.ResourceLoader;
import net.dorlavan.komunikator2.Symbol;
import net.dorlavan.komunikator2.SymbolDao;
import net.dorlavan.komunikator2.SymbolPosition;
import net.dorlavan.komunikator2.SymbolPositionDao;
import net.dorlavan.komunikator2.components.Activity;
import net.dorlavan.komunikator2.components.CustomViewPager;
import net.dorlavan.komunikator2.components.ShakeEventListener;
import net.dorlavan.komunikator2.fragment.PageAdapter;
import net.dorlavan.komunikator2.util.KeyUtils;
import net.dorlavan.komunikator2.util.MediaUtils;
import net.dorlavan.komunikator2.util.NameComparator;
import net.dorlavan.komunikator2.util.UsageComparator;

public class SymbolPlayActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * KEY_TARGET carries the long-pressed symbol id to the picker and back. KEY_SHOULD_REFRESH and
	 * KEY_CACHE_CODE live in shared preferences, while KEY_ISOLATED_ID and KEY_CURRENT_PAGE live
	 * in the saved instance state.
	 */
	public static final String KEY_TARGET = KeyUtils.key("target");
	public static final String KEY_ISOLATED_ID = KeyUtils.key("isolated_id");
	public static final String KEY_SHOULD_REFRESH = KeyUtils.key("should_refresh");
	public static final String KEY_CURRENT_PAGE = KeyUtils.key("current_page");
	public static final String KEY_CACHE_CODE = KeyUtils.key("spa_cache_code");
	
	private SharedPreferences m_preferences;
	
	private Animation m_shakeAnimation;
	
	private SensorManager m_sensorManager;
	
	private ShakeEventListener m_sensorListener;
	
	private CustomViewPager m_viewPager;
	
	private UnderlinePageIndicator m_pageIndicator;
	
	private ResourceLoader m_resourceLoader;
	
	private SymbolDao m_symbolDao;
	
	private SymbolPositionDao m_symbolPositionDao;
	
	private int m_rows, m_cols;
	
	private Application m_application;
	
	/**
	 * NONE (-1) means no symbol is isolated, and it is also the default for missing long extras.
	 */
	private static final int NONE = -1;
	
	private static final int REQUEST_SYMBOL = 0;
	
	/**
	 * m_currentPage holds a raw pager position, which after middlePage lies near 50 * m_pages;
	 * m_pages is the number of grid pages.
	 */
	private int m_currentPage = 0, m_pages = 0;
	
	/**
	 * Holds getCacheCode() as it was at the last rebuild of the positions; a mismatch in onResume
	 * forces a reset.
	 */
	private int m_cacheCode = 0;
	
	/**
	 * m_canPlaySound blocks a second tap while a sound plays; it is reopened by
	 * m_soundFinishedListener, or in onItemClick once m_activeMp is gone or silent.
	 */
	private boolean
		m_animate = false,
		m_shake = false,
		m_enablePaging = true,
		m_canPlaySound = true;
	
	/**
	 * When not NONE, only the symbol with this id reacts to taps and long presses.
	 */
	private long m_isolatedId = NONE;
	
	/**
	 * Set in onDestroy so that updateMatrix does not attach an adapter to a destroyed pager.
	 */
	private boolean m_isDestroyed = false;
	
	private boolean m_isFemaleSound = true;
	
	private boolean m_enableArrows;
	
	/**
	 * Kept so that onResume can toggle the arrows once the menu exists; it is null until
	 * onCreateOptionsMenu runs.
	 */
	private Menu m_menu;
	
	private MediaPlayer m_activeMp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_application = (Application)getApplication();
		
		m_preferences = m_application.getPreferences();
		
		m_resourceLoader = m_application.getResourceLoader();
		
		m_symbolDao = m_application.getSymbolDao();
		
		m_symbolPositionDao = m_application.getSymbolPositionDao();
		
		m_cacheCode = m_preferences.getInt(KEY_CACHE_CODE, m_cacheCode);
		
		m_shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.symbol_touch_animation_shake);
		
		ViewGroup view = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_symbol_play, null);
		
		m_viewPager = (CustomViewPager)view.findViewById(R.id.pager);
		
		m_viewPager.setBackgroundColor(BACKGROUND_COLOR);
		
		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
			
			public void onPageScrollStateChanged(int state) {}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			// At the first or last raw position, the pager jumps without animation to the middle
			// copy of the same page. For example, with 3 pages and an actual count of 3, position
			// 0 maps to actual page 0 and then to position 150.
			public void onPageSelected(int position) {
				m_currentPage = position;
				
				int
					currentPage = m_viewPager.getCurrentItem(),
					lastPage = m_viewPager.getAdapter().getCount(),
					first = 0,
					last = lastPage - 1;
				
				if(currentPage == first || currentPage == last) { //We're at the outer bounds of the infinite pager
					m_viewPager.setCurrentItem(middlePage(actualPage(currentPage)), false);
				}
			}
		};
		
		m_pageIndicator = (UnderlinePageIndicator)view.findViewById(R.id.indicator);
		// The listener goes on the indicator, which forwards page changes once updateMatrix binds
		// it with setViewPager.
		m_pageIndicator.setOnPageChangeListener(onPageChangeListener);
		
		setContentView(view);
		
		m_sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		
		m_sensorListener = new ShakeEventListener();
		
		// A shake reshuffles at random through the null comparator; events arrive only while
		// onResume has registered the listener.
		m_sensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			
			public void onShake() {
				updateMatrix(true, null);
			}
		});
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_forward: {
				scrollForward();
				
				return true;
			}
			case R.id.action_backward: {
				scrollBackward();
				
				return true;
			}
			case R.id.action_shuffle: {
				updateMatrix(true, null);
				
				return true;
			}
			case R.id.action_sort_name: {
				updateMatrix(true, new NameComparator());
				
				return true;
			}
			case R.id.action_sort_usage: {
				updateMatrix(true, new UsageComparator());
				
				return true;
			}
			case R.id.action_symbol_add: {
				startActivity(new Intent(getApplicationContext(), SymbolEditorActivity.class));
				
				return true;
			}
			default: {
				return super.onMenuItemSelected(featureId, item);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.play, menu);
		
		m_menu = menu;
		
		// The menu is first created after onResume, so the arrows are set here as well.
		menu.findItem(R.id.action_backward).setVisible(m_enableArrows);
		menu.findItem(R.id.action_forward).setVisible(m_enableArrows);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Settings are read again on every resume, so changes made in the settings screen take
		// effect on return.
		m_animate = m_preferences.getBoolean(getString(R.string.p_matrix_grow_on_touch), true);
		
		m_shake = m_preferences.getBoolean(getString(R.string.p_matrix_randomize_with_shake), false);
		
		m_enablePaging = m_preferences.getBoolean(getString(R.string.p_matrix_enable_paging), true);
		
		m_enableArrows = m_preferences.getBoolean(getString(R.string.p_matrix_navigation_arrows), false);
		
		m_isFemaleSound = m_preferences.getBoolean(getString(R.string.sound_gender), true);
		
		if(m_menu != null) {
			// The back and forward arrows are taken as the first two menu items.
			MenuItem
				back = m_menu.getItem(0),
				forward = m_menu.getItem(1);
			
			if(m_enableArrows) {
				back.setVisible(true);
				forward.setVisible(true);
			} else {
				back.setVisible(false);
				forward.setVisible(false);
			}
		}
		
		Log.d("KOM", "Cache code : L=" + m_cacheCode + " F:" + getCacheCode());
		
		// A reset happens when other code has raised KEY_SHOULD_REFRESH or the cache code has
		// changed. Without a reset, reloadSymbols keeps the stored positions and ignores the
		// comparator. The flag is cleared only after a reset.
		boolean
			shouldRefresh = m_preferences.getBoolean(KEY_SHOULD_REFRESH, false),
			reset = shouldRefresh || m_cacheCode != getCacheCode();
		
		updateMatrix(reset, new NameComparator());
		
		if(reset) {
			m_preferences.edit().putBoolean(KEY_SHOULD_REFRESH, false).commit();
		}
		
		// onPause unregisters the listener whether or not it was registered here.
		if(m_shake) {
			m_sensorManager.registerListener(m_sensorListener, m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		}
		
		m_viewPager.setPagingEnabled(m_enablePaging);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		m_sensorManager.unregisterListener(m_sensorListener);
		
		// Persisted so that the next onCreate starts from the last cache code.
		m_preferences.edit().putInt(KEY_CACHE_CODE, m_cacheCode).commit();
	}
	
	@Override
	protected void onDestroy() {
		m_isDestroyed = true;
		
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		m_isolatedId = savedInstanceState.getLong(KEY_ISOLATED_ID);
		
		// m_pages is still 0 at this point, so middlePage returns the saved page unchanged;
		// updateMatrix in onResume later centres it with the real page count.
		m_currentPage = middlePage(savedInstanceState.getInt(KEY_CURRENT_PAGE));
		
		m_cacheCode = savedInstanceState.getInt(KEY_CACHE_CODE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putLong(KEY_ISOLATED_ID, m_isolatedId);
		
		// The page is saved as an actual page, so it does not depend on the page count that is
		// current when it is restored.
		outState.putInt(KEY_CURRENT_PAGE, actualPage(m_currentPage));
		
		outState.putInt(KEY_CACHE_CODE, m_cacheCode);
	}
	
	/**
	 * If orderedIfNotEmpty is set and positions exist, they are kept. Otherwise all positions are
	 * deleted and rebuilt from the enabled symbols in enabled galleries whose group is also
	 * enabled.
	 */
	private void reloadSymbols(boolean orderedIfNotEmpty, Comparator<Symbol> comparator) {
		if(orderedIfNotEmpty && m_symbolPositionDao.count() != 0) {
			return;
		} else {
			m_symbolPositionDao.deleteAll();
		}
		
		List<Long> groupIds = new ArrayList<Long>();
		
		for(Group group : m_application.getGroupDao().queryBuilder().where(GroupDao.Properties.Enabled.eq(true)).list()) {
			groupIds.add(group.getId());
		}
		
		List<Symbol> symbols = new ArrayList<Symbol>();
		
		for(Gallery gallery : m_application.getGalleryDao().queryBuilder().where(GalleryDao.Properties.Enabled.eq(true)).list()) {
			for(Symbol symbol : gallery.getSymbolList()) {
				if(groupIds.contains(symbol.getGroupId()) && symbol.getEnabled()) {
					symbols.add(symbol);
				}
			}
		}
		
		int
			size = symbols.size();
		
		// If symbols exist but none qualify, a toast shows and the method returns, leaving no
		// positions and an unchanged cache code. If there are no symbols at all, nothing is
		// inserted but the cache code is still updated.
		if(size ==0 && m_symbolDao.count() > 0) {
			Toast.makeText(this, R.string.toast_symbols_empty, Toast.LENGTH_LONG).show();
			
			return;
		}
		
		List<SymbolPosition> symbolPositions = new ArrayList<SymbolPosition>(size);
		
		if(comparator != null) {
			Collections.sort(symbols, comparator);
			
			for(int i = 0; i < size; i++) {
				Symbol symbol = symbols.get(i);
				
				SymbolPosition symbolPosition = new SymbolPosition();
				symbolPosition.setIndex(i);
				symbolPosition.setSymbol(symbol);
				
				symbolPositions.add(symbolPosition);
			}
			
			symbols.clear();
		} else {
			// Picks without replacement, one uniform index from the remaining symbols each time.
			// For example, with [A,B,C], 0.7*3 gives 2, so C gets index 0; then with [A,B], 0.2*2
			// gives 0, so A gets index 1 and B gets index 2.
			for(int i = 0; i < size; i++) {
				int random = (int)(Math.random() * symbols.size());
				
				Symbol symbol = symbols.get(random);
				
				SymbolPosition symbolPosition = new SymbolPosition();
				symbolPosition.setIndex(i);
				symbolPosition.setSymbol(symbol);
				
				symbolPositions.add(symbolPosition);
				symbols.remove(random);
			}
		}
		
		m_symbolPositionDao.insertInTx(symbolPositions);
		
		// This stops onResume from resetting again until getCacheCode() changes.
		m_cacheCode = getCacheCode();
	}
	
	private void updateMatrix(boolean reShuffle, Comparator<Symbol> comparator) {
		// The page is reduced to its actual value before m_pages changes, so middlePage can centre
		// it again with the new count.
		m_currentPage = actualPage(m_currentPage);
		
		if(reShuffle) {
			m_isolatedId = NONE;
			
			m_currentPage = 0;
		}
		
		// Calls that don't reshuffle keep the existing positions whenever any exist.
		reloadSymbols(!reShuffle, comparator);
		
		// The size setting is written as columns x rows, so the default "2x3" means 2 columns and
		// 3 rows.
		String[] dimensions = m_preferences.getString(getString(R.string.p_matrix_size), "2x3").split("x");
		
		m_cols = Integer.valueOf(dimensions[0]);
		m_rows = Integer.valueOf(dimensions[1]);
		
		boolean showName = m_preferences.getBoolean(getString(R.string.p_matrix_show_symbol_name), true);
		
		// For example, 14 positions in a 2x3 grid give 14/6 = 2.33, rounded up to 3 pages; with no
		// positions there are 0 pages.
		m_pages = (int)Math.ceil((float)m_symbolPositionDao.count() / (float)(m_rows * m_cols));
		
		m_currentPage = middlePage(m_currentPage);
		
		int
			backgroundColor = m_preferences.getInt(getString(R.string.p_background_color), getResources().getColor(R.color.LightSkyBlue)),
			textColor = m_preferences.getInt(getString(R.string.p_label_color), getResources().getColor(R.color.Black)),
			frameColor = m_preferences.getInt(getString(R.string.p_frame_color), getResources().getColor(R.color.Black));
		
		PageAdapter pageAdapter = new PageAdapter(this, getSupportFragmentManager(), m_cols, m_rows, m_resourceLoader, m_symbolPositionDao, BACKGROUND_COLOR, m_pages, backgroundColor, textColor, frameColor);
		pageAdapter.setShowDescription(showName);
		
		m_viewPager.setPagingEnabled(m_enablePaging);
		
		pageAdapter.setOnItemClickListener(this);
		pageAdapter.setOnItemLongClickListener(this);
		
		pageAdapter.notifyDataSetChanged();
		
		// The adapter is built but not attached if the activity has already been destroyed.
		if(m_isDestroyed) {
			return;
		}
		
		m_viewPager.setAdapter(pageAdapter);
		m_viewPager.setCurrentItem(m_currentPage);
		
		// The indicator gets the actual count, so the underline reflects the real pages and not
		// the padded count.
		m_pageIndicator.setActualCount(pageAdapter.getActualCount());
		m_pageIndicator.setViewPager(m_viewPager);
	}
	
	/**
	 * Both arrows move one raw position; the wrap-around itself happens in onPageSelected.
	 */
	public void scrollForward() {
		if(m_currentPage < m_viewPager.getAdapter().getCount()) {
			m_viewPager.setCurrentItem(m_currentPage + 1);
		}
	}
	
	public void scrollBackward() {
		if(m_currentPage > 0) {
			m_viewPager.setCurrentItem(m_currentPage - 1);
		}
	}
	
	/**
	 * For example, 151 % 3 = 1. The page is returned unchanged when no adapter is set or its
	 * actual count is 0.
	 */
	private int actualPage(int page) {
		PageAdapter adapter = (PageAdapter) m_viewPager.getAdapter();
		
		if(adapter == null) return page;
		
		int actualCount = adapter.getActualCount();
		
		if(actualCount == 0) return page;
		
		return page % actualCount;
	}
	
	private int middlePage(int page) {
		// With 0 pages the page comes back unchanged.
		return (50 * m_pages) + page;
	}
	
	private static final int BACKGROUND_COLOR = Color.rgb(230, 240, 255);
	
	private final MediaPlayer.OnCompletionListener m_soundFinishedListener = new MediaPlayer.OnCompletionListener() {
		// Reopens the sound gate when playback ends.
		public void onCompletion(MediaPlayer mediaPlayer) {
			m_canPlaySound = true;
			m_activeMp = null;
		}
	};
	
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// While a symbol is isolated, taps on any other symbol are ignored.
		if(m_isolatedId != NONE && m_isolatedId != id) {
			return;
		}
		
		//Allow playing again once no sound is active
		if(m_activeMp == null || !m_activeMp.isPlaying()) {
			m_canPlaySound = true;
		}
		
		if(!m_canPlaySound) {
			return;
		}
		
		if(m_animate) {
			view.clearAnimation();
			view.startAnimation(m_shakeAnimation);
		}
		
		Symbol symbol = (Symbol)adapter.getItemAtPosition(position);
		
		// If the sound for the chosen gender is missing, or no player can be created, the
		// application's default sound plays. In that case m_activeMp is null or silent, so the
		// next tap reopens the gate.
		if((m_isFemaleSound && symbol.getSound() == null) || (!m_isFemaleSound && symbol.getSoundMale() == null)) {
			m_application.playDefaultSound();
		} else {
			m_activeMp = MediaUtils.createAutoreleaseMediaPlayer(m_resourceLoader, symbol, m_isFemaleSound, m_soundFinishedListener);
			
			if(m_activeMp == null) {
				handleMissingSound(symbol);
				m_application.playDefaultSound();
			} else {
				m_activeMp.start();
			}
		}
		
		m_canPlaySound = false;
		
		// Every tap that gets past the gate adds one to the use count and saves it through
		// m_symbolDao.
		symbol.setUsageCnt(symbol.getUsageCnt() + 1);
		m_symbolDao.update(symbol);
		
		Log.d(SymbolPlayActivity.class.getSimpleName(), symbol.getName() + " usage: " + symbol.getUsageCnt());
	}
	
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
		// While a symbol is isolated, long presses on other symbols are consumed without action.
		if(m_isolatedId != NONE && m_isolatedId != id) {
			return true;
		}
		
		Intent intent = new Intent(getApplicationContext(), SymbolPickerActivity.class);
		intent.putExtra(KEY_TARGET, id);
		intent.putExtra(SymbolPickerActivity.KEY_SYMBOL_ID, id);
		// KEY_ISOLATE is true when nothing is isolated, so the picker is told whether isolating or
		// releasing applies.
		intent.putExtra(SymbolPickerActivity.KEY_ISOLATE, m_isolatedId < 0);
		
		startActivityForResult(intent, REQUEST_SYMBOL);
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case REQUEST_SYMBOL: {
				// With a picked symbol, the two symbols swap places. For example, if A sits at
				// index 2 and B at index 5, long-pressing A and picking B puts B at index 2 and A
				// at index 5, so each symbol keeps a single position. uniqueOrThrow fails if the
				// target has no position.
				if(resultCode == RESULT_OK) {
					Long targetId = data.getLongExtra(KEY_TARGET, NONE);
					
					if(data.hasExtra(SymbolPickerActivity.KEY_RESULT_ID)) {
						Symbol symbol = m_symbolDao.load(data.getLongExtra(SymbolPickerActivity.KEY_RESULT_ID, NONE));
						
						SymbolPosition
							target = m_symbolPositionDao.queryBuilder().where(SymbolPositionDao.Properties.SymbolId.eq(targetId)).uniqueOrThrow(),
							other = m_symbolPositionDao.queryBuilder().where(SymbolPositionDao.Properties.SymbolId.eq(symbol.getId())).unique();
						
						if(other != null) {
							other.setSymbolId(targetId);
							m_symbolPositionDao.update(other);
						}
						
						target.setSymbolId(symbol.getId());
						m_symbolPositionDao.update(target);
						
						// Passing false keeps the edited positions and only rebuilds the adapter.
						updateMatrix(false, new NameComparator());
					} else {
						// Without a picked symbol, the result toggles isolation of the
						// long-pressed symbol.
						if(m_isolatedId < 0) {
							m_isolatedId = targetId;
						} else {
							m_isolatedId = NONE;
						}
					}
				}
				
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
