package util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.welnotro.brainchallenge.R;
import com.welnotro.brainchallenge.model.SubModel;

/**
 * Theme, stored counters and theme colours shared by the screens.
 */
public class AppUtils {
    // Sets the app's theme; call before setContentView.
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    // Reads the SubModel stored as JSON under "SUB_MODEL" in "MyPref", or a new one when none is stored.
    public static SubModel getSubModel(Context context) {
        // These are the file and key the counts are written to; a mismatch here reads a new model
        // with zeros.
        String json = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("SUB_MODEL", null);
        return json == null ? new SubModel() : new Gson().fromJson(json, SubModel.class);
    }

    // Resolves a theme attribute to its colour.
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // Passing true follows references to the final colour; an attribute the theme lacks leaves
        // data at 0.
        return value.data;
    }
}
