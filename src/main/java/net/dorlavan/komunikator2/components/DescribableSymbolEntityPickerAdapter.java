/*
 * Lists entities with a name, a symbol image and an enabled flag as check-box rows, and saves each
 * toggle straight back through the DAO. The constructor loads every entity once into orig; when
 * they are Symbols, orig is narrowed to symbols of enabled galleries whose group is enabled. The
 * filter searches orig and swaps its matches into items, which getView and getCount read, so orig
 * keeps the full list across searches.
 */
package net.dorlavan.komunikator2.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.dao.AbstractDao;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.dorlavan.komunikator2.Application;
import net.dorlavan.komunikator2.Gallery;
import net.dorlavan.komunikator2.GalleryDao;
import net.dorlavan.komunikator2.Group;
import net.dorlavan.komunikator2.GroupDao;
import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.ResourceLoader;
import net.dorlavan.komunikator2.Symbol;

public class DescribableSymbolEntityPickerAdapter<T extends DescribableEntity & SymbolEntity & OptionalEntity> extends BaseAdapter implements Filterable {
    private List<T> items = new ArrayList<T>();
    private final LayoutInflater m_inflater;
    /**
     * Cached size of items; it must be reset whenever items is replaced, as the constructor and
     * publishResults do.
     */
    private int m_count;

    private final ResourceLoader m_resourceLoader;
    private final AbstractDao<T, Long> m_entityDao;
    private Application m_application;

    /**
     * Unfiltered source list that filtering reads from.
     */
    private List<T> orig;

    /**
     * Holds 1 until a check box changes, then the id of the entity most recently toggled.
     */
    private long m_lastChangedId = 1;

    public DescribableSymbolEntityPickerAdapter(
            Context context, ResourceLoader resourceLoader,
            AbstractDao<T, Long> dao, Application application
    ) {
        m_inflater = LayoutInflater.from(context);
        m_resourceLoader = resourceLoader;
        m_entityDao = dao;
        m_application = application;
        // Loads every row of the table; the type of the first row decides whether Symbols are
        // narrowed further.
        orig = m_entityDao.loadAll();
        if(orig.size() > 0 && orig.get(0) instanceof Symbol){
            retrieveSymbolsByGalleryCategory();
        }
        items = orig;
        m_count = items.size();
    }

    /**
     * Keeps a symbol only if it sits in an enabled gallery and its group id is among the enabled
     * groups, e.g. with enabled groups {1, 3} a group 2 symbol is dropped and a group 3 symbol
     * kept. The cast to T holds because this runs only when loadAll returned Symbols.
     */
    private void retrieveSymbolsByGalleryCategory(){
        List<Long> groupIds = new ArrayList<Long>();

        for(Group g : m_application.getGroupDao().queryBuilder().where(GroupDao.Properties.Enabled.eq(true)).list()){
            groupIds.add(g.getId());
        }

        List<Symbol> symbols = new ArrayList<Symbol>();

        for(Gallery g : m_application.getGalleryDao().queryBuilder().where(GalleryDao.Properties.Enabled.eq(true)).list()){
            for(Symbol s : g.getSymbolList()){
                if(groupIds.contains(s.getGroupId())){
                    symbols.add(s);
                }
            }
        }

        orig = new ArrayList<T>();
        for(Symbol s: symbols){
            orig.add((T) s);
        }
        symbols.clear();
    }

    public long getLastChangedId() {
        return m_lastChangedId;
    }

    @Override
    public int getCount() {
        return m_count;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are one-based positions in the current, possibly filtered list, so position 0 gives
        // id 1.
        return (long) i + 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;

        if (view == null) {
            // The row is built once and its child views are cached in a ViewHolder tag for reuse.
            view = m_inflater.inflate(R.layout.describable_entity_view, null, false);

            vh = new ViewHolder();

            vh.ck = (CheckBox) view.findViewById(android.R.id.checkbox);
            vh.tv = (TextView) view.findViewById(android.R.id.text1);
            vh.iv = (ImageView) view.findViewById(android.R.id.icon);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        final T item = items.get(i);

        vh.tv.setText(item.getName());

        // A recycled view may still carry another item's listener, and setChecked would then save
        // that item with this row's state, so the listener is removed first.
        vh.ck.setOnCheckedChangeListener(null);
        vh.ck.setChecked(item.getEnabled());

        // load image
        Symbol symbol = item.getSymbol();

        if (symbol != null) {
            final InputStream imageStream = m_resourceLoader.getImageStream(symbol);
            vh.iv.setImageBitmap(BitmapFactory.decodeStream(imageStream));
            try {
                if (imageStream != null) imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Clears an image a recycled row may still show.
            vh.iv.setImageBitmap(null);
        }

        vh.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                item.setEnabled(isChecked);
                m_lastChangedId = item.getId();
                m_entityDao.update(item);
            }
        });

        final ViewHolder finalVh = vh;
        // Tapping anywhere in the row toggles the check box, which runs the listener above and
        // saves the change.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalVh.ck.toggle();
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, replacing items and the cached count before the list
                // redraws.
                items = (ArrayList<T>) results.values;
                m_count = items.size();
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<T> filteredItems = new ArrayList<T>();

                if (orig == null) {
                    orig = items;
                }

                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (T item : orig) {
                            if (item.getName().toLowerCase().contains(constraint.toString())) {
                                filteredItems.add(item);
                            }
                        }
                    }
                    results.values = filteredItems;
                }
                return results;
            }
        };
    }

    /**
     * Caches a row's check box, label and icon.
     */
    private class ViewHolder {
        private CheckBox ck;
        private TextView tv;
        private ImageView iv;
    }
}
