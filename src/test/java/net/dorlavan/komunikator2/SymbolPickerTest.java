/*
 * Tests the symbol picker that a long press on a board symbol opens. longPress captures the
 * board's request and builds the picker from it, and returnResult sends the picker's result back
 * to the board under that request, so the two are always used in that order. The tests cover
 * swapping a picked symbol into the pressed place, isolating one symbol, searching by name, the
 * edit action that only user symbols get, and which symbols the grid lists.
 */
package net.dorlavan.komunikator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.GridView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.dorlavan.komunikator2.activity.SymbolEditorActivity;
import net.dorlavan.komunikator2.activity.SymbolPickerActivity;
import net.dorlavan.komunikator2.activity.SymbolPlayActivity;

@RunWith(RobolectricTestRunner.class)
public class SymbolPickerTest {
	private SymbolPlayActivity m_board;
	/**
	 * The intent the board started for a result; returnResult answers this exact intent.
	 */
	private Intent m_request;

	@Before
	public void launchBoard() {
		m_board = Board.launch().get();
	}

	private int indexOf(String name) {
		return Board.names(Board.grid(m_board).getAdapter()).indexOf(name);
	}

	/** Long-presses a symbol of the board's first page and opens the picker it asks for. */
	private SymbolPickerActivity longPress(String name) {
		GridView grid = Board.grid(m_board);
		int position = indexOf(name);
		// The long-click listener is called directly with the visible child at that grid position.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
		m_request = shadowOf(m_board).getNextStartedActivityForResult().intent;
		// Clearing the queue makes a later getNextStartedActivityForResult see only activities
		// started after this press.
		shadowOf(m_board).clearNextStartedActivities();
		return Robolectric.buildActivity(SymbolPickerActivity.class, m_request).setup().get();
	}

