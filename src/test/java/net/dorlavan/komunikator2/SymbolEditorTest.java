/*
 * Drives the symbol editor through Robolectric against a board launched before each test. A stub
 * media-store provider and a few helpers for permissions, image picking, recording, saving and
 * spinner reading are shared by the tests. The tests cover the permission prompt and what a
 * refusal does, copying a chosen image into storage, the timed recorder and its playback, and the
 * add-group dialog. They also cover the order of checks on save, creating, updating and deleting
 * symbols, and when cancelling asks for confirmation. Several tests count on a seeded database of
 * ten symbols in three groups.
 */
package net.dorlavan.komunikator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.gun0912.tedpermission.TedPermissionActivity;

import net.dorlavan.komunikator2.activity.SymbolEditorActivity;
import net.dorlavan.komunikator2.activity.SymbolPlayActivity;
import net.dorlavan.komunikator2.components.RecorderView;

@RunWith(RobolectricTestRunner.class)
public class SymbolEditorTest {
	private ActivityController<SymbolPlayActivity> m_board;

	private Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	/** Host set-up: the device's media store, which gives the camera's output file a content URI. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void launchBoard() {
		// The provider is registered under the media-store authority before anything is launched,
		// so any editor call to the media store reaches the stub.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The board controller is rebuilt for each test, and
		// newSymbolJoinsTheUserGalleryAndTheBoard starts the editor from its menu.
		m_board = Board.launch();
	}

	private void grant() {
		// Grants the two permissions the editor asks for;
		// permissionsAreAskedAndARefusalClosesTheEditor asserts that exactly two are requested.
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private SymbolEditorActivity open(Intent intent) {
		// setup() runs create, start and resume, so the editor is fully shown when it is returned.
		return Robolectric.buildActivity(SymbolEditorActivity.class, intent).setup().get();
	}

	/** Picks an image as the chooser would return it. */
	private void pickImage(SymbolEditorActivity editor, Uri image) {
		// Clicking the image view starts a chooser for a result, and that started intent is what
		// the result has to answer.
		editor.findViewById(R.id.symbol_editor_image).performClick();
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
	}

	private Uri jpeg() throws IOException {
		// Copies the bundled kruh.jpg asset into a temporary file so that the picked URI points at
		// a real JPEG on disk.
		File file = File.createTempFile("picked", ".jpg");
		InputStream in = app().getAssets().open("galleries/Osnovni/hrana/kruh.jpg");
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1 at end of stream.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		return Uri.fromFile(file);
	}

	/** Records through the RecorderView, the microphone's output standing in a file. */
	private void record(SymbolEditorActivity editor) throws IOException {
		// The first click starts recording and the second stops it. In between, an empty file is
		// written at the path that the recording toast names.
		editor.findViewById(R.id.recorder_edit).performClick();
		new FileOutputStream(new File(editor.getAppCacheDir(), SymbolEditorActivity.TEMP_SOUND)).close();
		editor.findViewById(R.id.recorder_edit).performClick();
	}

	private void save(Activity editor) {
		shadowOf(editor).clickMenuItem(R.id.action_save);
	}

	private Symbol userSymbol() throws IOException {
		// Inserts a user-gallery symbol with group id 2 and an empty temporary sound file;
		// existingSymbolIsUpdatedOrDeleted expects the editor to select tijelo for it.
		File sound = File.createTempFile("mama", ".3gp");
		Symbol symbol = new Symbol();
		symbol.setName("mama");
		symbol.setImage("galleries/Osnovni/hrana/kruh.jpg");
		symbol.setSound(sound.getAbsolutePath());
		symbol.setGroupId(2L);
		symbol.setGalleryId(app().getUserGalleryId());
		symbol.setEnabled(true);
		app().getSymbolDao().insert(symbol);
		return symbol;
	}

	private Intent edit(Symbol symbol) {
		return new Intent().putExtra(SymbolEditorActivity.KEY_SYMBOL_ID, symbol.getId());
	}

