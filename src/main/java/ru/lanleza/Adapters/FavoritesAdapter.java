/*
 * Shows stored favorite activities in the same row layout as the activities list. Each bind fills
 * the name, the theme, an optional time range and the avatar, and sets the star from stored state.
 * For the "art" and "Expo" categories the raw theme goes into the description; otherwise the
 * HTML-rendered theme is used. A tap on the star does not toggle: it removes the row with an
 * animation and deletes the favorite from storage.
 */
package ru.lanleza.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.lanleza.DataModel.Activities;
import ru.lanleza.DataModel.Favorites;
import ru.lanleza.GPApplication;
import ru.lanleza.Helper.GPCacheHelper;
import ru.lanleza.R;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder>{
    private ImageLoader mImageLoader;
    private List<Activities> informationList = new ArrayList<>();
    private Context mContext;
    private String mEventDate;
    private String mCategory;
    private ClickListener clickListener;
    private Boolean fromInternet;

    /**
     * mCategory chooses between the raw and the HTML-rendered theme in onBindViewHolder.
     */
    public FavoritesAdapter(Context context,ArrayList<Activities> informationList,String mEventDate,String mCategory){
        this.informationList = informationList;
        mContext = context;
        this.mEventDate = mEventDate;
        this.mCategory = mCategory;
    }

    /**
     * Negative positions are ignored, such as -1 for a holder already on its way out. A position
     * at or past the list size throws IndexOutOfBoundsException.
     */
    public void removeAt(int position) {
        Favorites f;
        Activities activities;
        if (position >= 0) {
            // The item is read before removal so its id is still there for the delete. The list
            // must shrink before notifyItemRemoved so the RecyclerView sees the new count.
            activities = informationList.get(position);
            informationList.remove(position);
            notifyItemRemoved(position);
            // Storage is updated last, using the adapter's context rather than the application
            // instance used in onBindViewHolder.
            f = new Favorites(mContext);

          f.deleteFavorites(activities.getmId());
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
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
        // Items here are normally favorites already, but the state is still read so the icon
        // follows storage.
        Favorites f = new Favorites(GPApplication.getInstance());

        viewHolder.avatarImage.setImageDrawable(null);
        viewHolder.userName.setText(activities.getName());
                if (f.isFavorite(activities.getmId())) {
            viewHolder.favoritesIcon.setImageResource(R.drawable.izbrannoe_active);
                 } else {
                viewHolder.favoritesIcon.setImageResource(R.drawable.izbrannoe_chek);
        }
                Spanned p = Html.fromHtml(activities.getTheme());
             // The match is exact and case-sensitive: "art" lower case, "Expo" capitalised. In
             // both branches titleText ends up GONE. The two branches differ only in whether the
             // description shows raw markup or rendered HTML.
             if ("art".equals(mCategory) || "Expo".equals(mCategory)) {
                     viewHolder.titleText.setText("");
            viewHolder.titleText.setVisibility(View.GONE);
            viewHolder.descriptionTV.setText(activities.getTheme());
             } else {
             viewHolder.descriptionTV.setText(p);
             viewHolder.titleText.setVisibility(View.GONE);
            viewHolder.titleText.setText(p);
        }
        // Unlike the activities list, the star's visibility is not changed here, so rows with no
        // start time keep it.
        if (!TextUtils.isEmpty(activities.getmStartTime())) {
            viewHolder.timeTextView.setVisibility(View.VISIBLE);
            viewHolder.timeTextView.setText(convertTime(activities.getmStartTime()) + " - " + convertTime(activities.getmEndTime()));
        } else {
            viewHolder.timeTextView.setVisibility(View.GONE);
        }
        // Runs after the image was cleared at the start of the bind, so a recycled avatar is not
        // left in place during the load.
        GPCacheHelper.getInstance().loadImageForUrl(activities.getmImageURL(), viewHolder.avatarImage);
    }

    @Override
    public int getItemCount() {
        return (informationList!=null?informationList.size():0);
    }

    /**
     * Same rule as elsewhere: the token after the first space, minus its last three characters
     * when longer than five ("14:30:00" becomes "14:30"). A non-empty value with no space throws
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
     * Only the star is clickable. The row itself takes no taps, so clickListener is never called
     * from here.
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
            // removeAt skips negative positions, so a second tap during the removal animation does
            // nothing.
            removeAt(getPosition());
            }
        }
    }
