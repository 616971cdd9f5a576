// Stand-in for the sectioned-grid adapter library (SimpleSectionedGridAdapter), written for this app: wraps a
// BaseAdapter and lays it out in a GridView with full-row section headers; invisible filler cells pad the row
// before each header and fill the rest of the header's row.
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * recompute builds a flat list of item, header and filler cells, and every other method reads that
 * list. It runs on construction, on setGridView and setSections, and whenever the wrapped adapter
 * reports a change. Headers and fillers take the two view types after the wrapped adapter's own,
 * are disabled, and get negative ids. getView records which view shows each non-filler cell, so
 * that a filler can match the height of the last real cell before it in its row.
 */
public class SimpleSectionedGridAdapter extends BaseAdapter {
    public static class Section {
        private final int firstPosition;
        private final CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public int getFirstPosition() { return firstPosition; }
        public CharSequence getTitle() { return title; }
    }

    private static final int ITEM = 0, HEADER = 1, FILLER = 2;

    /** One grid cell: its kind, the wrapped position (items) and the section (headers). */
    private static final class Cell {
        final int kind, position;
        final Section section;
        Cell(int kind, int position, Section section) { this.kind = kind; this.position = position; this.section = section; }
    }

    /** Empty, invisible cell as tall as the cell before it in its row. */
    private static final class FillerView extends View {
        View reference;
        FillerView(Context context) { super(context); setVisibility(INVISIBLE); }
        @Override protected void onMeasure(int widthSpec, int heightSpec) {
            int h = reference != null && reference != this ? reference.getMeasuredHeight() : 1;
            setMeasuredDimension(getDefaultSize(0, widthSpec), Math.max(1, h));
        }
    }

    private final Context context;
    private final BaseAdapter baseAdapter;
    private final LayoutInflater inflater;
    private final int sectionResourceId, headerLayoutResId, headerTextViewResId;
    private GridView grid;
    private Section[] sections = new Section[0];
    private final List<Cell> cells = new ArrayList<Cell>();
    private final List<View> cellViews = new ArrayList<View>();
    private int numColumns = 1;
    private boolean columnsCheckPosted;

    public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter, int sectionResourceId,
                                      int headerLayoutResId, int headerTextViewResId) {
        this.context = context;
        this.baseAdapter = baseAdapter;
        this.inflater = LayoutInflater.from(context);
        this.sectionResourceId = sectionResourceId;
        this.headerLayoutResId = headerLayoutResId;
        this.headerTextViewResId = headerTextViewResId;
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { recompute(); notifyDataSetChanged(); }
            @Override public void onInvalidated() { recompute(); notifyDataSetInvalidated(); }
        });
        recompute();
    }

    public void setGridView(GridView grid) {
        this.grid = grid;
        recompute();
    }

    public void setSections(Section... sections) {
        Section[] sorted = sections == null ? new Section[0] : sections.clone();
        Arrays.sort(sorted, new Comparator<Section>() {
            @Override public int compare(Section a, Section b) {
                return a.getFirstPosition() < b.getFirstPosition() ? -1 : (a.getFirstPosition() == b.getFirstPosition() ? 0 : 1);
            }
        });
        this.sections = sorted;
        recompute();
        notifyDataSetChanged();
    }

    private int columns() {
        int n = grid == null ? 1 : grid.getNumColumns();
        return n < 1 ? 1 : n;
    }

    private void recompute() {
        numColumns = columns();
        cells.clear();
        int count = baseAdapter.getCount(), s = 0;
        // With 3 columns, 4 items and sections at 0 and 2, the cells are: header, 2 fillers, items
        // 0 and 1, 1 filler to close the row, header, 2 fillers, then items 2 and 3. Because p
        // runs up to count, a section placed at count still gets its header.
        for (int p = 0; p <= count; p++) {
            for (; s < sections.length && sections[s].getFirstPosition() <= p; s++) {
                if (sections[s].getFirstPosition() < p) continue; // negative positions: dropped
                while (cells.size() % numColumns != 0) cells.add(new Cell(FILLER, -1, null));
                cells.add(new Cell(HEADER, -1, sections[s]));
                for (int i = 1; i < numColumns; i++) cells.add(new Cell(FILLER, -1, null));
            }
            if (p < count) cells.add(new Cell(ITEM, p, null));
        }
        cellViews.clear();
        for (int i = 0; i < cells.size(); i++) cellViews.add(null);
    }

    @Override public int getCount() { return cells.size(); }

    @Override public Object getItem(int position) {
        Cell c = cells.get(position);
        return c.kind == ITEM ? baseAdapter.getItem(c.position) : null;
    }

    @Override public long getItemId(int position) {
        Cell c = cells.get(position);
        return c.kind == ITEM ? baseAdapter.getItemId(c.position) : -1L - position;
    }

    @Override public boolean isEnabled(int position) {
        Cell c = cells.get(position);
        return c.kind == ITEM && baseAdapter.isEnabled(c.position);
    }

    @Override public boolean areAllItemsEnabled() { return false; }
    @Override public boolean hasStableIds() { return false; }
    @Override public int getViewTypeCount() { return baseAdapter.getViewTypeCount() + 2; }

    @Override public int getItemViewType(int position) {
        Cell c = cells.get(position);
        if (c.kind == ITEM) return baseAdapter.getItemViewType(c.position);
        return baseAdapter.getViewTypeCount() + (c.kind == HEADER ? 0 : 1);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        checkColumns();
        Cell c = cells.get(position);
        View view;
        if (c.kind == ITEM) {
            view = baseAdapter.getView(c.position, convertView, parent);
        } else if (c.kind == HEADER) {
            view = convertView != null && !(convertView instanceof FillerView) ? convertView
                    : inflater.inflate(sectionResourceId, parent, false);
            TextView text = (TextView) view.findViewById(headerTextViewResId);
            if (text != null) text.setText(c.section.getTitle());
            int width = grid == null ? 0 : grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            if (width > 0) {
                View layout = view.findViewById(headerLayoutResId);
                if (layout != null) widen(layout, width);
                if (layout != view) widen(view, width);
            }
        } else {
            FillerView filler = convertView instanceof FillerView ? (FillerView) convertView : new FillerView(context);
            View reference = null;
            for (int i = position - 1; i >= 0 && i >= position - position % numColumns && reference == null; i--) {
                if (cells.get(i).kind != FILLER) reference = cellViews.get(i);
            }
            filler.reference = reference;
            filler.forceLayout();
            view = filler;
        }
        if (c.kind != FILLER) {
            // Forget this view under any other cell it was shown for before.
            int old = cellViews.indexOf(view);
            if (old >= 0) cellViews.set(old, null);
            cellViews.set(position, view);
        }
        return view;
    }

    private static void widen(View view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (lp.width != width) {
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }

    /** If the grid's column count changed since the layout was computed (e.g. auto-fit), recompute once laid out. */
    private void checkColumns() {
        if (grid == null || columnsCheckPosted || columns() == numColumns) return;
        columnsCheckPosted = true;
        grid.post(new Runnable() {
            @Override public void run() {
                columnsCheckPosted = false;
                if (columns() != numColumns) { recompute(); notifyDataSetChanged(); }
            }
        });
    }
}
