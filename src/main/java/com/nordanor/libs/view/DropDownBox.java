/*
 * Shows the current choice from a string list as clickable text and, on click, opens the list in a
 * popup anchored below the box at the box's width. The inner adapter holds parallel key and value
 * arrays. Choosing a row, setting an adapter, or calling setDefault or select writes the shown
 * text, key and value together, so getKey and getValue always match the text. A row click also
 * dismisses the popup and then notifies up to two listeners.
 */
package com.nordanor.libs.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordanor.app.utils.Utils;
import com.zhengtong.app.R;

public class DropDownBox extends TextView {
    /**
     * Built from getContext() during field initialisation, which runs after the superclass
     * constructor has set the context; the adapter's getView uses it to inflate rows.
     */
    private LayoutInflater inflater = LayoutInflater.from(getContext());
    private ListView listView;
    private PopupWindow popupWindow;
    private DropItemClickListener dropItemClickListener;
    private DropItemClickListener2 dropItemClickListener2;
    private DropDownListAdapter mAdapter;
    /**
     * Key and value of the current choice; both stay null until something is selected.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public DropDownBox(Context context) {
        this(context, null);
    }

    public DropDownBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dropDownBoxStyle);
    }

    public DropDownBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.dropdown);

        View popupContent = inflater.inflate(R.layout.dropdown_list, null);
        listView = (ListView) popupContent.findViewById(R.id.listView1);
        listView.addHeaderView(new View(getContext()));
        listView.addFooterView(new View(getContext()));

        // Calls super because this class's own setOnClickListener ignores its argument. The popup
        // is created further down, which works because the handler reads popupWindow only when a
        // click happens. It opens only when an adapter with at least one row is set, and it resets
        // the width on each click so the popup tracks the box's current width.
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listView.getAdapter() != null
                        && listView.getAdapter().getCount() > 0) {
                    popupWindow.setWidth(getWidth());
                    popupWindow.showAsDropDown(DropDownBox.this);
                }
            }
        });

        popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // An empty bitmap drawable is set as the popup background together with outside-touchable
        // and focusable, so touches outside the popup can close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();

        // No adapter exists yet at this point, so this call only sets the list height to wrap
        // content.
        setDropDownLines(4);
    }

    // Clicks are handled internally to open the drop-down list.
    @Override
    public void setOnClickListener(android.view.View.OnClickListener l) {
    }

    /**
     * A null adapter is ignored and the previous one stays. Otherwise the first row becomes the
     * current choice when it exists and is non-null. With an empty adapter, the text, key and
     * value keep their old values.
     */
    public void setDropDownListAdapter(DropDownListAdapter adapter) {
        if (adapter != null) {
            mAdapter = adapter;
            listView.setAdapter(adapter);
            if (adapter.getCount() > 0 && adapter.getItem(0) != null) {
                String s = adapter.getValue(0);
                setText(s);
                value = s;
                key = adapter.getKey(0);
            }

        }
    }

    /**
     * Does nothing when no adapter is set or the row's value is null. An index past the end of a
     * non-null array makes getItem throw.
     */
    public void setDefault(int index) {
        if (mAdapter != null && mAdapter.getItem(index) != null) {
            String s = mAdapter.getValue(index);
            setText(s);
            value = s;
            key = mAdapter.getKey(index);
        }
    }

    /**
     * Returns false only when setDefault throws, as for an out-of-range index; it also returns
     * true when setDefault changed nothing.
     */
    public boolean select(int index) {
        boolean ret = false;
        try {
            setDefault(index);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Looks the key up in the adapter and selects the first matching row. For keys {a, b} and key
     * b, row 1 is selected. Returns false when no adapter is set or the key is absent.
     */
    public boolean select(String key) {
        boolean ret = false;
        if (mAdapter != null) {
            int i = mAdapter.indexOfKey(key);
            if (i != -1) {
                ret = select(i);
            }
        }

        return ret;
    }

    /**
     * Caps the list at lines rows of 48dp each, for example 4 rows giving 4 × 48dp. The cap is
     * applied only when the row count exceeds lines. Otherwise the height stays as it was.
     */
    public void setDropDownLines(int lines) {
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        if (listView.getAdapter() != null) {
            if (listView.getAdapter().getCount() > lines) {
                lp.height = lines * Utils.dip2px(getContext(), 48);
                listView.setLayoutParams(lp);
            }
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            listView.setLayoutParams(lp);
        }

    }

    /**
     * Inner, non-static class: its rows use the box's inflater, text, fields and popup. getView
     * reads the key array at every data position, so the key array must be at least as long as the
     * data array.
     */
    public class DropDownListAdapter extends BaseAdapter {
        String data[];
        String key[];

        /**
         * Uses one array for both keys and values, so each key equals its displayed text.
         */
        public DropDownListAdapter(String data[]) {
            this.data = data;
            key = data;
        }

        public DropDownListAdapter(String[] keys, String[] data) {
            this.key = keys;
            this.data = data;
        }

        /**
         * After clearing, getCount is 0, getKey and getValue return null, and indexOfKey returns
         * -1.
         */
        public void clear() {
            key = null;
            data = null;
        }

        /**
         * Linear search returning the first index whose key equals the argument. Returns -1 when
         * the argument or the array is null, the array is empty, or nothing matches. Elements of
         * the key array must be non-null, since equals is called on them.
         */
        public int indexOfKey(String key) {
            int i = -1;
            if (key == null || this.key == null || this.key.length == 0) {
                return i;
            } else {
                for (i = 0; i < this.key.length; i++) {
                    if (this.key[i].equals(key)) {
                        return i;
                    }
                }
                i = -1;
                return i;
            }
        }

        public void setDropDownListAdapter(String[] keys, String[] data) {
            this.key = keys;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data != null ? data.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Unlike getValue, this has no range check: an index outside a non-null array throws.
            return data != null ? data[position] : null;
        }

        public String getKey(int position) {
            return key != null && position >= 0 && position < key.length ? key[position]
                    : null;
        }

        public String getValue(int position) {
            return data != null && position >= 0 && position < data.length ? data[position]
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, otherwise inflates a row. A fresh click listener
         * is attached on each call so that it captures this call's position. A click copies the
         * value and key at that position into the box and closes the popup. It then calls the
         * three-argument listener before the one that also receives the box.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dropdown_list_item,
                        null);
            }
            LinearLayout layout = (LinearLayout) convertView
                    .findViewById(R.id.linearLayout1);
            TextView tv = (TextView) layout.findViewById(R.id.textView1);
            tv.setText(data[position]);
            layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setText(data[position]);
                    DropDownBox.this.key = DropDownListAdapter.this.key[position];
                    value = data[position];
                    popupWindow.dismiss();

                    if (dropItemClickListener != null) {
                        dropItemClickListener.onClick(position, value, DropDownBox.this.key);
                    }

                    if (dropItemClickListener2 != null) {
                        dropItemClickListener2.onClick(DropDownBox.this,
                                position, value, DropDownBox.this.key);
                    }
                }
            });

            return convertView;
        }

    }

    public interface DropItemClickListener {
        void onClick(int positon, String value, String key);
    }

    public interface DropItemClickListener2 {
        void onClick(DropDownBox dropDownBox, int positon, String value,
                String key);
    }

    public void setDropItemClickListener(DropItemClickListener l) {
        dropItemClickListener = l;
    }

    public void setDropItemClickListener2(DropItemClickListener2 l) {
        dropItemClickListener2 = l;
    }

}
