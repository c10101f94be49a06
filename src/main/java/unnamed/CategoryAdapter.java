/*
 * Binds a list of category names to RecyclerView rows, one inflated category_item per entry. Each
 * bound row gets new click and long-click handlers. Both report to the single listener given at
 * construction, passing the row's current adapter position and a flag that tells a long tap from a
 * plain one. The list is kept by reference, so code that changes it must notify the adapter.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import renvomex.safeapplock.R;

/** Rows of category names; a tap or a long tap is handed to the listener with the row's position. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    public interface OnCategoryClickListener {
        void onCategoryClick(View view, int position, boolean isLong);
    }

    private final Context context;
    private final ArrayList<AppCategory> categories;
    private final OnCategoryClickListener listener;

    public CategoryAdapter(Context context, ArrayList<AppCategory> categories, OnCategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent only
        // lets the layout's params resolve.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.name.setText(categories.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time instead of capturing position, so a row
                // that moved since binding reports where it is now; it is NO_POSITION (-1) while
                // the row's removal is pending.
                listener.onCategoryClick(view, holder.getAdapterPosition(), false);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onCategoryClick(view, holder.getAdapterPosition(), true);
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.categoryName);
        }
    }
}