	private List<String> groups(SymbolEditorActivity editor) {
		// The spinner's entries are Group objects, and the last one is the add-group entry, so a
		// fresh editor lists three seeded groups plus that one.
		Spinner spinner = (Spinner) editor.findViewById(R.id.symbol_editor_group);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			names.add(((Group) spinner.getItemAtPosition(i)).getName());
		}
		return names;
	}

	private int drawableResource(ImageButton button) {
		// Robolectric records the resource a drawable was built from, which tells the recorder's
		// blink frames apart.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void permissionsAreAskedAndARefusalClosesTheEditor() {
		// No grant() here, so the editor asks for permissions through TedPermissionActivity.
		SymbolEditorActivity refused = open(new Intent());
		TedPermissionActivity ask = Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(refused).getNextStartedActivity()).setup().get();
		String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
		assertEquals(2, asked.length);
		// The results follow the order of the asked array: the first permission is refused and the
		// second granted, and one refusal is enough to close the editor.
		ask.onRequestPermissionsResult(0, asked, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
		// The first message is shown at some point, and the refusal message is the latest toast.
		assertTrue(ShadowToast.showedToast("Za kori\u0161tenje ure\u0111iva\u010da simbola potrebne su dozvole za mikrofon i pohranu."));
		assertEquals("Pristup ure\u0111iva\u010du simbola nije omogu\u0107en.\n", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());
		// A refused editor never loads its groups, so the spinner stays empty.
		assertEquals(0, groups(refused).size());

		SymbolEditorActivity granted = open(new Intent());
		ask = Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(granted).getNextStartedActivity()).setup().get();
		ask.onRequestPermissionsResult(0, asked, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertFalse(granted.isFinishing());
		// Four entries: the three seeded groups and the add-group entry.
		assertEquals(4, groups(granted).size());
	}

	@Test
	public void chosenImageBecomesASavedThumbnailAndAFailureToasts() throws IOException {
		grant();
		SymbolEditorActivity editor = open(new Intent());
		editor.findViewById(R.id.symbol_editor_image).performClick();
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		// The chooser wraps a GET_CONTENT request and offers image capture as its first initial
		// intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());

		// The picked JPEG is copied into the app's images directory as exactly one .jpg file and
		// shown in the image view.
		shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(jpeg()));
		File[] images = new File(editor.getFilesDir(), "images").listFiles();
		assertEquals(1, images.length);
		assertTrue(images[0].getName().endsWith(".jpg"));
		assertNotNull(((ImageView) editor.findViewById(R.id.symbol_editor_image)).getDrawable());

		// A file that doesn't exist can't be decoded, so a failure toast appears and the images
		// directory ends empty, which means the earlier copy is gone as well.
		pickImage(editor, Uri.fromFile(new File(editor.getFilesDir(), "missing.jpg")));
		assertEquals(editor.getString(R.string.toast_image_decode_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(editor.getFilesDir(), "images").listFiles().length);
	}

	@Test
	public void recorderBlinksStopsAfterTenSecondsAndPlays() throws InterruptedException {
		grant();
		SymbolEditorActivity editor = open(new Intent());
		ImageButton record = (ImageButton) editor.findViewById(R.id.recorder_edit);
		ImageButton play = (ImageButton) editor.findViewById(R.id.recorder_play);
		ProgressBar progress = (ProgressBar) editor.findViewById(R.id.recorder_progress);
		// Play stays disabled while recording runs.
		record.performClick();
		assertFalse(play.isEnabled());
		// The record button blinks between the active and inactive drawables from a background
		// thread, so both states are polled for.
		waitFor(() -> drawableResource(record) == R.drawable.rec_active);
		waitFor(() -> drawableResource(record) == R.drawable.rec_inactive);

		// Pending work is run first, then the main looper is moved on by RECORD_LIMIT, after which
		// recording has stopped by itself and play is enabled again.
		Board.idle();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(RecorderView.RECORD_LIMIT));
		File recording = new File(editor.getAppCacheDir(), SymbolEditorActivity.TEMP_SOUND);
		assertEquals("Recording saved to " + recording.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertTrue(play.isEnabled());
		waitFor(() -> drawableResource(record) == R.drawable.rec_active);
		// The test expects a progress maximum of 1000 once the recording exists.
		assertEquals(1000, progress.getMax());

		// While playing, the button shows a pause icon and recording is blocked. After 500 ms of
		// looper time progress should reach at least 500, and a second click stops playback and
		// restores both buttons.
		play.performClick();
		assertEquals(android.R.drawable.ic_media_pause, drawableResource(play));
		assertFalse(record.isEnabled());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> progress.getProgress() >= 500);
		play.performClick();
		assertEquals(android.R.drawable.ic_media_play, drawableResource(play));
		assertTrue(record.isEnabled());
	}

	private AlertDialog chooseAddGroup(SymbolEditorActivity editor) {
		Spinner spinner = (Spinner) editor.findViewById(R.id.symbol_editor_group);
		// Selecting position 0 first makes the following jump to the last entry a real change,
		// since a spinner doesn't report reselecting the position it already holds.
		spinner.setSelection(0);
		Board.idle();
		spinner.setSelection(spinner.getCount() - 1);
		Board.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void addGroupDialogSavesANamedGroupAndRefusesAnEmptyOne() {
		grant();
		SymbolEditorActivity editor = open(new Intent());
		assertEquals(Arrays.asList("hrana", "osjećaji", "tijelo", editor.getString(R.string.add_group)), groups(editor));

		// Confirming with an empty name shows a short-title toast and adds nothing, so the three
		// seeded groups remain.
		chooseAddGroup(editor).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Board.idle();
		assertEquals(editor.getString(R.string.toast_group_short_title), ShadowToast.getTextOfLatestToast());
		assertEquals(3, app().getGroupDao().count());

		AlertDialog dialog = chooseAddGroup(editor);
		((EditText) shadowOf(dialog).getView()).setText("voće");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Board.idle();
		assertEquals(Arrays.asList("hrana", "osjećaji", "tijelo", "voće", editor.getString(R.string.add_group)), groups(editor));
	}

	@Test
	public void saveChecksImageTitleSoundAndGroupInOrder() throws IOException {
		// With no groups at all, the final save in this test can only fail on the group check.
		app().getGroupDao().deleteAll();
		grant();
		ActivityController<SymbolEditorActivity> controller = Robolectric.buildActivity(SymbolEditorActivity.class, new Intent()).setup();
		SymbolEditorActivity editor = controller.get();
		// Each save reports the first missing piece, in this order: image, title, sound, group.
		save(editor);
		assertEquals(editor.getString(R.string.toast_no_image), ShadowToast.getTextOfLatestToast());
		pickImage(editor, jpeg());
		save(editor);
		assertEquals(editor.getString(R.string.toast_no_text), ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(R.id.symbol_editor_title)).setText("mama");
		save(editor);
		assertEquals(editor.getString(R.string.toast_sound_missing), ShadowToast.getTextOfLatestToast());
		record(editor);
		// Recreating the activity after recording still reaches the group check, so the image,
		// title and sound survive the recreation.
		editor = controller.recreate().get();
		save(editor);
		assertEquals(editor.getString(R.string.toast_no_group), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void newSymbolJoinsTheUserGalleryAndTheBoard() throws IOException {
		grant();
		// The board's add-symbol menu item opens the editor.
		shadowOf(m_board.get()).clickMenuItem(R.id.action_symbol_add);
		SymbolEditorActivity editor = open(shadowOf(m_board.get()).getNextStartedActivity());
		pickImage(editor, jpeg());
		((EditText) editor.findViewById(R.id.symbol_editor_title)).setText(" mama ");
		record(editor);
		// Deleting the recorded file after recording makes save report a missing sound and keep
		// the editor open.
		new File(editor.getAppCacheDir(), SymbolEditorActivity.TEMP_SOUND).delete();
		save(editor);
		assertEquals(editor.getString(R.string.toast_sound_missing), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		record(editor);
		save(editor);
		assertEquals(editor.getString(R.string.toast_symbol_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());

		// The new symbol goes into the user gallery under the first group, hrana. Its male sound
		// is the same file as its sound, and both the sound and the image exist as files.
		Symbol mama = app().getSymbolDao().queryBuilder().where(SymbolDao.Properties.Name.eq("mama")).unique();
		assertEquals(app().getUserGalleryId(), mama.getGalleryId());
		assertEquals("hrana", app().getGroupDao().load(mama.getGroupId()).getName());
		assertTrue(new File(mama.getSound()).exists());
		assertEquals(mama.getSound(), mama.getSoundMale());
		assertTrue(new File(mama.getImage()).exists());

		// On the first page mama now sorts between kruh and mlijeko, which pushes ruka to the next
		// page.
		m_board.pause().resume();
		assertEquals(Arrays.asList("čaj", "glava", "jabuka", "kruh", "mama", "mlijeko"), Board.page(m_board.get()));
	}

	@Test
	public void existingSymbolIsUpdatedOrDeleted() throws IOException {
		Symbol mama = userSymbol();
		// A board position for mama, so that deleting the symbol must also remove it.
		SymbolPosition position = new SymbolPosition();
		position.setSymbol(mama);
		app().getSymbolPositionDao().insert(position);
		SymbolEditorActivity asking = open(edit(mama));
		// Delete stays hidden until the permissions are granted; the permission names passed in
		// don't matter here, only the two grant results.
		assertFalse(Board.menu(asking).findItem(R.id.action_delete).isVisible());
		Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(asking).getNextStartedActivity()).setup().get()
				.onRequestPermissionsResult(0, new String[2], new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertTrue(Board.menu(asking).findItem(R.id.action_delete).isVisible());
		grant();
		SymbolEditorActivity editor = open(edit(mama));
		assertEquals("tijelo", groups(editor).get(((Spinner) editor.findViewById(R.id.symbol_editor_group)).getSelectedItemPosition()));
		((EditText) editor.findViewById(R.id.symbol_editor_title)).setText("tata");
		save(editor);
		assertEquals("tata", app().getSymbolDao().load(mama.getId()).getName());
		// Saving an existing symbol updates it in place, and the position count stays at the ten
		// seeded ones plus mama's.
		assertEquals(11, app().getSymbolPositionDao().count());

		// A new symbol never shows delete.
		assertFalse(Board.menu(open(new Intent())).findItem(R.id.action_delete).isVisible());
		editor = open(edit(mama));
		assertTrue(Board.menu(editor).findItem(R.id.action_delete).isVisible());
		// Deleting removes both the symbol and its board position, which brings the count back to
		// ten.
		shadowOf(editor).clickMenuItem(R.id.action_delete);
		assertEquals(editor.getString(R.string.toast_symbol_deleted), ShadowToast.getTextOfLatestToast());
		assertNull(app().getSymbolDao().load(mama.getId()));
		assertEquals(10, app().getSymbolPositionDao().count());
	}

	@Test
	public void cancelAsksOnlyWhenSomethingChanged() throws IOException {
		grant();
		SymbolEditorActivity editor = open(new Intent());
		// An untouched new symbol closes at once without a dialog.
		shadowOf(editor).clickMenuItem(R.id.action_cancel);
		assertTrue(editor.isFinishing());

		editor = open(new Intent());
		((EditText) editor.findViewById(R.id.symbol_editor_title)).setText("mama");
		shadowOf(editor).clickMenuItem(R.id.action_cancel);
		assertFalse(editor.isFinishing());
		// Once the title has been changed, cancel asks first; confirming closes the editor without
		// saving, so there are still ten symbols.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Board.idle();
		assertTrue(editor.isFinishing());
		assertEquals(10, app().getSymbolDao().count());

		Symbol mama = userSymbol();
		mama.setImage(jpeg().getPath());
		app().getSymbolDao().update(mama);
		ActivityController<SymbolEditorActivity> controller = Robolectric.buildActivity(SymbolEditorActivity.class, edit(mama)).setup();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// The saved image URI is replaced by an equal but distinct String, and cancel is still
		// expected to close at once, so the change check has to compare by value.
		state.putString(SymbolEditorActivity.KEY_IMAGE_URI, new String(state.getString(SymbolEditorActivity.KEY_IMAGE_URI)));
		editor = Robolectric.buildActivity(SymbolEditorActivity.class, edit(mama)).setup(state).get();
		shadowOf(editor).clickMenuItem(R.id.action_cancel);
		assertTrue(editor.isFinishing());

		editor = controller.get();
		// After picking a new image and discarding the change, the stored symbol's own image file
		// must still exist.
		pickImage(editor, jpeg());
		shadowOf(editor).clickMenuItem(R.id.action_cancel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(new File(app().getSymbolDao().load(mama.getId()).getImage()).exists());
	}

	private interface Condition {
		boolean holds();
	}

	/** Waits, a few seconds at most, for what a background thread of the recorder does. */
	private void waitFor(Condition condition) throws InterruptedException {
		// At most 300 rounds of 10 ms, about three seconds. Each round runs the main-thread work
		// the background thread posted, and the final assert fails if the condition never held.
		for (int i = 0; i < 300 && !condition.holds(); i++) {
			Thread.sleep(10);
			Board.idle();
		}
		assertTrue(condition.holds());
	}
}
