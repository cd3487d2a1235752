/*
 * Edits or creates one symbol (an image, a title, a recorded sound and a group) and writes it
 * through the symbol DAO. onCreate wires the views and asks for microphone and storage permission.
 * Only after that is granted does it fill the group spinner and, if the intent carries a symbol
 * id, load that symbol. The image comes back from a gallery/camera chooser and is re-encoded into
 * the local image store, while the sound arrives as a cache file that is copied into the sound
 * store on save. m_imagePath, m_soundPath and m_groupId hold the pending edit, are compared with
 * the loaded symbol before closing, and survive recreation through the instance bundle.
 */
package net.dorlavan.komunikator2.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.dorlavan.komunikator2.Application;
import net.dorlavan.komunikator2.Group;
import net.dorlavan.komunikator2.GroupDao;
import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.Symbol;
import net.dorlavan.komunikator2.SymbolDao;
import net.dorlavan.komunikator2.SymbolPositionDao;
import net.dorlavan.komunikator2.components.Activity;
import net.dorlavan.komunikator2.components.DescribableEntityAdapter;
import net.dorlavan.komunikator2.components.RecorderView;
import net.dorlavan.komunikator2.util.BitmapUtils;
import net.dorlavan.komunikator2.util.FileUtils;
import net.dorlavan.komunikator2.util.KeyUtils;
import net.dorlavan.komunikator2.util.MediaUtils;

/**
 * The activity is its own click listener for the image view and its own recorder completion
 * listener, so both callbacks write straight into the pending edit fields.
 */
