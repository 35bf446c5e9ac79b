/*
 * Binds FAQ question–answer pairs into two text views per row, with no click handling. The
 * constructor's list is used directly, and a null list counts as zero rows.
 */
package ru.lanleza.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.lanleza.DataModel.FAQModel;
import ru.lanleza.R;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder>{
    /**
     * The constructor argument replaces this initial empty list.
     */
    private List<FAQModel> mFaqList = new ArrayList<>();

    public FaqAdapter(ArrayList<FAQModel> informationList){
        this.mFaqList = informationList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.faq_singleitem, parent, false);
        return new ViewHolder(itemLayoutView);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        FAQModel faqModel = mFaqList.get(i);

        // Both fields are set as plain strings, so any markup in them shows literally.
        holder.questionTV.setText(faqModel.getmQuestion());
        holder.answerTV.setText(faqModel.getmAnswer());
    }

    @Override
    public int getItemCount() {
        return (mFaqList!=null?mFaqList.size():0);
    }

    /**
     * A display-only holder: it sets no click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView questionTV;
        public TextView answerTV;

        public ViewHolder(View itemView) {
            super(itemView);
            questionTV = (TextView)itemView.findViewById(R.id.qeustionTV);
            answerTV = (TextView)itemView.findViewById(R.id.answerTV);

        }

    }
}
