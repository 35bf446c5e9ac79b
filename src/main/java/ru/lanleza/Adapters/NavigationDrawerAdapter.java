/*
 * Builds a navigation drawer whose row types depend only on position. Position 0 is a header with
 * the city name and place, 1–4 are menu items with a title and icon, 5 is a divider, and 6 onward
 * are info rows from mNavInfo. Position 10 shows the wowmoscow drawable instead of text. The
 * selected list holds at most one highlighted position. A tap greys the tapped row, calls the
 * listener, and rebinds the previous selection so it turns white again.
 */
package ru.lanleza.Adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.lanleza.GPApplication;
import ru.lanleza.R;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {
    private ClickListener clickListener;
    private String[] mNavTitles; // Titles of the navigation items
    private int selectedPos = 0;
    /**
     * onClick clears this list before each add, so it never holds more than one position.
     */
    private final ArrayList<Integer> selected = new ArrayList<>();
    public String mCityName; // Text for the header city name TextView
    public  String mPlace; // Text for the header event name TextView
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DESCRIPTION =2;
    private static final int TYPE_DIVIDER =3;
    private String[] mNavInfo;
    private TypedArray mIcons; // Keys to Retrieve Drawable Icon from drawable


    public NavigationDrawerAdapter(String[] titles, TypedArray icons, String cityName, String place, String[] info) {
        mNavTitles = titles;
        mIcons = icons;
        mCityName = cityName;
        mPlace = place;
        mNavInfo = info;

    }

    @Override
    public NavigationDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NavigationDrawerAdapter.ViewHolder holder = null;
        View v;
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_item, parent, false); // Inflating the layout
            holder = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false); // Inflating the layout
            holder = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_DIVIDER){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.divider, parent, false); // Inflating the layout
            holder = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_DESCRIPTION){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_layout, parent, false); // Inflating the layout
            holder = new ViewHolder(v, viewType);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(NavigationDrawerAdapter.ViewHolder holder, int position) {
        // The background is set on every bind, so a recycled holder does not keep the highlight of
        // another position.
        if (!selected.contains(position)) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(GPApplication.getInstance().getResources().getColor(R.color.lightGrey));
        }
                if (holder.Holderid == TYPE_ITEM) {
            // position - 1 skips the header: position 1 uses mNavTitles[0] and icon index 0. A
            // missing icon gives -1 from the default argument.
            holder.textView.setText(mNavTitles[position - 1]);
            holder.imageView.setImageResource(mIcons.getResourceId(position - 1,-1));
        } else if (holder.Holderid==TYPE_HEADER){
            holder.cityNameTV.setText(mCityName);
                       holder.eventName.setText(mPlace);
        } else if (holder.Holderid == TYPE_DESCRIPTION) {
            // Other info rows clear any compound drawable left from position 10, since holders are
            // reused. For example, position 7 shows mNavInfo[1].
            if (position != 10) {
                holder.infoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.infoText.setText(mNavInfo[position - 6]);
            } else {
                holder.infoText.setText(null);
                holder.infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wowmoscow,0,0,0);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        // Examples: 3 gives TYPE_ITEM, 5 gives TYPE_DIVIDER, 8 gives TYPE_DESCRIPTION. Positions
        // 1–4 are menu items whatever the length of mNavTitles.
        return position <=4 ? TYPE_ITEM : (position==5) ? TYPE_DIVIDER : TYPE_DESCRIPTION;
    }

    @Override
    public int getItemCount() {
        // Adds 2 for the header and divider. With 4 titles and n info strings, the last position
        // is 5 + n, which matches the fixed mapping in getItemViewType only when there are 4
        // titles.
        return mNavTitles.length+mNavInfo.length+2;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener{
        public void itemClicked(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView textView;
        public ImageView imageView;
        public TextView cityNameTV;
        public TextView infoText;
        public TextView eventName;
        /**
         * Records the type this holder was built for. onBindViewHolder branches on it to know
         * which child views were looked up.
         */
        int Holderid;


        public ViewHolder(View itemView,int ViewType) {

            super(itemView);

            if (ViewType == TYPE_ITEM) {
                textView = (TextView) itemView.findViewById(R.id.rowText);
                imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
                Holderid = TYPE_ITEM;
                itemView.setClickable(true);
                itemView.setOnClickListener(this);
            } else if (ViewType == TYPE_HEADER){
                cityNameTV = (TextView) itemView.findViewById(R.id.cityName);
                eventName = (TextView) itemView.findViewById(R.id.eventName);
                Holderid = TYPE_HEADER;
                itemView.setClickable(true);
                itemView.setOnClickListener(this);
            } else if (ViewType == TYPE_DIVIDER) {
                Holderid = TYPE_DIVIDER;
            } else if (ViewType == TYPE_DESCRIPTION) {
                Holderid = TYPE_DESCRIPTION;
                infoText = (TextView) itemView.findViewById(R.id.infoText);
                itemView.setClickable(true);
                itemView.setOnClickListener(this);
            }
        }
        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing at all, not even the highlight.
            if (clickListener != null) {
                // Greys the tapped view at once. This position is not notified, so the grey stays
                // until a rebind reads selected.
                v.setBackgroundColor(GPApplication.getInstance().getResources().getColor(R.color.lightGrey));
                final int position = getAdapterPosition();
                clickListener.itemClicked(v, getAdapterPosition());
            if (selected.isEmpty()) {
                selected.add(position);
            } else {
                // notifyItemChanged on the old position makes onBindViewHolder repaint it white. A
                // second tap on the same row rebinds it while it is still in selected, so it stays
                // grey.
                final int oldSelected = selected.get(0);
                selected.clear();
                selected.add(position);
                notifyItemChanged(oldSelected);

            }
            }
        }
    }
}
