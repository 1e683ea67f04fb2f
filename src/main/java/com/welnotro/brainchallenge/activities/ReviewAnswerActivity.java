/*
 * Shows a quiz answer review screen. onCreate asks for the storage or media permissions that suit
 * the Android version if any are missing, then init fills the toolbar, the right and wrong counts
 * from AppUtils.getSubModel and a vertical list. LoadHistoryTask reads stored HistoryModel entries
 * from SharedPreferences as JSON off the main thread, appends them to historyList after a heading
 * row, then sets the adapter and the total. ShareImageTask draws the header and every list row
 * into one PNG with a faint launcher-icon watermark and saves it. Its doInBackground stores the
 * file path in sharedImagePath, which its onPostExecute then reads to open a share chooser.
 */
package com.welnotro.brainchallenge.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnotro.brainchallenge.R;
import com.welnotro.brainchallenge.model.HistoryModel;
import com.welnotro.brainchallenge.model.SubModel;
import com.welnotro.brainchallenge.utils.CustomToolbar;
import com.google.gson.Gson;
import com.zipoapps.permissions.MultiplePermissionsRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import listener.NavigationClickListener;
import listener.ViewAnswerClickListener;

import adapter.AnswerReviewAdapter;

import util.AppUtils;
import util.PermissionDeniedCallback;
import util.PermissionErrorHandler;
import util.PermissionGrantedCallback;
import util.PermissionResultHandler;

public class ReviewAnswerActivity extends AppCompatActivity {
    /**
     * Passed as the first constructor argument of the heading row that init puts at index 0 of
     * historyList.
     */
    public static final int DEFAULT_VALUE = 0;
    public TextView totalSetText;
    /**
     * Holds the absolute path of the last PNG written by createFinalImage. It starts null, is
     * reset to null when writing fails, and onPostExecute shares nothing while it is null.
     */
    public String sharedImagePath;
    public RelativeLayout header;

    // Lets other classes invoke the default back behaviour of this activity.
    public static void navigateBack(ReviewAnswerActivity activity) {
        activity.superOnBackPressed();
    }

