/*
 * Draws a grid of square boxes and lets the user pick a table size by touching it. Every box whose
 * top-left corner lies above and left of the touch turns active. The row and column counts of the
 * active block go to the listener when they change. recalculate rebuilds box geometry whenever the
 * counts or the view size change, and updateState repaints from the stored active size. States are
 * indexed as column*rows+row, and active rows and columns are stored as last indices, so the
 * public getters and setters add or subtract one.
 */
package net.dorlavan.komunikator2.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TableSizePickerView extends View {
    public interface OnTableSizeChangedListener {
        public void onTableSizeChanged(TableSizePickerView picker, int rows, int cols);
    }
    Paint m_paintActive;
    Paint m_paintInactive;
    private OnTableSizeChangedListener m_listener;
    /**
     * One flag per box, using the same column*rows+row index as m_rects.
     */
    private boolean[] m_rectStates;
    private Rect[] m_rects;
    /**
     * Gap in pixels around every box and at the grid edges.
     */
    private static final int ITEM_PADDING = 18;
    private int m_width = 0;
    private int m_height = 0;
    private int m_numCols = 0;
    private int m_numRows = 0;
    private int m_total = 0;
    /**
     * Index of the last active column or row, not a count; zero means one is active.
     */
    private int m_activeCols = 0;
    private int m_activeRows = 0;
    private int m_boxWidth = 0;
    private int m_boxHeight = 0;
    private int m_paddingLeft = 0;
    private int m_paddingTop = 0;

    public TableSizePickerView(Context ctx) {
        super(ctx);
        init();
    }

    public TableSizePickerView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    public TableSizePickerView(Context ctx, AttributeSet attrs, int arg) {
        super(ctx, attrs, arg);
        init();
    }

    public int getNumCols() {
        return m_numCols;
    }

    public void setNumCols(int numCols) {
        m_numCols = numCols;
        recalculate();
    }

    public int getNumRows() {
        return m_numRows;
    }

    public void setNumRows(int numRows) {
        m_numRows = numRows;
        recalculate();
    }

    public int getNumActiveRows() {
        // Reports 1 in the initial state, since the stored index starts at zero.
        return m_activeRows+1;
    }

    /**
     * Takes a count and stores the index of the last active row, because updateState compares
     * against it with <=.
     */
    public void setNumActiveRows(int rows) {
        m_activeRows = rows-1;
        updateState();
    }

    public int getNumActiveCols() {
       return m_activeCols+1;
    }

    public void setNumActiveCols(int cols) {
        m_activeCols = cols-1;
        updateState();
    }

    public void setOnTableSizeChangedListener(OnTableSizeChangedListener listener) {
        m_listener = listener;
    }

    /**
     * Marks a box active when both its column and its row fall within the stored last indices. It
     * needs m_rectStates, which exists only after recalculate has run with both counts nonzero.
     */
    private void updateState() {
        for (int i = 0; i < m_numCols; ++i) {
            for (int j = 0; j < m_numRows; ++j) {
                m_rectStates[i*m_numRows + j] = i <= m_activeCols && j <= m_activeRows;
            }
        }
        invalidate();
    }

    private void init() {
        m_paintActive = new Paint();
        m_paintActive.setColor(Color.DKGRAY);
        m_paintInactive = new Paint();
        m_paintInactive.setColor(Color.LTGRAY);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the view has a size and both counts are set, since m_rects is
        // built only then.
        if (m_height == 0 || m_width == 0 || m_numCols == 0 || m_numRows == 0) return;
        for (int i = 0; i < m_total; ++i) {
            if (m_rectStates[i]) {
                canvas.drawRect(m_rects[i], m_paintActive);
            } else {
                canvas.drawRect(m_rects[i], m_paintInactive);
            }
        }
    }

    private boolean isActivated(Rect rect, int x, int y) {
        // Checks only the top-left corner, so any box starting above and left of the touch counts,
        // even when the touch lies past it.
        return rect.left <= x && rect.top <= y;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            for (int i = 0; i < m_numCols; ++i) {
                for (int j = 0; j < m_numRows; ++j) {
                    boolean state = isActivated(m_rects[i*m_numRows + j], x, y);
                    // The first box stays active, so a pick is never smaller than 1x1.
                    if (i == 0 && j == 0) state = true;
                    m_rectStates[i*m_numRows + j] = state;
                }
            }

            int numActiveRows = 0;
            int numActiveCols = 0;
            // Counts are read from column 0 and row 0 alone, since activation forms a rectangle
            // anchored at the first box. Example: a touch past the left edge of the third column
            // and the top of the second row gives 2 rows and 3 columns.
            for (int j = 0; j < m_numRows; ++j) {
                if (m_rectStates[j]) ++numActiveRows;
            }
            for (int i = 0; i < m_numCols; ++i) {
                if (m_rectStates[i*m_numRows]) ++numActiveCols;
            }
            // Compares against the stored indices plus one, so moving within the same box reports
            // nothing.
            if (m_listener != null && (numActiveRows != m_activeRows+1 || numActiveCols != m_activeCols+1)) {
                m_listener.onTableSizeChanged(this, numActiveRows, numActiveCols);
            }
            m_activeRows = numActiveRows-1;
            m_activeCols = numActiveCols-1;
            invalidate();
            // Consuming down and move events keeps the gesture coming to this view.
            return true;
        }

        return super.onTouchEvent(event);
    }

    private void recalculate() {
        if (m_numCols == 0 || m_numRows == 0) return;

        m_total = m_numCols * m_numRows;
        m_rects = new Rect[m_total];
        // New states start all inactive, so the active size must be set again after the counts
        // change; onSizeChanged sets it again after a resize.
        m_rectStates = new boolean[m_total];
        // Example: a 600x400 view with 4 columns and 3 rows gives a height of (400-5*18)/3-18 = 85
        // and a width of (600-4*18)/4-18 = 114.
        m_boxHeight = (m_height - (m_numCols + 1)*ITEM_PADDING)/m_numRows - ITEM_PADDING;
        m_boxWidth = (m_width - (m_numRows + 1)*ITEM_PADDING)/m_numCols - ITEM_PADDING;
        // Keeps boxes square by taking the smaller side, 85 in the example.
        m_boxHeight = m_boxWidth = Math.min(m_boxHeight, m_boxWidth);
        int totalWidth = m_numCols * (m_boxWidth + ITEM_PADDING) + ITEM_PADDING;
        int totalHeight = m_numRows * (m_boxHeight + ITEM_PADDING) + ITEM_PADDING;
        // Centers the grid. In the example the totals are 430 by 327, so padding is 85 on the left
        // and 36 on top, and the first box starts at (103, 54).
        m_paddingLeft = (m_width - totalWidth)/2;
        m_paddingTop = (m_height - totalHeight)/2;
        for (int i = 0; i < m_numCols; ++i) {
            for (int j = 0; j < m_numRows; ++j) {
                int left = ITEM_PADDING + i*(m_boxWidth + ITEM_PADDING) + m_paddingLeft;
                int top = ITEM_PADDING + j*(m_boxHeight + ITEM_PADDING) + m_paddingTop;
                Rect rect = new Rect(left, top, left + m_boxWidth, top + m_boxHeight);
                m_rects[i*m_numRows + j] = rect;
            }
        }
    }
    @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        m_width = w;
        m_height = h;
        // Box geometry depends on the view size, so it is rebuilt on every resize, keeping the
        // active size.
        recalculate();
        updateState();
    }
}
