// Stand-in for com.silencedut:diffadapter (BaseDiffViewHolder), which no registry serves: the row
// holder that the DiffAdapter creates from a registered class and binds whole or by payload keys.
package com.silencedut.diffadapter.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.silencedut.diffadapter.DiffAdapter;

import java.util.Set;

public abstract class BaseDiffViewHolder<T> extends RecyclerView.ViewHolder {
    private final DiffAdapter adapter;
    private T data;

    public BaseDiffViewHolder(View itemView, DiffAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    public abstract int getItemViewId();

    public abstract void updateItem(T data, int position);

    /** Binds only the parts named in payloadKeys; by default the whole row. */
    public void updatePartWithPayload(T data, Set<String> payloadKeys, int position) {
        updateItem(data, position);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public DiffAdapter getAdapter() {
        return adapter;
    }

    public T getData() {
        return data;
    }

    /** Called by the DiffAdapter: payloadKeys null binds the whole row. */
    public final void bind(T data, Set<String> payloadKeys, int position) {
        this.data = data;
        if (payloadKeys == null) {
            updateItem(data, position);
        } else {
            updatePartWithPayload(data, payloadKeys, position);
        }
    }
}
