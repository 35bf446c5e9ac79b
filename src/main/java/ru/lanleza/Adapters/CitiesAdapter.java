/*
 * Lists GPCity entries, one row per city: the name joined with its "when" text, and its "where"
 * text below. A tap on the whole row goes to an optional ClickListener together with the row's
 * adapter position.
 */
package ru.lanleza.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.lanleza.DataModel.GPCity;
import ru.lanleza.R;

public class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.ViewHolder>{
    private List<GPCity> informationList = new ArrayList<>();
    /**
     * May stay null. Taps made before setClickListener is called are ignored, not queued.
     */
    private ClickListener clickListener;
    private Context mContext;

    public CitiesAdapter(Context context,ArrayList<GPCity> informationList){
        this.informationList = informationList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cities_single_item, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        GPCity gpCity = informationList.get(i);

        // The values are joined with one space, so a name "A" with when "B" shows "A B". A null
        // field prints as "null" through string concatenation.
        holder.cityTV.setText(gpCity.getName() + " " + gpCity.getWhen());
        holder.placeTV.setText(gpCity.getWhere());
    }

    @Override
    public int getItemCount() {
        return (informationList!=null?informationList.size():0);
    }

    public interface ClickListener{ public void itemClicked(View view, int position); }

    /**
     * An inner class, so onClick reads clickListener at tap time. A listener set after the rows
     * were created still gets the taps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView cityTV;
        public TextView placeTV;

        public ViewHolder(View itemView) {
            super(itemView);
            cityTV = (TextView)itemView.findViewById(R.id.cityName);
            placeTV = (TextView)itemView.findViewById(R.id.placeTV);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION during layout changes and is passed on
            // unchecked.
            if (clickListener!=null) clickListener.itemClicked(v, getAdapterPosition());
        }
    }
}
