package net.dorlavan.komunikator2.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.ResourceLoader;
import net.dorlavan.komunikator2.Symbol;

/**
 * Pager adapter that shows one symbol grid per page, each page with its own SymbolAdapter.
 */
public class SymbolPager extends PagerAdapter {
    
    /**
     * The page count.
     */
    private final int m_count;

    /**
     * Array of pages.
     */
    private final List<List<Symbol>> m_pages;

    /**
     * Context is used by inflater that is used to
     * load the layout from xml.
     */
    private final Context m_context;

    /**
     * Used to load symbols.
     */
    private final ResourceLoader m_loader;

    /**
     * The inflater is used to load xml layout.
     */
    private final LayoutInflater m_inflater;

    /**
     * Creates new pager.
     *
     * @param context context used to inflate layouts and create page adapters
     * @param pages the symbol lists for pages
     */
    public SymbolPager(Context context, List<List<Symbol>> pages, ResourceLoader loader) {

        m_pages = pages;
        // The page count is fixed here; later changes to the pages list are not reflected.
        m_count = m_pages.size();
        m_context = context;
        m_loader = loader;
        m_inflater = LayoutInflater.from(m_context);


    }

    @Override
    public int getCount() {
        return m_count;
    }

    /**
     * Pager will instantiate every new item it needs.
     *
     * For every new page this method will be called.
     *
     * Instantiate will actually create the GridView and
     * populate it.
     *
     * Gridview will populate new symbols when is scrolled up
     * or down.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = m_inflater.inflate(R.layout.activity_symbol_picker, null, false);
        GridView grid = (GridView) page.findViewById(R.id.grid);
        // Each page gets a new adapter with default settings: no target size, description shown,
        // black text.
        SymbolAdapter adapter = new SymbolAdapter(m_context, m_pages.get(position), m_loader);
        grid.setAdapter(adapter);
        container.addView(page);

        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // This works because instantiateItem returns the inflated page view itself as the page
        // key.
        return view == object;
    }
}
