/*
 * Stand-in for the tungdx media picker's MediaPickerActivity (vn.tungdx.mediapicker.activities),
 * written for this project. It lists the device's videos from the media store, newest first, with
 * their thumbnail, date and length, and returns the ones the user picks, in the order picked, as
 * "extra_media_selected". With multiple selection, taps toggle videos and OK returns them;
 * otherwise a tap returns that video. Its views are built in code.
 */
package vn.tungdx.mediapicker.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.imageloader.MediaImageLoader;
import vn.tungdx.mediapicker.imageloader.MediaImageLoaderImpl;
import vn.tungdx.mediapicker.utils.Utils;

public class MediaPickerActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String EXTRA_MEDIA_OPTIONS = "extra_media_options";
    private static final String EXTRA_MEDIA_SELECTED = "extra_media_selected";
    private static final int REQUEST_READ_VIDEOS = 1;

    private MediaOptions mOptions;
    private final List<MediaItem> mVideos = new ArrayList<>();
    private ArrayList<MediaItem> mSelected;
    private MediaImageLoader mImageLoader;
    private BaseAdapter mAdapter;
    private Button mDoneButton;

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_MEDIA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }

    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_MEDIA_SELECTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOptions = getIntent().getParcelableExtra(EXTRA_MEDIA_OPTIONS);
        mSelected = new ArrayList<>(mOptions.getMediaListSelected());
        mImageLoader = new MediaImageLoaderImpl(this);

        ListView listView = new ListView(this);
        mAdapter = new VideoAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        mDoneButton = new Button(this);
        mDoneButton.setText(android.R.string.ok);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelected();
            }
        });
        mDoneButton.setVisibility(mOptions.canSelectMultiVideo() ? View.VISIBLE : View.GONE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(mDoneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateDoneButton();

        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {permission}, REQUEST_READ_VIDEOS);
        } else {
            loadVideos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        }
    }

    private void loadVideos() {
        // Only videos are queried, so with video selection turned off the list stays empty and
        // nothing can be picked; the library's picker can also list photos when its options allow
        // them.
        if (!mOptions.canSelectVideo()) {
            return;
        }
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                MediaItem video = new MediaItem(
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                video.date = new Date(cursor.getLong(1) * 1000);
                if (!cursor.isNull(2)) {
                    video.duration = Utils.makeDurationString(cursor.getLong(2));
                }
                mVideos.add(video);
            }
        } finally {
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaItem video = mVideos.get(position);
        if (!mOptions.canSelectMultiVideo()) {
            mSelected.clear();
            mSelected.add(video);
            returnSelected();
            return;
        }
        int index = indexOfSelected(video.getUriOrigin());
        if (index == -1) {
            mSelected.add(video);
        } else {
            mSelected.remove(index);
        }
        mAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private int indexOfSelected(Uri uri) {
        for (int i = 0; i < mSelected.size(); i++) {
            if (mSelected.get(i).getUriOrigin().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    private void updateDoneButton() {
        mDoneButton.setEnabled(!mSelected.isEmpty());
    }

    private void returnSelected() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_MEDIA_SELECTED, mSelected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mVideos.size();
        }

        @Override
        public Object getItem(int position) {
            return mVideos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int thumbnailSize = Math.round(72 * getResources().getDisplayMetrics().density);
                row = new LinearLayout(MediaPickerActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView thumbnail = new ImageView(MediaPickerActivity.this);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(thumbnail, new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                TextView text = new TextView(MediaPickerActivity.this);
                text.setPadding(thumbnailSize / 6, 0, 0, 0);
                row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                CheckBox check = new CheckBox(MediaPickerActivity.this);
                check.setClickable(false);
                check.setFocusable(false);
                check.setVisibility(mOptions.canSelectMultiVideo() ? View.VISIBLE : View.GONE);
                row.addView(check);
            }
            MediaItem video = mVideos.get(position);
            mImageLoader.displayImage(video.getUriOrigin(), (ImageView) row.getChildAt(0));
            String date = DateUtils.formatDateTime(MediaPickerActivity.this, video.date.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
            ((TextView) row.getChildAt(1)).setText(video.duration == null ? date : date + "\n" + video.duration);
            ((CheckBox) row.getChildAt(2)).setChecked(indexOfSelected(video.getUriOrigin()) != -1);
            return row;
        }
    }
}