	private void returnResult(SymbolPickerActivity picker) {
		assertTrue(picker.isFinishing());
		// The picker must have finished, and its result code and data are passed to the board as
		// the answer to m_request.
		shadowOf(m_board).receiveResult(m_request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private GridView pickerGrid(SymbolPickerActivity picker) {
		// Runs pending work first so that the picker grid's adapter is filled before it is read.
		Board.idle();
		return (GridView) picker.findViewById(R.id.grid);
	}

	@Test
	public void pickedSymbolTakesThePressedPlaceAndSwaps() {
		SymbolPickerActivity picker = longPress("čaj");
		GridView grid = pickerGrid(picker);
		int tuzan = Board.names(grid.getAdapter()).indexOf("tužan");
		grid.performItemClick(null, tuzan, grid.getAdapter().getItemId(tuzan));
		returnResult(picker);

		// tužan takes čaj's place at position 0 of page one, and čaj moves to where tužan was, at
		// the end of page two.
		assertEquals(Arrays.asList("tužan", "glava", "jabuka", "kruh", "mlijeko", "ruka"), Board.page(m_board));
		Board.grid(m_board);
		shadowOf(m_board).clickMenuItem(R.id.action_forward);
		assertEquals(Arrays.asList("sok", "sretan", "trbuh", "čaj"), Board.page(m_board));
	}

	@Test
	public void isolateLetsOnlyThatSymbolReactUntilReverted() {
		SymbolPickerActivity picker = longPress("kruh");
		shadowOf(picker).clickMenuItem(R.id.action_isolate);
		returnResult(picker);

		GridView grid = Board.grid(m_board);
		// While kruh is isolated, tapping jabuka doesn't count a use and a long press on it opens
		// no picker.
		grid.performItemClick(grid.getChildAt(indexOf("jabuka")), indexOf("jabuka"), grid.getAdapter().getItemId(indexOf("jabuka")));
		assertEquals(0, ((Symbol) grid.getAdapter().getItem(indexOf("jabuka"))).getUsageCnt());
		int jabuka = indexOf("jabuka");
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(jabuka), jabuka, grid.getAdapter().getItemId(jabuka));
		assertNull(shadowOf(m_board).getNextStartedActivityForResult());

		picker = longPress("kruh");
		Menu menu = Board.menu(picker);
		// While isolation is on, the same menu item is titled as the revert action, and choosing
		// it again lets jabuka count a tap.
		assertEquals(picker.getString(R.string.action_isolate_revert), menu.findItem(R.id.action_isolate).getTitle().toString());
		shadowOf(picker).clickMenuItem(R.id.action_isolate);
		returnResult(picker);
		grid.performItemClick(grid.getChildAt(jabuka), jabuka, grid.getAdapter().getItemId(jabuka));
		assertEquals(1, ((Symbol) grid.getAdapter().getItem(jabuka)).getUsageCnt());
	}

	@Test
	public void searchFiltersByNameIgnoringCase() {
		SymbolPickerActivity picker = longPress("čaj");
		EditText search = (EditText) Board.menu(picker).findItem(R.id.action_search).getActionView().findViewById(R.id.txt_search);
		// Matching ignores case and finds the text anywhere in the name, so RU matches kruh and
		// ruka.
		search.setText("RU");
		Board.idle();
		assertEquals(Arrays.asList("kruh", "ruka"), Board.names(pickerGrid(picker).getAdapter()));
		((Filterable) pickerGrid(picker).getAdapter()).getFilter().filter(null);
		Board.idle();
		assertEquals(10, pickerGrid(picker).getAdapter().getCount());
		search.setText("");
		Board.idle();
		assertEquals(10, pickerGrid(picker).getAdapter().getCount());
	}

	private Symbol addUserSymbol(String name) {
		Application app = (Application) m_board.getApplication();
		Symbol symbol = new Symbol();
		symbol.setName(name);
		symbol.setImage("galleries/Osnovni/hrana/kruh.jpg");
		symbol.setGroupId(1L);
		symbol.setGalleryId(app.getUserGalleryId());
		symbol.setEnabled(true);
		app.getSymbolDao().insert(symbol);
		return symbol;
	}

	@Test
	public void editIsOnlyForUserSymbolsAndOpensTheEditor() {
		addUserSymbol("mama");
		// Sorting by name moves mama onto the first page, between kruh and mlijeko, where
		// longPress can reach it.
		shadowOf(m_board).clickMenuItem(R.id.action_sort_name);
		// A bundled symbol such as čaj can't be edited, but a user-gallery symbol can.
		assertFalse(Board.menu(longPress("čaj")).findItem(R.id.action_edit).isEnabled());

		SymbolPickerActivity picker = longPress("mama");
		assertTrue(Board.menu(picker).findItem(R.id.action_edit).isEnabled());
		shadowOf(picker).clickMenuItem(R.id.action_edit);
		Intent edit = shadowOf(picker).getNextStartedActivity();
		assertEquals(SymbolEditorActivity.class.getName(), edit.getComponent().getClassName());
		// Granting both permissions first lets the editor open with mama's title filled in.
		shadowOf(m_board.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity editor = Robolectric.buildActivity(SymbolEditorActivity.class, edit).setup().get();
		assertEquals("mama", ((EditText) editor.findViewById(R.id.symbol_editor_title)).getText().toString());
	}

	@Test
	public void gridListsOnlyEnabledSymbolsGroupsAndGalleriesByName() {
		Application app = (Application) m_board.getApplication();
		addUserSymbol("ananas");
		Gallery user = app.getGalleryDao().load(app.getUserGalleryId());
		user.setEnabled(false);
		app.getGalleryDao().update(user);
		Group tijelo = app.getGroupDao().queryBuilder().where(GroupDao.Properties.Name.eq("tijelo")).unique();
		tijelo.setEnabled(false);
		app.getGroupDao().update(tijelo);
		Symbol kruh = app.getSymbolDao().queryBuilder().where(SymbolDao.Properties.Name.eq("kruh")).unique();
		kruh.setEnabled(false);
		app.getSymbolDao().update(kruh);

		// The result is the ten seeded names minus kruh and minus glava, ruka and trbuh, which
		// drop out with tijelo. ananas is hidden with the disabled user gallery, and the rest are
		// sorted by name.
		GridView grid = pickerGrid(longPress("čaj"));
		assertEquals(Arrays.asList("čaj", "jabuka", "mlijeko", "sok", "sretan", "tužan"), Board.names(grid.getAdapter()));
	}
}
