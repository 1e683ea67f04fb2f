package listener;

import android.view.View;

import com.welnotro.brainchallenge.activities.ReviewAnswerActivity;

/**
 * Click listener whose action number picks what it does: 1 shares the review list as an image.
 */
public class ViewAnswerClickListener implements View.OnClickListener {
    private final ReviewAnswerActivity activity;
    private final int action;

    public ViewAnswerClickListener(ReviewAnswerActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 1) {
            // Only 1 acts; each click creates a new task, bound to this activity because it is an
            // inner class.
            activity.new ShareImageTask().execute();
        }
    }
}
