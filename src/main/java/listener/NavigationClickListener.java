package listener;

import android.view.View;

import com.welnotro.brainchallenge.activities.ReviewAnswerActivity;

/**
 * Click listener whose action number picks what it does: 3 goes back from the screen.
 */
public class NavigationClickListener implements View.OnClickListener {
    private final ReviewAnswerActivity activity;
    private final int action;

    public NavigationClickListener(ReviewAnswerActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Only 3 acts; with any other action number the click does nothing.
        if (action == 3) {
            ReviewAnswerActivity.navigateBack(activity);
        }
    }
}
