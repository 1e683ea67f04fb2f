/*
 * Binds each HistoryModel in the list it is given to an item_answer_review row, putting the
 * question, the correct answer and the player's answer into three TextViews. The adapter keeps the
 * caller's list itself, so the row count and contents always follow that list. Each Holder looks
 * its three views up once when the row is inflated, and onBindViewHolder then only sets their
 * text.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotro.brainchallenge.R;
import com.welnotro.brainchallenge.model.HistoryModel;

import java.util.ArrayList;

/**
 * Lists the history rows, the header row first, each as question, answer and your answer.
 */
public class AnswerReviewAdapter extends RecyclerView.Adapter<AnswerReviewAdapter.Holder> {
    private final Context context;
    private final ArrayList<HistoryModel> list;

    public AnswerReviewAdapter(Context context, ArrayList<HistoryModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the layout params in item_answer_review take effect.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_answer_review, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // RecyclerView asks only for positions from 0 to getItemCount() - 1, so get() stays in
        // range.
        HistoryModel model = list.get(position);
        holder.question.setText(model.question);
        holder.answer.setText(model.answer);
        holder.yourAnswer.setText(model.your_answer);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView question;
        final TextView answer;
        final TextView yourAnswer;

        /**
         * The ids are resolved once per inflated row and reused on every rebind.
         */
        Holder(View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.tv_question);
            answer = itemView.findViewById(R.id.tv_answer);
            yourAnswer = itemView.findViewById(R.id.tv_your_answer);
        }
    }
}
