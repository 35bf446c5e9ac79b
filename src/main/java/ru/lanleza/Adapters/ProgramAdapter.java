/*
 * Lists the events of one category and city, showing a name, theme or about text, a time range and
 * an image. Tapping an event's star icon adds it to or removes it from the favorites database. The
 * star's look is read from Favorites on every bind and changed directly on each tap, so the icon
 * and the stored row stay in step without a rebind. The category decides which of the two text
 * views carries the theme, and convertTime shortens times to hours and minutes.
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

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ViewHolder>{

    private List<Activities> informationList = new ArrayList<Activities>();
    private String mCategory;
    private String mEventDate;
    private String mCityID;
    private Boolean fromInternet;

    /**
     * The Context argument is not kept; favorites access goes through the application instance
     * instead.
     */
    public ProgramAdapter(Context context, List<Activities> informationList, String eventDate, String cityID, String category) {
        this.informationList = informationList;
        mEventDate = eventDate;
        mCategory = category;
        mCityID = cityID;
    }

    public interface ClickListener {
        public void itemClicked(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView avatarImage;
        public TextView userName;
        public TextView titleText;
        public TextView descriptionTV;
        public TextView timeTextView;
        public ImageView favoritesIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatarImage);
            userName = (TextView) itemView.findViewById(R.id.userName);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            descriptionTV = (TextView) itemView.findViewById(R.id.descriptionTV);
            timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
            favoritesIcon = (ImageView) itemView.findViewById(R.id.favoritesIcon);
            // Only the star icon gets this holder as its click listener, so taps elsewhere in the
            // row are not handled here.
            favoritesIcon.setOnClickListener(this);
        }

        /**
         * The position comes from getAdapterPosition at click time. The saved row holds the event
         * id, its full JSON text, this adapter's city and category, and the type "1", which
         * getData and getCategories in Favorites filter on.
         */
        @Override
        public void onClick(View v) {
            // Получаем данные ивента, на котором кликнули
            Activities activities = informationList.get(getAdapterPosition());
            // Создаем экземпляр класса для сохранения данных
            Favorites favorites = new Favorites(GPApplication.getInstance());
            // Проверяем, есть ли уже этот ивент в избранном
            if (!favorites.isFavorite(activities.getmId())) {
                // Отмечаем ивент как избранный
                favoritesIcon.setImageResource(R.drawable.izbrannoe_active);
                // Сохраняем данные ивента в избранное
                favorites.addFavorites(activities.getmId(), activities.getmData(), mCityID,
                        mCategory, "1");
            } else {
                // Удаляем ивент из избранного
                favorites.deleteFavorites(activities.getmId());
                // Убираем пометку избранного
                favoritesIcon.setImageResource(R.drawable.izbrannoe_chek);
            }
        }
    }

    @Override
    public ProgramAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activities_single_item, viewGroup, false);
        return new ProgramAdapter.ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        Activities activities = informationList.get(position);

        // Хранилище избранного
        Favorites favorites = new Favorites(GPApplication.getInstance());
        // Cleared before the new image is requested, so a recycled row does not show the previous
        // event's picture while loading.
        viewHolder.avatarImage.setImageDrawable(null);
        viewHolder.userName.setText(activities.getName());
        // Если ивент уже в избранном, меняем значок
        if (favorites.isFavorite(activities.getmId())) {
            viewHolder.favoritesIcon.setImageResource(R.drawable.izbrannoe_active);
        } else {
            viewHolder.favoritesIcon.setImageResource(R.drawable.izbrannoe_chek);
        }

        CharSequence theme = Html.fromHtml(activities.getTheme());

        // mCategory is fixed for the adapter, so every row takes the same branch. Art and food
        // show the theme only in the description view, and technology, science and expo show it
        // only in the title. Any other category shows the theme as the title and the about text as
        // the description.
        if ("art".equalsIgnoreCase(mCategory) || "food".equalsIgnoreCase(mCategory)) {
            viewHolder.titleText.setText("");
            viewHolder.titleText.setVisibility(View.GONE);
            viewHolder.descriptionTV.setText(theme);
        } else if ("tehnology".equalsIgnoreCase(mCategory) || "science".equalsIgnoreCase(mCategory)
                || "expo".equalsIgnoreCase(mCategory)) {
            viewHolder.descriptionTV.setText("");
            viewHolder.descriptionTV.setVisibility(View.GONE);
            viewHolder.titleText.setText(theme);
        } else {
            viewHolder.titleText.setText(theme);
            viewHolder.descriptionTV.setText(Html.fromHtml(activities.getAbout()));
        }

        // The time view is shown only when a start time exists. A missing end time converts to an
        // empty string, giving for example "18:30 - ".
        if (!TextUtils.isEmpty(activities.getmStartTime())) {
            viewHolder.timeTextView.setVisibility(View.VISIBLE);
            viewHolder.timeTextView.setText(convertTime(activities.getmStartTime()) + " - " + convertTime(activities.getmEndTime()));
        } else {
            viewHolder.timeTextView.setVisibility(View.GONE);
        }

        GPCacheHelper.getInstance().loadImageForUrl(activities.getmImageURL(), viewHolder.avatarImage);

    }

    @Override
    public int getItemCount() {
        return informationList != null ? informationList.size() : 0;
    }

    /**
     * Keeps the part after the first space and drops the last three characters when it is longer
     * than five. For example "<day> 18:30:00" gives "18:30:00" and then "18:30", while "<day>
     * 18:30" stays "18:30". Null or empty input gives an empty string.
     */
    private String convertTime(String origTime) {
        String time = "";
        if (!TextUtils.isEmpty(origTime)) {
            time = origTime.split(" ")[1];
            if (time.length() > 5) {
                time = time.substring(0, time.length() - 3);
            }
        }
        return time;
    }

    public void setStored(Boolean stored) {
        fromInternet = stored;
    }

}
