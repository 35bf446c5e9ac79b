/*
 * Shows category keys as tappable rows and changes each key before display. The first letter is
 * capitalised, "Tehnology" becomes "Technology" and "Show" becomes "Main Stage". When the saved
 * city is the Moscow constant and the list is the lectures list, three categories also get a red
 * HTML "#WOW" label. The city ID is read once in the constructor, so a change of city needs a new
 * adapter.
 */
package ru.lanleza.Adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.lanleza.GPApplication;
import ru.lanleza.R;
import ru.lanleza.Util.Consts;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder>{
    private List<String> informationList = new ArrayList<>();
    private ClickListener clickListener;
    private Context mContext;
    private Boolean mLectures;
    private String mCityID;

    public EventsAdapter(Context context,ArrayList<String> informationList, Boolean lecturesIsTrue){
        this.informationList = informationList;
        mContext = context;
        this.mLectures = lecturesIsTrue;
        // Reads the "cityID" key from default shared preferences only once here, with "" when the
        // key is unset.
        this.mCityID = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance()).getString("cityID","");
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.events_singleitem, viewGroup, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        String title = informationList.get(i);
        // Capitalises only the first character, so "art" becomes "Art". An empty string makes
        // substring(0, 1) throw StringIndexOutOfBoundsException.
        title = title.substring(0, 1).toUpperCase() + title.substring(1);
        // This check runs after capitalisation, so "tehnology" from the list also matches.
        if ("Tehnology".equals(title)) {
            title = "Technology";
        }
        Log.e("CAT",title);
        // Sets "Main Stage" at once. The branches below then set the same title again, so the
        // final text still comes from them.
        if ("Show".equals(title)) {
            title = "Main Stage";
            viewHolder.eventTV.setText(title);
        }
        // This if has no braces, so it controls only the mLectures block. Any row that is not a
        // Moscow lectures row falls through to the last setText. mLectures is a Boolean, and a
        // null value throws NullPointerException when unboxed.
        if (Consts.Cities.MOSCOW.equals(mCityID))
            if (mLectures) {
                // Only "Art", "Technology" and "Science" get the red markup, and the method
                // returns so the plain setText below does not overwrite it.
                if ("Art".equals(title) || "Technology".equals(title) || "Science".equals(title)) {
                    viewHolder.eventTV.setText(Html.fromHtml("<font color=#ea0f0f>" + title + "</font><\\br><font color=#ea0f0f>#WOW</font>MOSCOW"));
                    return;
                }
                viewHolder.eventTV.setText(title);
                return;
            }
            // Reached for every row outside the Moscow lectures case, so each recycled holder gets
            // its text replaced.
            viewHolder.eventTV.setText(title);
    }

    @Override
    public int getItemCount() {
        return (informationList!=null?informationList.size():0);
    }

    public interface ClickListener{ public void itemClicked(View view, int position); }

    /**
     * The whole row is clickable and passes its adapter position to the listener, if one is set.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView eventTV;

        public ViewHolder(View itemView) {
            super(itemView);
            eventTV = (TextView)itemView.findViewById(R.id.eventTV);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener!=null) clickListener.itemClicked(v, getAdapterPosition());
        }
    }
}
