package app.preference.manager;

import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.preference.manager.listener.AdapterItemView;

/**
 * Base of the app's list adapters. items is the shown list (a null entry is a loading row), full the
 * unfiltered list that the filter searches. The list given to the constructor is used as it is when
 * it is an ArrayList, so changes through the adapter reach its owner. Each change of the shown list
 * reports emptiness to the listener.
 */
public abstract class ListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public List<T> items;
    public List<T> full;
    public AdapterItemView<T> listener;

    @SuppressWarnings("unchecked")
    public ListAdapter(List<? extends T> list, AdapterItemView<T> listener) {
        this.items = list instanceof ArrayList ? (List<T>) list : new ArrayList<T>(list);
        this.full = new ArrayList<>(this.items);
        this.full.removeAll(java.util.Collections.singleton(null));
        this.listener = listener;
    }

    public List<T> getPages() { return items; }

    public void setPages(List<T> pages) { items = pages; }

    public List<T> get() { return items; }

    public List<T> getItems() { return items; }

    public List<T> allItems() { return items; }

    public AdapterItemView<T> getItemListener() { return listener; }

    public AdapterItemView<T> getItemClickListener() { return listener; }

    public T getItem(int position) { return items.get(position); }

    public boolean isValidPosition(int position) { return position >= 0 && position < items.size(); }

    @Override
    public int getItemCount() { return items.size(); }

    /** Replaces the shown and the full list with copies of list, then notifies. */
    public void updateItems(List<? extends T> list) {
        items = new ArrayList<>(list);
        updateFull(list);
        notifyDataSetChanged();
        onListChanged();
    }

    public void update(List<? extends T> list) { updateItems(list); }

    public void setItems(List<? extends T> list) { updateItems(list); }

    public void list(List<? extends T> list) { updateItems(list); }

    public void submitList(List<? extends T> list) { updateItems(list); }

    public void updateFull(List<? extends T> list) {
        full = new ArrayList<>(list);
        full.removeAll(java.util.Collections.singleton(null));
    }

    public void add(T item) {
        items.add(item);
        if (item != null) full.add(item);
        notifyItemInserted(items.size() - 1);
        onListChanged();
    }

    public void addItem(T item) { add(item); }

    public void addItems(List<? extends T> items) {
        int start = this.items.size();
        for (T item : items) {
            this.items.add(item);
            if (item != null) full.add(item);
        }
        notifyItemRangeInserted(start, items.size());
        onListChanged();
    }

    public void removeItemAt(int position) {
        T item = items.remove(position);
        if (item != null) full.remove(item);
        notifyItemRemoved(position);
        onListChanged();
    }

    public void removeAt(int index) { removeItemAt(index); }

    public void removeItem(int position) { removeItemAt(position); }

    /** Removes item where indexOfItem finds it; nothing happens when it is not shown. */
    public void removeItem(T item) {
        int index = indexOfItem(item);
        if (index >= 0) removeItemAt(index);
    }

    /** Puts item at index in place of the shown one and redraws that row. */
    @SuppressWarnings("unchecked")
    public void replaceAt(int index, Object item) {
        T old = items.set(index, (T) item);
        int fullIndex = full.indexOf(old);
        if (fullIndex >= 0) full.set(fullIndex, (T) item);
        notifyItemChanged(index);
    }

    public void updateItemAt(int index, T item) { replaceAt(index, item); }

    public void updateItem(int position, T item) { replaceAt(position, item); }

    public void clear() {
        items.clear();
        full.clear();
        notifyDataSetChanged();
        onListChanged();
    }

    public int indexOfItem(T item) { return getPosition(item); }

    public int getPosition(Object object) { return items.indexOf(object); }

    /** Tells the listener whether the shown list is empty. */
    public void onListChanged() {
        if (listener != null) listener.onEmptyChanged(items.isEmpty());
    }

    /** The filter keeps the items of the full list that this returns true for. */
    @SuppressWarnings("unchecked")
    public boolean matches(Object item, String query) { return filterItem((T) item, query); }

    public boolean filterItem(T item, String query) { return matchesFilter(item, query); }

    public boolean matchesFilter(T item, String filter) {
        return item != null && item.toString().toLowerCase().contains(filter.toLowerCase());
    }

    @Override
    public Filter getFilter() { return new ListAdapterFilter(this); }

    /** Filters the full list of an adapter with its matches; an empty query shows every item. */
    public static class ListAdapterFilter extends Filter {

        private final ListAdapter<?> adapter;

        public ListAdapterFilter(ListAdapter<?> adapter) { this.adapter = adapter; }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String query = constraint == null ? "" : constraint.toString();
            List<Object> found = new ArrayList<>();
            for (Object item : new ArrayList<Object>(adapter.full)) {
                if (query.isEmpty() || adapter.matches(item, query)) found.add(item);
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ((ListAdapter) adapter).items = (List) results.values;
            adapter.notifyDataSetChanged();
            adapter.onListChanged();
        }
    }
}
