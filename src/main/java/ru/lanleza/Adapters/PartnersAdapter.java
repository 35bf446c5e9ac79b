/*
 * Binds a list of Activities records to partner rows in a RecyclerView. Each row shows a name, a
 * short text and an image, and tapping the row opens the record's about text as a web address in a
 * browser. The list and the Context given to the constructor are held as passed and read on every
 * bind. The Context is also what starts the browser activity.
 */
package ru.lanleza.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.lanleza.DataModel.Activities;
import ru.lanleza.Helper.GPCacheHelper;
import ru.lanleza.R;

public class PartnersAdapter extends RecyclerView.Adapter<PartnersAdapter.ViewHolder> {


    private List<Activities> mPartnersList = new ArrayList<Activities>();
    private Context mContext;

    /**
     * The list is kept by reference, so later changes to it show up on the next bind; a null list
     * gives a count of zero.
     */
    public PartnersAdapter(Context ctx, List<Activities> partnersList) {
        mPartnersList = partnersList;
        mContext = ctx;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarImage;
        public TextView titlePartner;
        public TextView sitePartner;

        public ViewHolder(View itemView) {
            super(itemView);
            titlePartner = (TextView) itemView.findViewById(R.id.titlePartner);
            sitePartner = (TextView) itemView.findViewById(R.id.sitePartner);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatarImage);
        }
    }

    @Override
    public PartnersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.partners_singleitem, parent, false);
        return new PartnersAdapter.ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Activities activities = mPartnersList.get(position);
        holder.titlePartner.setText(activities.getName());
        // The about text, with HTML removed, is captured here for the click listener below, so
        // each row opens the address of the record it was last bound to.
        final String site = Html.fromHtml(activities.getAbout()).toString();
        String description = activities.getTheme();
        // The second line prefers the theme, and getTheme never returns null. Only when the theme
        // is empty does the row fall back to the about text.
        if (TextUtils.isEmpty(description)) {
            holder.sitePartner.setText(Html.fromHtml(activities.getAbout()).toString());
        } else {
            holder.sitePartner.setText(Html.fromHtml(activities.getTheme()).toString());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String web = site.replace("http://", "");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(web.startsWith("https://") ? web : "http://" + web));

                mContext.startActivity(browserIntent);
            }
        });
        // сбрасываем картинку переиспользуемой ячейки перед загрузкой новой
        holder.avatarImage.setImageDrawable(null);
        GPCacheHelper.getInstance().loadImageForUrl(activities.getmImageURL(), holder.avatarImage);
    }

    @Override
    public int getItemCount() {
        return mPartnersList != null ? mPartnersList.size() : 0;
    }
}
