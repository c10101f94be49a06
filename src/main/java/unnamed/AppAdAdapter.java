/*
 * RecyclerView adapter that turns a list of AppAd into ad_item cells. onCreateViewHolder inflates
 * a cell and caches its icon and name views in a Holder. onBindViewHolder fills them for a
 * position and loads the icon URL with Glide. Each bind installs a new click listener for that
 * position's ad, so a recycled cell opens the link of the ad it now shows.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import renvomex.safeapplock.R;

/** Grid cells of promoted apps: icon and name; a tap opens the app's link. */
public class AppAdAdapter extends RecyclerView.Adapter<AppAdAdapter.Holder> {
    private final Context context;
    /**
     * Any AppAd subtype is accepted, which lets CategoryActivity pass its CategoryApp list
     * directly. The list is kept by reference, so getItemCount reads its current size.
     */
    private final ArrayList<? extends AppAd> ads;

    public AppAdAdapter(Context context, ArrayList<? extends AppAd> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the cell itself, while parent still
        // supplies the layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.ad_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AppAd ad = ads.get(position);
        holder.name.setText(ad.getName());
        Glide.with(context).load(ad.getIcon()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A link no installed app can handle throws ActivityNotFoundException. It is
                // caught and shown as a toast instead of ending the activity.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No app can open " + ad.getLink(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.adIcon);
            name = view.findViewById(R.id.adName);
        }
    }
}
