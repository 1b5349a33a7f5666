// Stand-in for com.silencedut:diffadapter (DiffAdapter), which no registry serves: a RecyclerView
// adapter whose rows are BaseMutableData, whose view type is each row's layout id, whose holders
// are made from classes registered per view type, and whose rows can be updated in place from
// LiveData sources.
package com.silencedut.diffadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.silencedut.diffadapter.data.BaseMutableData;
import com.silencedut.diffadapter.holder.BaseDiffViewHolder;
import com.silencedut.diffadapter.utils.UpdateFunction;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class DiffAdapter extends RecyclerView.Adapter<BaseDiffViewHolder<? extends BaseMutableData>> {
    protected Context context;
    private final LifecycleOwner owner;
    private final android.util.SparseArray<Class<?>> holders = new android.util.SparseArray<>();
    private final List<BaseMutableData> datas = new ArrayList<>();

    public DiffAdapter(Fragment fragment) {
        this.context = fragment.getContext();
        this.owner = fragment;
    }

    public DiffAdapter(FragmentActivity activity) {
        this.context = activity;
        this.owner = activity;
    }

    /** The holder class must have a (View, DiffAdapter) constructor; itemViewType is the layout to inflate. */
    public void registerViewHolder(Class<?> holderClass, int itemViewType) {
        holders.put(itemViewType, holderClass);
    }

    @NonNull
    @Override
    public BaseDiffViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        Class<?> holderClass = holders.get(viewType);
        if (holderClass == null) {
            throw new IllegalStateException("no holder registered for view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        try {
            Constructor<?> constructor = holderClass.getConstructor(View.class, DiffAdapter.class);
            return (BaseDiffViewHolder) constructor.newInstance(view, this);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull BaseDiffViewHolder<? extends BaseMutableData> holder, int position) {
        ((BaseDiffViewHolder) holder).bind(datas.get(position), null, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull BaseDiffViewHolder<? extends BaseMutableData> holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        Set<String> keys = new HashSet<>();
        for (Object payload : payloads) {
            if (payload instanceof Set) {
                keys.addAll((Set<String>) payload);
            }
        }
        ((BaseDiffViewHolder) holder).bind(datas.get(position), keys, position);
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).getItemViewId();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public List<BaseMutableData> getDatas() {
        return datas;
    }

    /** Shows a copy of the list; rows matched by uniqueItemFeature that draw the same are kept. */
    @SuppressWarnings("unchecked")
    public void setData(List<? extends BaseMutableData> list) {
        final List<BaseMutableData> old = new ArrayList<>(datas);
        final List<BaseMutableData> now = new ArrayList<>(list);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return now.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return old.get(oldPosition).getItemViewId() == now.get(newPosition).getItemViewId()
                        && Objects.equals(old.get(oldPosition).uniqueItemFeature(), now.get(newPosition).uniqueItemFeature());
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return old.get(oldPosition).areUISame(now.get(newPosition));
            }

            @Override
            public Object getChangePayload(int oldPosition, int newPosition) {
                Set<String> keys = new HashSet<>();
                old.get(oldPosition).appendPayloadKeys(now.get(newPosition), keys);
                return keys.isEmpty() ? null : keys;
            }
        });
        datas.clear();
        datas.addAll(now);
        result.dispatchUpdatesTo(this);
    }

    public void clearData() {
        int count = datas.size();
        datas.clear();
        notifyItemRangeRemoved(0, count);
    }

    /** Each value of source is merged into the shown row whose uniqueItemFeature matches merger.key. */
    @SuppressWarnings("unchecked")
    public <I, R extends BaseMutableData> void addUpdateSource(LiveData<I> source, final UpdateFunction<I, R> merger) {
        source.observe(owner, input -> {
            if (input == null) {
                return;
            }
            Object key = merger.key(input);
            for (int i = 0; i < datas.size(); i++) {
                Set<Object> features = new HashSet<>();
                datas.get(i).appendMatchFeature(features);
                if (!features.contains(key)) {
                    continue;
                }
                Set<String> keys = new HashSet<>();
                R merged;
                try {
                    merged = merger.merge(input, (R) datas.get(i), keys);
                } catch (ClassCastException e) {
                    continue;
                }
                datas.set(i, merged);
                if (!keys.isEmpty()) {
                    notifyItemChanged(i, keys);
                }
            }
        });
    }
}