public class SymbolEditorActivity extends Activity implements View.OnClickListener,
		RecorderView.OnRecordingCompleteListener {

	/**
	 * These keys serve both the saved-instance bundle and the launching intent; KEY_SYMBOL_ID is
	 * also what the picker puts on its edit intent.
	 */
	public static final String KEY_LAST_IMAGE_PATH = KeyUtils
			.key("last_image_path");
	public static final String KEY_SYMBOL_ID = KeyUtils.key("symbol_id");
	public static final String KEY_SYMBOL = KeyUtils.key("symbol");
	public static final String KEY_IMAGE_URI = KeyUtils.key("image_uri");
	public static final String KEY_GROUP_ID = KeyUtils.key("group_id");
	public static final String KEY_SYMBOL_NAME = KeyUtils.key("symbol_name");
	public static final String KEY_SOUND_PATH = KeyUtils.key("sound_path");

	/**
	 * The image pattern takes a millisecond timestamp; the sound pattern takes the trimmed title
	 * and a timestamp, so title "Dog" at 1234 gives komunikator_Dog_1234.3gp.
	 */
	public static final String IMAGE_FILE_PATH = "komunikator_%s.jpg";
	public static final String SOUND_FILE_PATH = "komunikator_%s_%s.3gp";
	/**
	 * Every recording targets this one cache path, set in onCreate; a successful save copies it
	 * into the sound store and deletes it.
	 */
	public static final String TEMP_SOUND = "komunikator.temp.3gp";

	public static final int BITMAP_QUALITY = 85;
	/**
	 * These are sentinel spinner ids: GROUP_ADD_ID marks the trailing add-group row, and validate
	 * rejects any negative group id, so neither can be saved.
	 */
	public static final long GROUP_ADD_ID = -1;
	public static final long GROUP_BLANK_ID = -2;

	private static final int REQUEST_IMAGE = 1;
	/**
	 * Starts at the add-group id, so saving is refused until a real group is selected.
	 */
	private long m_groupId = GROUP_ADD_ID;
	/**
	 * A value of -1 means a new symbol; onRestoreInstanceState reloads the entity only when this
	 * is non-negative.
	 */
	private long m_symbolId = -1;

	private ImageView m_image;
	private EditText m_title;
	private Spinner m_groupPicker;
	private Group m_addGroup;
	private List<Group> m_groups;
	/**
	 * This is the camera output file fixed when the chooser intent is built; onActivityResult
	 * reads it when the result carries no data URI.
	 */
	private String m_lastImagePath;
	private Animation m_touchAnimation;
	private Symbol m_symbol;
	private Application m_application;
	private GroupDao m_groupDao;
	private Intent m_imagePickerIntent;
	/**
	 * This path points into the local image store (a re-encoded copy) or at the stored symbol's
	 * image; it is null until one of these is set.
	 */
	private String m_imagePath;
	private Animation m_shakeAnimation;
	/**
	 * This holds either the stored symbol's sound path or the cache recording; save copies
	 * whichever file it names.
	 */
	private String m_soundPath;
	private RecorderView m_recorderView;

	/**
	 * This is the positive button of the discard dialog, and it closes without saving.
	 */
	private DialogInterface.OnClickListener m_discardChangesListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			discard();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_symbol_editor);

		m_application = getApp();
		m_groupDao = m_application.getGroupDao();

		m_image = (ImageView) findViewById(R.id.symbol_editor_image);
		m_title = (EditText) findViewById(R.id.symbol_editor_title);
		m_recorderView = (RecorderView) findViewById(R.id.symbol_editor_recorder);

		m_recorderView.setOnRecordingCompleteListener(this);

		// Recordings land in the cache directory, so an unsaved recording never reaches the sound
		// store.
		File output = new File(getAppCacheDir(), TEMP_SOUND);
		m_recorderView.setOutputPath(output.getAbsolutePath());

		m_addGroup = new Group();
		m_addGroup.setId(GROUP_ADD_ID);
		m_addGroup.setName(getString(R.string.add_group));

		m_shakeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.symbol_touch_animation_shake);

		m_groupPicker = (Spinner) findViewById(R.id.symbol_editor_group);
		m_groupPicker
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View selectedItemView, int pos, long id) {
						// Picking the add-group row opens the dialog and leaves m_groupId as it
						// was, so the previously chosen group stays pending.
						if (id == GROUP_ADD_ID) {
							showGroupAddDialog();
						} else {
							m_groupId = id;
						}
					}

					private void showGroupAddDialog() {
						final EditText input = new EditText(
								SymbolEditorActivity.this);
						input.setHint(R.string.add_group_hint);
						input.setMaxLines(1);

						final CreateGroupListener listener = new CreateGroupListener(
								input);

						new AlertDialog.Builder(SymbolEditorActivity.this)
								.setTitle(R.string.dialog_new_group_title)
								.setView(input)
								.setPositiveButton(R.string.action_save,
										listener)
								.setNegativeButton(R.string.action_cancel, null)
								.show();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Resetting to the add sentinel makes validate refuse to save until a real
						// group is chosen.
						m_groupId = GROUP_ADD_ID;
					}
				});

		m_touchAnimation = AnimationUtils.loadAnimation(this,
				R.anim.touch_animation);

		m_image.setOnClickListener(this);

		// The intent is built only once, so every camera capture during this activity's life
		// targets the same m_lastImagePath file.
		m_imagePickerIntent = imagePickerIntent();

		// Groups and the symbol are loaded only after both permissions are granted; a denial shows
		// a toast and closes the editor.
		PermissionListener permissionlistener = new PermissionListener() {
		    @Override
			public void onPermissionGranted() {
				reloadGroups();
				loadSymbol();
		    }

		    @Override
			public void onPermissionDenied(List<String> deniedPermissions) {
		    	Toast.makeText(SymbolEditorActivity.this, 
		    			"Pristup ure\u0111iva\u010du simbola nije omogu\u0107en.\n", Toast.LENGTH_SHORT).show();
		    	finish();
		    }

		};

		TedPermission.with(this)
		        .setPermissionListener(permissionlistener)
		        .setDeniedMessage("Za kori\u0161tenje ure\u0111iva\u010da simbola potrebne su dozvole za mikrofon i pohranu.")
		        .setPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
		        .check();

	}

	/**
	 * Reads every group sorted by name and appends a synthetic add-group row, so the spinner's
	 * last position is always the add action. It is called again after a new group is inserted,
	 * replacing the adapter.
	 */
	private void reloadGroups() {
		m_groups = m_groupDao.queryBuilder()
				.orderAsc(GroupDao.Properties.Name).list();
		Group addGroup = new Group();
		addGroup.setId(GROUP_ADD_ID);
		addGroup.setName(getString(R.string.add_group));

		m_groups.add(addGroup);
		m_groupPicker.setAdapter(new DescribableEntityAdapter(this, m_groups));
	}

	/**
	 * Returns at once for a new symbol. Otherwise it copies the stored image and sound paths into
	 * the pending fields so containsChanges starts with no difference, then decodes the image,
	 * attaches a player for the sound and selects the symbol's group.
	 */
	private void loadSymbol() {
		Intent intent = getIntent();
		if (!intent.hasExtra(KEY_SYMBOL_ID)) {
			return;
		}

		m_symbolId = intent.getLongExtra(KEY_SYMBOL_ID, GROUP_ADD_ID);
		m_symbol = getApp().getSymbolDao().load(m_symbolId);

		m_imagePath = m_symbol.getImage();
		m_soundPath = m_symbol.getSound();

		// The stream may be null, which is why the close below is guarded.
		InputStream imageStream = getResourceLoader().getImageStream(m_symbol);
		Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
		try {
			if (imageStream != null) imageStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		m_image.setImageBitmap(bitmap);
		m_title.setText(m_symbol.getName());
		
		if (m_soundPath != null) {
			MediaPlayer player = MediaUtils.createAutoreleaseMediaPlayer(getResourceLoader(), 
					m_symbol, true, null);
			
			// Without a playable stored sound, the pending sound is cleared, so validate demands a
			// new recording and containsChanges reports a change.
			if (player == null) {
				handleMissingSound(m_symbol);
				m_soundPath = null;
			} else {
				m_recorderView.setMediaPlayer(player);	
			}
		}

		// Falls back to the first group when the symbol's group is not listed
		int selection = 0;
		int index = 0;

		// With groups [Animals id 3, Food id 7, add id -1] and a symbol in group 7, the loop stops
		// at index 1, and the spinner selection then sets m_groupId.
		for (Group group : m_groups) {
			if (group.getId().longValue() == m_symbol.getGroupId()) {
				selection = index;
				break;
			} else {
				index++;
			}
		}

		m_groupPicker.setSelection(selection);
		// The menu may have been built before the symbol loaded, while permissions were asked.
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater()
				.inflate(R.menu.symbol_editor, menu);
		// The delete action is hidden for a new symbol, so the delete branch in onMenuItemSelected
		// always has an entity.
		if (m_symbol == null) {
			menu.findItem(R.id.action_delete).setVisible(false);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The pending edit is saved rather than the entity, so a recreated editor keeps unsaved
		// choices.
		outState.putString(KEY_LAST_IMAGE_PATH, m_lastImagePath);
		outState.putLong(KEY_SYMBOL_ID, m_symbolId);
		outState.putLong(KEY_GROUP_ID, m_groupId);
		outState.putString(KEY_IMAGE_URI, m_imagePath);
		outState.putString(KEY_SYMBOL_NAME, m_title.getText().toString());
		outState.putString(KEY_SOUND_PATH, m_soundPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		m_lastImagePath = savedInstanceState.getString(KEY_LAST_IMAGE_PATH);
		m_symbolId = savedInstanceState.getLong(KEY_SYMBOL_ID);
		m_groupId = savedInstanceState.getLong(KEY_GROUP_ID);
		m_imagePath = savedInstanceState.getString(KEY_IMAGE_URI);
		m_title.setText(savedInstanceState.getString(KEY_SYMBOL_NAME));
		m_soundPath = savedInstanceState.getString(KEY_SOUND_PATH);

		if (m_symbolId >= 0) {
			// The entity itself is not in the bundle, so it is reloaded by id; only the image is
			// redrawn, from its file.
			m_symbol = getApp().getSymbolDao().load(m_symbolId);
		}

		if (m_imagePath != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(m_imagePath);
			m_image.setImageBitmap(bitmap);
		}
	}

	/**
	 * Builds the image picker intent (gallery plus camera) and remembers the
	 * camera output path.
	 */
	private Intent imagePickerIntent() {
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		final Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// The camera is told to write into a timestamped file in the image directory, and its path
		// is kept for the result handler.
		final File imageFile = new File(getImageDirectory(), String.format(
				IMAGE_FILE_PATH, System.currentTimeMillis()));

		m_lastImagePath = imageFile.getAbsolutePath();

		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(imageFile));

		Intent chooserIntent = Intent.createChooser(galleryIntent,
				getString(R.string.dialog_image_picker_title));
		// The camera intent is added as an extra initial choice next to the gallery picker in one
		// chooser.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { cameraIntent });

		return chooserIntent;
	}

	private void launchImagePicker() {
		startActivityForResult(m_imagePickerIntent, REQUEST_IMAGE);
	}

	/**
	 * For a stored symbol, any difference in image path, exact title, group or sound counts, so
	 * "Dog " against stored "Dog" is a change. For a new symbol only a picked image or a non-blank
	 * title counts; a recording or a group choice alone closes without asking.
	 */
	private boolean containsChanges() {
		if (m_symbol != null) {
			if (!TextUtils.equals(m_imagePath, m_symbol.getImage())) {
				return true;
			}

			if (!m_title.getText().toString().equals(m_symbol.getName())) {
				return true;
			}

			if (m_groupId != m_symbol.getGroupId()) {
				return true;
			}

			if (!TextUtils.equals(m_soundPath, m_symbol.getSound())) {
				return true;
			}
		} else {
			if (m_imagePath != null) {
				return true;
			}
			return m_title.getText().toString().trim().length() > 0;
		}
		return false;
	}

	private void confirmClosure() {
		if (containsChanges()) {
			// Show confirmation dialog
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_confirm_discard_title)
					.setMessage(R.string.dialog_confirm_discard_content)
					.setPositiveButton(R.string.action_continue,
							m_discardChangesListener).setNegativeButton(
							R.string.action_cancel, null).show();
		} else {
			discard();
		}
	}

	private void saveChangesAndExit() {
		if (!validate()) {
			return;
		}

		// The flag is captured before a new entity may be created below, so it still tells insert
		// from update.
		boolean update = m_symbol != null;

		if (m_symbol == null) {
			m_symbol = new Symbol();
		}

		String name = m_title.getText().toString().trim();

		m_symbol.setName(name);
		// The old image path is kept so it can be deleted once the update is written.
		String oldImage = m_symbol.getImage();
		m_symbol.setImage(m_imagePath);
		m_symbol.setGroupId(m_groupId);
		// Saved symbols always belong to the user gallery, which is what the picker checks before
		// offering edit.
		m_symbol.setGalleryId(getApp().getUserGalleryId());
		m_symbol.setEnabled(true);

		// The copy also runs when m_soundPath is the stored symbol's own file, so each save writes
		// a new store file and removes the source.
		if (m_soundPath != null) {
			String fileName = String.format(SOUND_FILE_PATH, name,
					System.currentTimeMillis());
			File outputFile = new File(getLocalSoundStore(), fileName);

			File inputFile = new File(m_soundPath);

			// If the copy throws, nothing is saved: a new symbol is dropped and a stored one
			// reloaded, so the user can try again.
			try {
				FileUtils.copy(inputFile, outputFile);
				inputFile.delete();
				// Sets the copied file's mode through an external chmod process.
				Runtime.getRuntime().exec(new String[] { "chmod", "777", outputFile.getAbsolutePath() });
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.toast_sound_missing, Toast.LENGTH_LONG).show();
				if (update) getApp().getSymbolDao().refresh(m_symbol); else m_symbol = null;
				return;
			}			
			// Both sound fields point at the same copied file.
			m_symbol.setSound(outputFile.getAbsolutePath());
			m_symbol.setSoundMale(outputFile.getAbsolutePath());
		}

		SymbolDao symbolDao = getApp().getSymbolDao();
		if (update) {
			symbolDao.update(m_symbol);
			// A replaced stored image is deleted only now, so a discarded edit keeps it.
			if (!m_imagePath.equals(oldImage)) new File(oldImage).delete();
		} else {
			symbolDao.insert(m_symbol);
			// Only inserted symbols go to appendSymbolToPositions; updated ones keep their
			// position rows.
			appendSymbolToPositions(m_symbol);
		}

		updateCacheDate();

		// Symbol is saved at this point
		Toast.makeText(this, R.string.toast_symbol_saved, Toast.LENGTH_LONG)
				.show();
		finish();
	}

	/**
	 * The checks run in order (image, title, sound, group), and the first failure toasts, shakes
	 * its view and stops. With no image and a blank title, only the image message appears.
	 */
	private boolean validate() {
		if (m_imagePath == null) {
			Toast.makeText(this, R.string.toast_no_image, Toast.LENGTH_LONG)
					.show();
			m_image.startAnimation(m_shakeAnimation);
			return false;
		}

		if (m_title.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.toast_no_text, Toast.LENGTH_LONG)
					.show();
			m_title.startAnimation(m_shakeAnimation);
			return false;
		}

		if (m_soundPath == null) {
			Toast.makeText(this, R.string.toast_sound_missing, Toast.LENGTH_LONG)
					.show();
			m_recorderView.startAnimation(m_shakeAnimation);
			return false;
		}

		if (m_groupId < 0) {
			Toast.makeText(this, R.string.toast_no_group, Toast.LENGTH_LONG)
					.show();
			m_groupPicker.startAnimation(m_shakeAnimation);
			return false;
		}

		return true;
	}

	private void discard() {
		finish();
	}

	/**
	 * Every OK result is treated as the image chooser's, since that is the only request this
	 * activity starts. A data URI means the gallery; no data means the camera wrote
	 * m_lastImagePath.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			// A previously picked image is deleted before the new one is decoded; the stored
			// symbol's image stays until save. If decoding fails, m_imagePath becomes null and
			// validate() asks for an image.
			if (m_imagePath != null && (m_symbol == null || !m_imagePath.equals(m_symbol.getImage()))) {
				// Remove old image
				(new File(m_imagePath)).delete();
			}

			try {
				Bitmap bitmap;
				if (data == null || data.getData() == null) {
					bitmap = BitmapUtils.getThumbnail(
							new File(m_lastImagePath), getContentResolver());
				} else {
					bitmap = BitmapUtils.getThumbnail(data.getData(),
							getContentResolver());
				}
				m_image.setImageBitmap(bitmap);
				// The thumbnail is re-encoded into the local store, and m_imagePath names that
				// copy rather than the source file.
				m_imagePath = saveBitmap(bitmap);
			} catch (IOException e) {
				Toast.makeText(this, R.string.toast_image_decode_fail,
						Toast.LENGTH_LONG).show();
				m_imagePath = null;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a timestamped file in the local image store, writes the bitmap as JPEG at
	 * BITMAP_QUALITY and returns its absolute path. Any IOException reaches onActivityResult,
	 * which clears the image.
	 */
	private String saveBitmap(Bitmap bitmap) throws IOException {
		String fileName = String.format(IMAGE_FILE_PATH,
				System.currentTimeMillis());
		File file = new File(getLocalImageStore(), fileName);
		file.createNewFile();
		FileOutputStream outputStream = new FileOutputStream(file);

		bitmap.compress(Bitmap.CompressFormat.JPEG, BITMAP_QUALITY,
				outputStream);

		outputStream.close();
		return file.getAbsolutePath();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_cancel:
			confirmClosure();
			return true;
		case R.id.action_save:
			saveChangesAndExit();
			return true;
		case R.id.action_delete:
			getApp().getSymbolDao().delete(m_symbol);
			// After the symbol row, every position row referencing its id is removed in one query
			// delete.
			getApp().getSymbolPositionDao().queryBuilder()
				.where(SymbolPositionDao.Properties.SymbolId
						.eq(m_symbol.getId()))
				.buildDelete()
				.executeDeleteWithoutDetachingEntities();
			updateCacheDate();
			Toast.makeText(this, R.string.toast_symbol_deleted,
					Toast.LENGTH_LONG).show();
			finish();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the image view registers this listener, so the switch has a single case.
		v.startAnimation(m_touchAnimation);
		switch (v.getId()) {
		case R.id.symbol_editor_image:
			launchImagePicker();
			break;
		}
	}

	@Override
	public void onRecordingComplete(RecorderView recorder, String path) {
		// The pending sound becomes the cache recording, and a player is attached so it can be
		// replayed before saving.
		m_soundPath = path;
		MediaPlayer player = MediaUtils.createAutoreleaseMediaPlayer(
				getResourceLoader(), m_soundPath, null);
		m_recorderView.setMediaPlayer(player);
		Toast.makeText(this, "Recording saved to " + path, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Inserts an enabled group named by the dialog text and rebuilds the spinner; an empty name
	 * only shows a toast. The new group is not selected by this code.
	 */
	private class CreateGroupListener implements DialogInterface.OnClickListener {
		private EditText m_source;

		public CreateGroupListener(EditText source) {
			m_source = source;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Guards the case where the listener was built without an input field.
			if (m_source == null) {
				return;
			}

			String groupName = m_source.getText().toString();

			if (groupName.length() == 0) {
				Toast.makeText(SymbolEditorActivity.this,
						R.string.toast_group_short_title, Toast.LENGTH_LONG)
						.show();
			} else {
				Group group = new Group();
				group.setName(groupName);
				group.setEnabled(true);
				m_groupDao.insert(group);
				reloadGroups();

				String toast = String.format(
						getString(R.string.toast_group_saved), groupName);
				Toast.makeText(SymbolEditorActivity.this, toast,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
