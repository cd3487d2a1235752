package net.dorlavan.komunikator2;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Finds galleries, categories, images and sounds in the assets. Asset paths are stored relative
 * to the asset root; a user symbol stores the absolute path of its own file instead.
 */
public class ResourceLoader {
	public static final String GALLERIES_DIR = "galleries";
	public static final String SOUNDS_DIR = "sounds";
	public static final String SOUNDS_MALE_DIR = "sounds-male";
	public static final String SOUND_EXTENSION = ".mp3";
	public static final String ASSET_URI = "file:///android_asset/";

	private final AssetManager m_assets;

	public ResourceLoader(AssetManager assets) {
		m_assets = assets;
	}

	public String[] getGalleries() {
		return list(GALLERIES_DIR);
	}

	/**
	 * A gallery without an asset folder, like the user's own, has no categories.
	 */
	public String[] getCategories(String gallery) {
		return list(GALLERIES_DIR + "/" + gallery);
	}

	public String[] getImages(String gallery, String category) {
		return list(GALLERIES_DIR + "/" + gallery + "/" + category);
	}

	public String getImageAssetPath(String gallery, String category, String image) {
		return GALLERIES_DIR + "/" + gallery + "/" + category + "/" + image;
	}

	/**
	 * Returns the asset path of the named sound in the female or male folder, or null when that
	 * folder has no such sound.
	 */
	public String getSoundAssetPath(String name, boolean female) {
		String dir = female ? SOUNDS_DIR : SOUNDS_MALE_DIR;
		String file = name + SOUND_EXTENSION;
		return Arrays.asList(list(dir)).contains(file) ? dir + "/" + file : null;
	}

	/**
	 * Opens the symbol's image, or returns null when it can't be opened.
	 */
	public InputStream getImageStream(Symbol symbol) {
		String image = symbol.getImage();
		try {
			if (new File(image).isAbsolute()) {
				return new FileInputStream(image);
			}
			return m_assets.open(image);
		} catch (IOException e) {
			Log.e("KOM", "Image not found for " + symbol.getName(), e);
			return null;
		}
	}

	/**
	 * SOUND for the female voice, SOUND_MALE for the male one: an asset sound as an
	 * android_asset URI, a recorded one as its file path.
	 */
	public String getSoundPath(Symbol symbol, boolean female) {
		String sound = female ? symbol.getSound() : symbol.getSoundMale();
		if (sound == null || new File(sound).isAbsolute()) {
			return sound;
		}
		return ASSET_URI + sound;
	}

	public AssetFileDescriptor getSoundDescriptor(Symbol symbol, boolean female) throws IOException {
		return m_assets.openFd(female ? symbol.getSound() : symbol.getSoundMale());
	}

	private String[] list(String path) {
		try {
			String[] items = m_assets.list(path);
			// Only the direct children count, even where list also gives the files below them.
			// Sorted, so the import numbers galleries, groups and symbols the same on every run.
			TreeSet<String> children = new TreeSet<String>();
			for (String item : items) {
				children.add(item.split("/")[0]);
			}
			return children.toArray(new String[0]);
		} catch (IOException e) {
			return new String[0];
		}
	}
}