    /**
     * A static method has no super, so this private wrapper gives navigateBack access to
     * AppCompatActivity's own back handling.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }

    public RecyclerView recyclerView;
    public Button viewAnswerButton;

    /**
     * Untyped list shared with the adapter: index 0 is the heading row, and LoadHistoryTask
     * appends the stored entries after it.
     */
    public final ArrayList historyList = new ArrayList();
    public ArrayList<String> permissionList = new ArrayList<>();
    public MultiplePermissionsRequester permissionRequester = null;
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_review_answer);
        // The set depends on the API level. 33 and up asks for READ_MEDIA_IMAGES and
        // READ_MEDIA_VIDEO, 30 to 32 asks for READ_EXTERNAL_STORAGE only, and 29 and below asks
        // for both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE.
        ArrayList<String> permissions = new ArrayList<>();
        boolean allPermissionsGranted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        permissionList = permissions;
        String[] permissionArray = new String[permissionList.size()];
        permissionList.toArray(permissionArray);
        permissionRequester = new MultiplePermissionsRequester(this, permissionArray);
        int i = 0;
        allPermissionsGranted = true;
        int length = permissionArray.length;
        // Scans the permissions in order and stops at the first one not granted, so a single
        // missing permission triggers the request.
        while (true) {
            if (i >= length) {
                allPermissionsGranted = true;
                break;
            }

            if (ContextCompat.checkSelfPermission(this, permissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
            i++;
        }
        // The callbacks are set before request() starts the request, so they are in place when the
        // result comes back.
        if (!allPermissionsGranted) {
            MultiplePermissionsRequester requester = permissionRequester;
            requester.onGranted = new PermissionGrantedCallback();
            requester.onDenied = new PermissionDeniedCallback();
            requester.onRationale = new PermissionResultHandler(this, permissionRequester);
            requester.onPermanentlyDenied = new PermissionErrorHandler(this);
            permissionRequester.request();
        }
        // init runs whether or not the request was started, so the screen is built without waiting
        // for the user's answer.
        init();
    }


    public final void init() {
        SubModel subModel = AppUtils.getSubModel(this);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 3));
        getSupportActionBar().setTitle(getString(R.string.view_answer));
        totalSetText = findViewById(R.id.tv_total_set);
        TextView rightCount = findViewById(R.id.tv_right_count);
        rightCount.setText(String.valueOf(subModel.right_count));
        this.header = findViewById(R.id.header);
        this.viewAnswerButton = findViewById(R.id.btn_view_answer);
        TextView wrongCount = findViewById(R.id.tv_wrong_count);
        wrongCount.setText(String.valueOf(subModel.wrong_count));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The heading row is built from the column title strings; it counts as a list item, which
        // is why the total shown later subtracts one.
        this.historyList.add(new HistoryModel(DEFAULT_VALUE, getString(R.string.str_question), getString(R.string.answer), getString(R.string.your_answer)));
        // The adapter is not set here; it is attached in onPostExecute once the stored entries
        // have been appended.
        new LoadHistoryTask().execute(new Void[0]);
        this.viewAnswerButton.setOnClickListener(new ViewAnswerClickListener(this, 1));
    }

    /**
     * Loads the saved history in doInBackground and hands the filled list to the RecyclerView in
     * onPostExecute.
     */
    public final class LoadHistoryTask extends AsyncTask<Void, Void, String> {
        public final String doInBackground(Void... voids) {
            Context context = getApplicationContext();
            ArrayList list = new ArrayList();
            // HISTORY_SIZE is read again on every pass. The loop visits keys HISTORY0 to
            // HISTORY(n-1), and a missing key makes fromJson return null, so that entry is
            // skipped. For example, a size of 3 with HISTORY1 absent yields 2 models.
            for (int i = 0; i < context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("HISTORY_SIZE", 0); i++) {
                SharedPreferences preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                HistoryModel model = new Gson().fromJson(preferences.getString("HISTORY" + i, null), HistoryModel.class);
                if (model != null) {
                    list.add(model);
                }
            }
            ReviewAnswerActivity.this.historyList.addAll(list);
            return null;
        }

        public final void onPostExecute(String str) {
            super.onPostExecute(str);
            ReviewAnswerActivity.this.recyclerView.setAdapter(new AnswerReviewAdapter(ReviewAnswerActivity.this, ReviewAnswerActivity.this.historyList));
            // For example, a heading row plus 20 entries gives a size of 21 and shows 20.
            ReviewAnswerActivity.this.totalSetText.setText(String.valueOf(ReviewAnswerActivity.this.historyList.size() - 1));
        }
    }

    /**
     * Builds the share image in doInBackground, then offers the saved file through a share chooser
     * in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public final class ShareImageTask extends AsyncTask<String, Void, Bitmap> {
        public final void onPreExecute() {
        }

        /**
         * The header is captured at its current on-screen width and height. The method returns
         * null, so onPostExecute relies on sharedImagePath rather than its bitmap argument.
         */
        public final Bitmap doInBackground(String... strArr) {
            Bitmap headerBitmap = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
            header.draw(new android.graphics.Canvas(headerBitmap));
            Bitmap collage = createRecyclerBitmap(recyclerView);
            createFinalImage(headerBitmap, collage);
            return null;
        }

        /**
         * Reuses one view holder of view type 0 for every position. The first pass measures each
         * row at the list's exact width to total the heights, and the second pass binds, lays out
         * and draws each row at a running vertical offset.
         */
        private Bitmap createRecyclerBitmap(RecyclerView recyclerView) {
            int size = recyclerView.getAdapter().getItemCount();
            RecyclerView.ViewHolder holder = recyclerView.getAdapter().createViewHolder(recyclerView, 0);
            // Rows with longer text are taller, so each row is bound and measured once to sum the
            // heights.
            int totalHeight = 0;
            for (int i = 0; i < size; i++) {
                recyclerView.getAdapter().onBindViewHolder(holder, i);
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += holder.itemView.getMeasuredHeight();
            }
            // The measuring loop left the holder bound to the last position, so row 0 is bound,
            // measured and laid out again before it is drawn at the top.
            recyclerView.getAdapter().onBindViewHolder(holder, 0);
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            View view = holder.itemView;
            view.layout(0, 0, view.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
            // The height is the sum of the row heights. For example, 21 rows of 120 px give 2520
            // px.
            Bitmap bitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), totalHeight, Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            // Opaque white fills the space behind the rows.
            canvas.drawColor(Color.WHITE);
            android.graphics.Paint paint = new android.graphics.Paint();
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            // The drawing cache turns the laid-out row into a bitmap that is copied onto the
            // canvas. It is disabled and destroyed after each row so the next binding is captured
            // fresh.
            canvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, 0f, paint);
            holder.itemView.setDrawingCacheEnabled(false);
            holder.itemView.destroyDrawingCache();
            int measuredHeight = holder.itemView.getMeasuredHeight();
            // Each later row is drawn at the sum of the heights above it. For example, rows of 120
            // and 150 px place the second row at y=120 and the third at y=270.
            for (int i = 1; i < size; i++) {
                recyclerView.getAdapter().onBindViewHolder(holder, i);
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                canvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, measuredHeight, paint);
                measuredHeight += holder.itemView.getMeasuredHeight();
                holder.itemView.setDrawingCacheEnabled(false);
                holder.itemView.destroyDrawingCache();
            }
            return bitmap;
        }

        public final void onPostExecute(final Bitmap bitmap) {
            // The authority is the package name plus ".provider". getUriForFile needs a
            // FileProvider declared under that authority whose configured paths include the app's
            // external files directory.
            if (sharedImagePath == null) {
                return;
            }
            File localFile = new File(sharedImagePath);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/png");
            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", localFile));
            // The text extra carries a web address built from the package name, followed by the
            // platform line separator.
            intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + getPackageName() + System.getProperty("line.separator"));
            ReviewAnswerActivity.this.startActivity(Intent.createChooser(intent, ReviewAnswerActivity.this.getString(R.string.share_image)));
        }

        private void createFinalImage(Bitmap headerBitmap, Bitmap collage) {
            int width = headerBitmap.getWidth();
            int headerHeight = headerBitmap.getHeight();
            // Leaves a 50 px band above the header and one below the list. For example, 300 +
            // 2520 + 100 = 2920.
            int height = collage.getHeight() + headerHeight + 100;
            // Centres the list under the header. For example, a 1080 px header over a 1000 px list
            // gives a 40 px inset.
            int leftPadding = (headerBitmap.getWidth() - collage.getWidth()) / 2;
            Bitmap finalImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A 50 px band in the theme background colour, drawn once at the top and once below
            // the content.
            Bitmap footerBackground = Bitmap.createBitmap(width, 50, Bitmap.Config.ARGB_8888);
            new android.graphics.Canvas(footerBackground).drawColor(AppUtils.getAttrColor(ReviewAnswerActivity.this, R.attr.background));
            android.graphics.Canvas canvas = new android.graphics.Canvas(finalImage);
            canvas.drawColor(AppUtils.getAttrColor(ReviewAnswerActivity.this, R.attr.background));
            canvas.drawBitmap(footerBackground, 0f, 0f, null);
            canvas.drawBitmap(headerBitmap, 0f, 50f, null);
            canvas.drawBitmap(collage, leftPadding, 50 + headerBitmap.getHeight(), null);
            int contentHeight = headerBitmap.getHeight() + collage.getHeight();
            // The lower band starts at 50 + header + list. For example, 50 + 300 + 2520 = 2870, so
            // it ends at the 2920 px image height.
            canvas.drawBitmap(footerBackground, 0f, footerBackground.getHeight() + contentHeight, null);
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
            Bitmap logoBitmap;
            // Other drawable types are rasterised at their intrinsic size. A missing size becomes
            // 1 px, because createBitmap rejects zero dimensions.
            if (drawable instanceof BitmapDrawable) {
                logoBitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int logoWidth = intrinsicWidth <= 0 ? 1 : intrinsicWidth;
                int intrinsicHeight = drawable.getIntrinsicHeight();
                int logoHeight = intrinsicHeight <= 0 ? 1 : intrinsicHeight;
                Bitmap bitmap = Bitmap.createBitmap(logoWidth, logoHeight, Bitmap.Config.ARGB_8888);
                android.graphics.Canvas logoCanvas = new android.graphics.Canvas(bitmap);
                drawable.setBounds(0, 0, logoCanvas.getWidth(), logoCanvas.getHeight());
                drawable.draw(logoCanvas);
                logoBitmap = bitmap;
            }
            // The logo is scaled to 80 by 80 px and drawn at alpha 70 of 255, with its top-left
            // corner at the image centre. For example, a 1080 by 2920 image places it at (540,
            // 1460).
            Bitmap watermark = Bitmap.createScaledBitmap(logoBitmap, 80, 80, true);
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setAlpha(70);
            new android.graphics.Canvas(finalImage).drawBitmap(watermark, finalImage.getWidth() / 2, finalImage.getHeight() / 2, paint);
            // Saves into a dot-prefixed folder under the app-specific external files directory,
            // creating the folder first when it is missing.
            String directoryPath = getExternalFilesDir(null).getAbsolutePath() + "/.reviewAnswer/";
            File directory = new File(directoryPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // The current time in milliseconds names each file, so repeated shares create separate
            // files rather than overwriting one.
            File imageFile = new File(directory, System.currentTimeMillis() + ".png");
            if (imageFile.exists()) {
                imageFile.delete();
            }
            try {
                OutputStream out = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality value of 100 is ignored by compress.
                finalImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing is shared when the image could not be written.
                sharedImagePath = null;
                return;
            }
            // Two scan broadcasts are sent: the first names the external storage root, the second
            // the new file itself.
            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            scanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(scanIntent);
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(imageFile)));
            // The path is recorded only after a successful write, so onPostExecute shares only a
            // fully written image.
            sharedImagePath = imageFile.getAbsolutePath();
        }
    }
}
