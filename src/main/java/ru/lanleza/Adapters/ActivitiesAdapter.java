/*
 * RecyclerView adapter that shows activities as rows with a name, an HTML-rendered theme, an
 * optional description, a start–end time range, an avatar and a favorites star. Each bind reads
 * the favorite state from a fresh Favorites object, so the star follows what is stored and not
 * what the holder showed before. A tap on the star toggles that stored state. When an item is
 * added, the city ID and category given to the constructor are saved with it.
 */
package ru.lanleza.Adapters;

import android.content.Context;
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
import ru.lanleza.DataModel.Favorites;
import ru.lanleza.GPApplication;
import ru.lanleza.Helper.GPCacheHelper;
import ru.lanleza.R;

public class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.ViewHolder>{
    /**
     * The constructor replaces this empty list with the caller's list reference, so later changes
     * to that list show up only after a notify call.
     */
    private List<Activities> informationList = new ArrayList<>();
    private String mEventDate;
    private String mCategory;
    private String mCityID;
    private Boolean fromInternet;

    /**
     * mCityID and mCategory are kept so that onClick can pass them to Favorites.addFavorites when
     * a row is starred.
     */
    public ActivitiesAdapter(Context context,List<Activities> informationList,String mEventDate, String mCityID, String mCategory){
        this.informationList = informationList;
        this.mEventDate = mEventDate;
        this.mCategory = mCategory;
        this.mCityID = mCityID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activities_single_item, viewGroup, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Activities activities = informationList.get(i);
        Favorites f = new Favorites(GPApplication.getInstance());

        viewHolder.userName.setText(activities.getName());
              // Favorite state is looked up by item id on every bind, because a recycled holder
              // may still show the icon of another row.
              if (f.isFavorite(activities.getmId())) {
            viewHolder.favoritesIcon.setImageResource(R.drawable.izbrannoe_active);
              } else {
                  viewHolder.favoritesIcon.setImageResource(R.drawable.izbrannoe_chek);
              }
        viewHolder.titleText.setText(Html.fromHtml(activities.getTheme()));

        String descriptionText = activities.getAbout();
        // A null or empty description hides the view with GONE, so it takes no space. VISIBLE must
        // be set again because holders are reused.
        if (!TextUtils.isEmpty(descriptionText)) {
            viewHolder.descriptionTV.setText(Html.fromHtml(descriptionText));
            viewHolder.descriptionTV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.descriptionTV.setVisibility(View.GONE);
        }
        // Rows without a start time hide both the time and the star, so only timed activities can
        // be starred from this list.
        if (!TextUtils.isEmpty(activities.getmStartTime())) {
            viewHolder.timeTextView.setVisibility(View.VISIBLE);
            // For start and end values whose second space-separated token is "14:30:00" and
            // "15:45:00", the text becomes "14:30 - 15:45". An empty end time gives "14:30 - ".
            viewHolder.timeTextView.setText(convertTime(activities.getmStartTime()) + " - " + convertTime(activities.getmEndTime()));
            viewHolder.favoritesIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeTextView.setVisibility(View.GONE);
            viewHolder.favoritesIcon.setVisibility(View.GONE);
        }
        // Clears the recycled image before the cached load, so the avatar of the previous row does
        // not show while the new one loads.
        viewHolder.avatarImage.setImageDrawable(null);
        GPCacheHelper.getInstance().loadImageForUrl(activities.getmImageURL(),viewHolder.avatarImage);
    }

    @Override
    public int getItemCount() {
        return (informationList!=null?informationList.size():0);
    }
    /**
     * Returns the token after the first space, trimmed by three characters when longer than five:
     * "14:30:00" becomes "14:30", while "14:30" stays. Null or empty input gives "". A non-empty
     * value with no space splits into one element, so index 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String convertTime(String s){
        String time = "";
        if (!(TextUtils.isEmpty(s))) {
            time = s.split(" ")[1];
            if (time.length() > 5) {
                time = time.substring(0,time.length()-3);
            }
        }
        return time;
    }

    public void setStored(Boolean stored) {fromInternet = stored;}

    public interface ClickListener{ public void itemClicked(View view, int position); }

    /**
     * An inner class, so onClick can reach the adapter's list, mCityID and mCategory. Only the
     * star is clickable, not the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView userName;
        public ImageView avatarImage;
        public TextView titleText;
        public TextView descriptionTV;
        public TextView timeTextView;
        public ImageView favoritesIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            avatarImage = (ImageView)itemView.findViewById(R.id.avatarImage);
            userName = (TextView)itemView.findViewById(R.id.userName);
            titleText = (TextView)itemView.findViewById(R.id.titleText);
            descriptionTV = (TextView)itemView.findViewById(R.id.descriptionTV);
            timeTextView = (TextView)itemView.findViewById(R.id.timeTextView);
            favoritesIcon =(ImageView)itemView.findViewById(R.id.favoritesIcon);
            favoritesIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder is
            // being removed. It is used here without a check.
            Activities activities = informationList.get(getAdapterPosition());
            Favorites f = new Favorites(GPApplication.getInstance());

                   // The toggle changes only this holder's icon and storage, without any notify
                   // call. The next bind re-reads the state from Favorites. A new favorite is
                   // stored with its id, data, city, category and the literal "2".
                   if (!f.isFavorite(activities.getmId())) {
                favoritesIcon.setImageResource(R.drawable.izbrannoe_active);
                f.addFavorites(activities.getmId(), activities.getmData(), mCityID, mCategory, "2");
                   }
                    else {
                f.deleteFavorites(activities.getmId());
                favoritesIcon.setImageResource(R.drawable.izbrannoe_chek);
            }
            }
        }
    }
