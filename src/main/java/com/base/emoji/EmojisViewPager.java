/*
 * Builds a paged emoji keyboard that edits one EditText. The constructor inflates the panel, sets
 * EmojiPagerAdapter on the pager and, when the layout's indicator is a PageIndicator, links it to
 * that pager. Each page is a GridView fed by an EmojiGridAdapter that holds a slice of EMOJIS plus
 * one trailing delete cell. A click on an emoji cell goes to input(), which turns the drawable's
 * resource name into text. A click on the delete cell goes to backspace(). Both act on the
 * EditText's Editable at its current selection.
 */
package com.base.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.viewpagerindicator.PageIndicator;

/**
 * 表情面板：分页的表情格子，点一个表情把它的 Unicode 字符插入输入框的光标处，
 * 每页最后一格是删除键。用 getViewRoot() 取得面板加到界面上。
 */
public class EmojisViewPager {

    /**
     * Seven columns by three rows gives 21 cells a page. One cell is kept for delete, so PAGE_SIZE
     * works out to 20 emojis.
     */
    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    /** 每页的表情数，另加一格删除 */
    private static final int PAGE_SIZE = COLUMNS * ROWS - 1;

    /**
     * Drawable ids in display order. Each id's resource entry name must be "emoji_" followed by a
     * hex code point, because toText derives the inserted text from that name, not from the image.
     * Paging cuts this array into runs of PAGE_SIZE.
     */
    private static final int[] EMOJIS = {
            R.drawable.emoji_1f600, R.drawable.emoji_1f601, R.drawable.emoji_1f602, R.drawable.emoji_1f603, R.drawable.emoji_1f605,
            R.drawable.emoji_1f606, R.drawable.emoji_1f607, R.drawable.emoji_1f608, R.drawable.emoji_1f609, R.drawable.emoji_1f60a,
            R.drawable.emoji_1f60b, R.drawable.emoji_1f60c, R.drawable.emoji_1f60d, R.drawable.emoji_1f60e, R.drawable.emoji_1f60f,
            R.drawable.emoji_1f611, R.drawable.emoji_1f612, R.drawable.emoji_1f613, R.drawable.emoji_1f614, R.drawable.emoji_1f615,
            R.drawable.emoji_1f616, R.drawable.emoji_1f618, R.drawable.emoji_1f61a, R.drawable.emoji_1f61c, R.drawable.emoji_1f61d,
            R.drawable.emoji_1f61e, R.drawable.emoji_1f61f, R.drawable.emoji_1f621, R.drawable.emoji_1f622, R.drawable.emoji_1f623,
            R.drawable.emoji_1f624, R.drawable.emoji_1f628, R.drawable.emoji_1f629, R.drawable.emoji_1f62a, R.drawable.emoji_1f62b,
            R.drawable.emoji_1f62c, R.drawable.emoji_1f62d, R.drawable.emoji_1f62e, R.drawable.emoji_1f62f, R.drawable.emoji_1f630,
            R.drawable.emoji_1f631, R.drawable.emoji_1f632, R.drawable.emoji_1f633, R.drawable.emoji_1f634, R.drawable.emoji_1f635,
            R.drawable.emoji_1f636, R.drawable.emoji_1f637, R.drawable.emoji_1f648, R.drawable.emoji_1f649, R.drawable.emoji_1f64a,
            R.drawable.emoji_1f64f, R.drawable.emoji_263a, R.drawable.emoji_23f0, R.drawable.emoji_23f3, R.drawable.emoji_2600,
            R.drawable.emoji_2601, R.drawable.emoji_2614, R.drawable.emoji_2615, R.drawable.emoji_261d, R.drawable.emoji_26a1,
            R.drawable.emoji_26bd, R.drawable.emoji_26c4, R.drawable.emoji_26c5, R.drawable.emoji_270a, R.drawable.emoji_270b,
            R.drawable.emoji_270c, R.drawable.emoji_270f, R.drawable.emoji_2744, R.drawable.emoji_2b50, R.drawable.emoji_1f004,
            R.drawable.emoji_1f30f, R.drawable.emoji_1f319, R.drawable.emoji_1f332, R.drawable.emoji_1f339, R.drawable.emoji_1f33b,
            R.drawable.emoji_1f349, R.drawable.emoji_1f356, R.drawable.emoji_1f35a, R.drawable.emoji_1f366, R.drawable.emoji_1f36b,
            R.drawable.emoji_1f377, R.drawable.emoji_1f37b, R.drawable.emoji_1f381, R.drawable.emoji_1f382, R.drawable.emoji_1f384,
            R.drawable.emoji_1f389, R.drawable.emoji_1f393, R.drawable.emoji_1f3a4, R.drawable.emoji_1f3b2, R.drawable.emoji_1f3b5,
            R.drawable.emoji_1f3c0, R.drawable.emoji_1f3c2, R.drawable.emoji_1f3e1, R.drawable.emoji_1f434, R.drawable.emoji_1f436,
            R.drawable.emoji_1f437, R.drawable.emoji_1f44a, R.drawable.emoji_1f44c, R.drawable.emoji_1f44d, R.drawable.emoji_1f44e,
            R.drawable.emoji_1f44f, R.drawable.emoji_1f451, R.drawable.emoji_1f46a, R.drawable.emoji_1f46b, R.drawable.emoji_1f47b,
            R.drawable.emoji_1f47c, R.drawable.emoji_1f47d, R.drawable.emoji_1f47f, R.drawable.emoji_1f484, R.drawable.emoji_1f48a,
            R.drawable.emoji_1f48b, R.drawable.emoji_1f48d, R.drawable.emoji_1f494, R.drawable.emoji_1f4a1, R.drawable.emoji_1f4a2,
            R.drawable.emoji_1f4a3, R.drawable.emoji_1f4a4, R.drawable.emoji_1f4a9, R.drawable.emoji_1f4aa, R.drawable.emoji_1f4b0,
            R.drawable.emoji_1f4da, R.drawable.emoji_1f4de, R.drawable.emoji_1f4e2, R.drawable.emoji_1f525, R.drawable.emoji_1f52b,
            R.drawable.emoji_1f556, R.drawable.emoji_1f680, R.drawable.emoji_1f6ab, R.drawable.emoji_1f6b2, R.drawable.emoji_1f6bf
    };

