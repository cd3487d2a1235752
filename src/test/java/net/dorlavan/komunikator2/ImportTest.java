/*
 * Runs the application's asset import before each test and reads the result back through the DAOs
 * to check how symbols are grouped, named and given asset paths.
 */
package net.dorlavan.komunikator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	private Application m_app;

	@Before
	public void importAssets() {
		m_app = (Application) RuntimeEnvironment.getApplication();
		m_app.importAssetsToDb();
	}

	private Symbol symbol(String name) {
		return m_app.getSymbolDao().queryBuilder().where(SymbolDao.Properties.Name.eq(name)).unique();
	}

	@Test
	public void renamedCategorySharesItsGroupAcrossGalleries() {
		Symbol jabuka = symbol("jabuka"), sok = symbol("sok");
		assertNotEquals(jabuka.getGalleryId(), sok.getGalleryId());
		// Symbols from different galleries share one group row, so groups are not made per
		// gallery. The whole import yields 3 groups and 3 galleries.
		assertEquals(jabuka.getGroupId(), sok.getGroupId());
		assertEquals("hrana", m_app.getGroupDao().load(sok.getGroupId()).getName());
		assertEquals(3, m_app.getGroupDao().count());
		assertEquals(3, m_app.getGalleryDao().count());
		assertEquals("osjećaji", m_app.getGroupDao().load(symbol("sretan").getGroupId()).getName());
	}

	@Test
	public void symbolsAreRenamedAndKeepTheirAssetPaths() {
		assertNull(symbol("tuzan"));
		Symbol caj = symbol("čaj");
		// Names are stored with diacritics while image paths keep the plain file names, and the
		// name tuzan no longer exists.
		assertEquals("galleries/Dodatni/jelo/caj.jpg", caj.getImage());
		assertEquals(caj.getId(), caj.getSymbolId());
		assertEquals("galleries/Osnovni/osjecaji/tuzan.jpg", symbol("tužan").getImage());
	}

	@Test
	public void soundsAreFemaleAndMaleOrNullWhenMissing() {
		Symbol jabuka = symbol("jabuka");
		// A sound gets a female sounds/ path and a male sounds-male/ path with the same file name,
		// and a symbol without a sound gets null in both.
		assertEquals("sounds/jabuka.mp3", jabuka.getSound());
		assertEquals("sounds-male/jabuka.mp3", jabuka.getSoundMale());
		Symbol glava = symbol("glava");
		assertNull(glava.getSound());
		assertNull(glava.getSoundMale());
	}
}
