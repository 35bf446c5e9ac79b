/*
 * Shows a list of ticket options, each with a description, a price and a plus/minus counter, and
 * keeps the chosen counts itself in a SparseIntArray keyed by adapter position. Each bind reads
 * the count for its position. The plus and minus listeners installed there first notify the
 * optional ClickListener with the position and the type "plus" or "minus", then change the stored
 * count and the row text. Counts never go below zero; a count above zero is drawn in the red
 * colour and zero in grey.
 */
package ru.lanleza.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.lanleza.DataModel.PaymentData;
import ru.lanleza.R;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder>{

    private List<PaymentData> informationList = new ArrayList<PaymentData>();
    private ClickListener clickListener;
    private Context mContext;
    // выбранное количество билетов по позиции: строка может быть переиспользована для другой позиции
    private final SparseIntArray mCounts = new SparseIntArray();

    public PaymentAdapter(Context context, ArrayList<PaymentData> informationList) {
        this.informationList = informationList;
        mContext = context;
    }

    /**
     * Gets the clicked view, its position and the type string. It is called before the adapter
     * changes its stored count, and also when minus is pressed at zero.
     */
    public interface ClickListener {
        public void itemClicked(View view, int position, String type);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView priceTV;
        public TextView countTV;
        public TextView descriptionTV;
        private Button plusButton;
        private Button minusButton;

        public ViewHolder(View itemView) {
            super(itemView);
            priceTV = (TextView) itemView.findViewById(R.id.priceTV);
            countTV = (TextView) itemView.findViewById(R.id.countTV);
            descriptionTV = (TextView) itemView.findViewById(R.id.descriptionTV);

            plusButton = (Button) itemView.findViewById(R.id.plusButton);
            minusButton = (Button) itemView.findViewById(R.id.minusButton);
        }

        /**
         * Maps the clicked view's id to the type string and reports getAdapterPosition; ids other
         * than the two buttons are ignored.
         */
        @Override
        public void onClick(View v) {

            if(clickListener != null){

                switch (v.getId()) {

                    case R.id.plusButton:
                        clickListener.itemClicked(v, getAdapterPosition(), "plus");
                        break;

                    case R.id.minusButton:
                        clickListener.itemClicked(v, getAdapterPosition(), "minus");
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public PaymentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.payment_single_item, viewGroup, false);
        return new PaymentAdapter.ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        PaymentData paymentData = informationList.get(position);
        viewHolder.descriptionTV.setText(paymentData.getmDescription());
        viewHolder.priceTV.setText(paymentData.getmPriceDescr());
        // SparseIntArray.get returns 0 for a position never touched, so a new row starts at zero
        // and grey.
        int selectedCount = mCounts.get(position);
        viewHolder.countTV.setText(String.valueOf(selectedCount));
        viewHolder.countTV.setTextColor(mContext.getResources().getColor(selectedCount > 0 ? R.color.redText : R.color.greyText));
        // A new listener is set on each bind, replacing the one from the previous binding, so the
        // captured position and holder belong to the current row.
        viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener != null) {
                    clickListener.itemClicked(v, position, "plus");
                }

                int count = mCounts.get(position);

                // The count goes up by one and is stored, and the row turns red; for example 2
                // becomes 3.
                if (++count > 0) {
                    viewHolder.countTV.setText(String.valueOf(count));
                    mCounts.put(position, count);
                    viewHolder.countTV.setTextColor(mContext.getResources().getColor(R.color.redText));
                }
            }
        });

        viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener != null) {
                    clickListener.itemClicked(v, position, "minus");
                }

                int count = mCounts.get(position);

                // At zero nothing changes apart from the listener call above. From 1, a press
                // gives 0 and brings back the grey colour.
                if (count != 0) {
                    viewHolder.countTV.setText(String.valueOf(--count));
                    mCounts.put(position, count);

                    if (count == 0) {
                        viewHolder.countTV.setTextColor(mContext.getResources().getColor(R.color.greyText));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return informationList != null ? informationList.size() : 0;
    }
}
