package net.dorlavan.komunikator2.util;

public class KeyUtils {
	private static String m_packageName;
	
	/**
	 * Prefixes key with this class's package, e.g. "cols" becomes
	 * "net.dorlavan.komunikator2.util.cols". The package name is looked up once and then cached.
	 */
	public static final String key(String key) {
		if(m_packageName == null) {
			Object o = new Object() { };
			m_packageName = o.getClass().getEnclosingClass().getPackage().getName();
		}
		return m_packageName + "." + key;
	}
}
