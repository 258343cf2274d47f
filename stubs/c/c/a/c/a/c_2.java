// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): BaseViewHolder under its
// obfuscated name c.c.a.c.a.c_2, with the helper methods named as momo calls them.
package c.c.a.c.a;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class c_2 extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    /** The adapter that made this holder; child clicks are reported to it. */
    b_2<?, ?> adapter;

    public c_2(View view) {
        super(view);
    }

    /** getView: the child with this id (cached). */
    @SuppressWarnings("unchecked")
    public <T extends View> T b(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }

    /** setText(id, text). */
    public c_2 a(int viewId, CharSequence value) {
        TextView view = b(viewId);
        view.setText(value);
        return this;
    }

    /** setText(id, string resource). */
    public c_2 b(int viewId, int strId) {
        TextView view = b(viewId);
        view.setText(strId);
        return this;
    }

    /** setBackgroundRes(id, drawable resource). */
    public c_2 a(int viewId, int backgroundRes) {
        View view = b(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /** setTextColor(id, color). */
    public c_2 c(int viewId, int textColor) {
        TextView view = b(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /** setGone: visible, or GONE. */
    public c_2 a(int viewId, boolean visible) {
        View view = b(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** setVisible: visible, or INVISIBLE (keeps its space). */
    public c_2 b(int viewId, boolean visible) {
        View view = b(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** addOnClickListener: clicks on this child go to the adapter's item-child click listener. */
    public c_2 a(int viewId) {
        View view = b(viewId);
        if (view != null) {
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.onChildClick(c_2.this, v);
                    }
                }
            });
        }
        return this;
    }
}
