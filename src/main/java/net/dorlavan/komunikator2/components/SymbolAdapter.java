/*
 * Supplies grid or list cells that show each symbol's image inside a thin colored frame, with its
 * name as a caption that can be hidden. Colors and caption visibility are applied only when a cell
 * is first inflated. Cell size and content are applied on every bind. The filter keeps the first
 * list it sees as its source, matches names case-insensitively, and swaps the shown list and count
 * together before refreshing.
 */
package net.dorlavan.komunikator2.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.ResourceLoader;
import net.dorlavan.komunikator2.Symbol;

public class SymbolAdapter extends BaseAdapter implements Serializable, Filterable{

    /**
     * Unfiltered list, captured on the first filtering pass and reused later, so each new
     * constraint searches the full set rather than the last result.
     */
    private List<Symbol> orig;

    /**
     * Caches a cell's two child views in its tag, so recycled cells skip findViewById.
     */
    private static class ViewHolder {

        protected ImageView m_image;
        protected AutoResizeTextView m_title;
    }

    private int m_backgroundColor;

    private int m_frameColor;

    /**
     * Cell size in pixels; if either value is not above zero, the inflated layout keeps its own
     * size.
     */
    private int m_targetHeight = 0;
    private int m_targetWidth = 0;

    public void setBackgroundColor(int color) {
        m_backgroundColor = color;
    }

    private int m_textColor = Color.BLACK;

	public void setFrameColor(int frameColor) {
		m_frameColor = frameColor;
	}

	public void setTextColor(int textColor) {
        m_textColor = textColor;
    }

    public SymbolAdapter(Context context, List<Symbol> symbols, ResourceLoader loader, int targetHeight, int targetWidth) {
        this(context, symbols, loader);
        m_targetHeight = targetHeight;
        m_targetWidth = targetWidth;
    }

    /**
     * getCount reports the size taken here until a filter result replaces it.
     */
    public SymbolAdapter(Context context, List<Symbol> symbols, ResourceLoader loader) {

        m_count = symbols.size();
        m_context = context;
        m_loader = loader;
        m_layoutInflater = LayoutInflater.from(m_context);

        m_symbols = symbols;

    }
    public void setShowDescription(boolean showDescription) {
        this.m_showDescription = showDescription;
    }

    public void setTargetWidth(int width) {
        m_targetWidth = width;
    }

    public void setTargetHeight(int height) {
        m_targetHeight = height;
    }

    private static final long serialVersionUID = 2537973280982464128L;

    private final Context m_context;
    
    private final ResourceLoader m_loader;

    private final LayoutInflater m_layoutInflater;
    
    private List<Symbol> m_symbols;
    
    /**
     * Kept apart from m_symbols and updated together with it in publishResults.
     */
    private int m_count;

    private boolean m_showDescription = true;

    private int m_textBackgroundColor = 0;

    public void setTextBackgroundColor(int c) {
        m_textBackgroundColor = c;
    }

    public int getTextBackgroundColor() {
        return m_textBackgroundColor;
    }

    @Override
    public int getCount() {
        return m_count;
    }

    @Override
    public Object getItem(int index) {
        return m_symbols.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Uses the symbol's own id, so an id follows its symbol through filtering rather than its
        // position.
        return m_symbols.get(index).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // Style and caption visibility are set only here, so a recycled view keeps the values that
        // were in force when it was inflated.
        if (view == null) {


            // Inflated without a parent; the list view attaches it, and the layout params set
            // below size it.
            view = m_layoutInflater.inflate(R.layout.symbol_adapter_view, null, false);

            view.setBackgroundColor(m_backgroundColor);


            holder = new ViewHolder();
            holder.m_image = (ImageView) view.findViewById(R.id.image);
            holder.m_title = (AutoResizeTextView) view.findViewById(R.id.title);
            holder.m_title.setBackgroundColor(m_textBackgroundColor);
            holder.m_title.setTextColor(m_textColor);

            if(!m_showDescription) {
                holder.m_title.setVisibility(View.GONE);
            }

            view.setTag(holder);


        }

        // Drops any animation left on a recycled cell before it shows a new symbol.
        view.clearAnimation();

        holder = (ViewHolder) view.getTag();

        Symbol symbol = m_symbols.get(position);

        if(m_showDescription) {
            //hack: on API 12-15 pad the text with ideographic spaces for better text formatting
            String space = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ? "\u3000" : "";
            holder.m_title.setText(space + symbol.getName() + space);
        }

        // The image is decoded on every bind, including for recycled cells, and the stream is
        // closed right after decoding.
        InputStream imageStream = m_loader.getImageStream(symbol);
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
        try {
            if (imageStream != null) imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Example: a 100x80 image becomes 104x84, with a 2-pixel frame on each side.
        bitmap = addBorder(bitmap, 2, m_frameColor);

        holder.m_image.setImageBitmap(bitmap);
        // Applied on every bind, so a size changed through the setters also reaches recycled
        // cells.
        if (m_targetHeight > 0 && m_targetWidth > 0) {
            view.setLayoutParams(new AbsListView.LayoutParams(m_targetWidth, m_targetHeight));
        }

        return view;
    }

    /**
     * Creates a bitmap larger by twice borderSize in each dimension, fills it with color, then
     * draws the source at offset borderSize, so the frame shows on all four edges; a color of 0
     * gives a transparent frame.
     */
    private Bitmap addBorder(Bitmap bmp, int borderSize, int color) {

        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(color);

        canvas.drawBitmap(bmp, borderSize, borderSize, null);

        return bmpWithBorder;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the UI thread after performFiltering; list and count are replaced
                // together before notifyDataSetChanged, so getCount and getView agree.
                m_symbols = (ArrayList<Symbol>)results.values;
                m_count = m_symbols.size();
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                List<Symbol> filteredSymbols = new ArrayList<Symbol>();

                if (orig == null)
                    orig = m_symbols;

                if (constraint != null) {
                    if (orig != null && orig.size()>0) {

                        for (Symbol symbol : orig) {
                            // Case-insensitive substring match: the constraint "at" keeps "Cat"
                            // and "Hat" but not "Dog", and an empty constraint keeps every symbol.
                            if (symbol.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                                filteredSymbols.add(symbol);
                        }
                    }
                    results.values = filteredSymbols;
                } else {
                    // No constraint resets the filter to the full list.
                    results.values = new ArrayList<Symbol>(orig);
                }
                return results;
            }
        };
    }

}
