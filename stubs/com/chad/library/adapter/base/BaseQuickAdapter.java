// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): only what momo calls.
// The app writes this adapter both as BaseQuickAdapter and under its obfuscated name
// c.c.a.c.a.b_2; b_2 is the working adapter and extends this type, so an adapter written
// against b_2 can be returned as a BaseQuickAdapter.
package com.chad.library.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<K> {

    /** Replaces the whole list (null means empty) and redraws. */
    public abstract void setNewData(List<T> data);

    /** Appends the items at the end of the list. */
    public abstract void addData(Collection<? extends T> newData);

    /** The adapter's own backing list. */
    public abstract List<T> getData();

    /** Sets this adapter on the RecyclerView and keeps it. */
    public abstract void bindToRecyclerView(RecyclerView recyclerView);

    /** A view shown in place of the rows while the list is empty. */
    public abstract void setEmptyView(View emptyView);

    /** Called for clicks on the child views registered with the holder's a(int). */
    public abstract void setOnItemChildClickListener(c.c.a.c.a.b_2.h_2 listener);
}