    /**
     * The panel keeps no text of its own; every insert and delete goes straight to this field's
     * Editable.
     */
    private final EditText mEditText;
    private final View mVRoot;

    /**
     * @param useSystemDefault 输入框是否用系统自带的表情字形；插入的总是 Unicode 字符，格子里总是表情图片
     */
    public EmojisViewPager(EditText editText, boolean useSystemDefault) {
        mEditText = editText;
        Context context = editText.getContext();
        // Inflated with no parent, so the layout root's layout_ attributes are not applied.
        // Whoever adds the view from getViewRoot supplies its layout params.
        mVRoot = LayoutInflater.from(context).inflate(R.layout.emojicons, null);
        ViewPager pager = (ViewPager) mVRoot.findViewById(R.id.emojis_pager);
        pager.setAdapter(new EmojiPagerAdapter());
        View indicator = mVRoot.findViewById(R.id.indicator);
        // The indicator is optional. If the view with that id is not a PageIndicator, the pager
        // still works, just without one.
        if (indicator instanceof PageIndicator) {
            ((PageIndicator) indicator).setViewPager(pager);
        }
    }

    public View getViewRoot() {
        return mVRoot;
    }

    /** drawable emoji_1f600 → the character U+1F600 */
    private String toText(int drawableId) {
        String name = mVRoot.getResources().getResourceEntryName(drawableId);
        // Worked example: "emoji_1f600" gives "1f600", which parses to 0x1F600. That is above
        // 0xFFFF, so toChars returns a surrogate pair and the String has length 2. "emoji_263a"
        // gives a single char. A name without a valid hex suffix throws NumberFormatException.
        int codePoint = Integer.parseInt(name.substring("emoji_".length()), 16);
        return new String(Character.toChars(codePoint));
    }

    private void input(int drawableId) {
        String text = toText(drawableId);
        Editable editable = mEditText.getText();
        // The selection getters return -1 when the field has no selection. Both ends are clamped
        // to 0, so the emoji then goes at the very start.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        // The ends come back reversed when the selection was dragged backwards, so min and max
        // order them. A non-empty selection is replaced by the emoji; an empty one becomes a plain
        // insert at the cursor.
        editable.replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
    }

    /** 删除选中的文字，或光标前的一个字符（表情算一个） */
    private void backspace() {
        Editable editable = mEditText.getText();
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        // A selected range is deleted as a whole, whichever way it was dragged.
        if (start != end) {
            editable.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            // Stepping back by one code point removes both halves of a surrogate pair. For
            // example, with the cursor at 5 after a two-char emoji, this deletes 3..5. A cursor at
            // 0 with no selection changes nothing.
            editable.delete(Character.offsetByCodePoints(editable, start, -1), start);
        }
    }

    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Ceiling division. With 45 emojis and PAGE_SIZE 20, (45+19)/20 = 3 pages, and the
            // last page holds 5 emojis.
            return (EMOJIS.length + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated against the container for its layout params but not attached here. addView
            // below attaches it, and destroyItem removes that same view.
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.emojicon_grid, container, false);
            GridView grid = (GridView) page.findViewById(R.id.gridview);
            grid.setNumColumns(COLUMNS);
            // first is where this page's slice starts in EMOJIS, and count is short only on the
            // last page. With 45 emojis, page 2 gets first 40 and count 5.
            final int first = position * PAGE_SIZE;
            final int count = Math.min(PAGE_SIZE, EMOJIS.length - first);
            grid.setAdapter(new EmojiGridAdapter(first, count));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // Cells below count are emojis. The only other cell is delete at index count,
                    // which on a short last page sits right after the last emoji rather than in
                    // the grid's final slot.
                    if (index < count) {
                        input(EMOJIS[first + index]);
                    } else {
                        backspace();
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** 一页的格子：count 个表情，最后一格删除 */
    private class EmojiGridAdapter extends BaseAdapter {
        private final int mFirst;
        private final int mCount;

        EmojiGridAdapter(int first, int count) {
            mFirst = first;
            mCount = count;
        }

        @Override
        public int getCount() {
            // One cell more than the slice, for the delete key at the end.
            return mCount + 1;
        }

        @Override
        public Object getItem(int position) {
            // Both kinds of cell return a drawable id, so getView can set any cell's image the
            // same way.
            return position < mCount ? EMOJIS[mFirst + position] : R.drawable.emoji_del;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled convertView is reused as is. Only the image is reset, since that is all
            // that differs between cells.
            if (v == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.emojicon_item, parent, false);
            }
            ImageView icon = (ImageView) v.findViewById(R.id.emojicon_icon);
            icon.setImageResource((Integer) getItem(position));
            return v;
        }
    }
}
