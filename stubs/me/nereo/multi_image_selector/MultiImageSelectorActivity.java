/*
 * Working replacement for multi-image-selector (me.nereo.multi_image_selector), written from the
 * app's callers: lists the jpg/jpeg/png files under the device's public Pictures folder (views
 * built in code) and answers RESULT_OK with the chosen absolute paths, as an ArrayList<String>
 * under "select_result" and under "SELECTED_PHOTOS" (read by the app's PhotoPickerIntent callers).
 * Extras: "max_select_count" (int, default 9), "select_count_mode" (0 single: a tap answers at
 * once; 1 multi: the 完成 button answers), "default_list" (paths selected at start; a value that
 * is not a string list is ignored). "show_camera" is not offered. Back answers RESULT_CANCELED.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {

    private static final int MODE_SINGLE = 0;

    private final List<File> images = new ArrayList<File>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private boolean single;
    private Button doneButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("max_select_count", 9);
        single = intent.getIntExtra("select_count_mode", 1) == MODE_SINGLE;
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_list");
        if (defaults != null) {
            selected.addAll(defaults);
        }

        // Images come only from a recursive walk of the public Pictures folder, newest first by
        // last-modified time, whereas the real selector queries the device's MediaStore for all
        // images; any folder whose listing returns null is skipped without notice.
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        bar.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (!single) {
            doneButton = new Button(this);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer();
                }
            });
            bar.addView(doneButton);
            updateDoneButton();
        }
        root.addView(bar);

        if (images.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有图片");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            // Each image is one text row showing its file name, where the real selector shows a
            // grid of thumbnails.
            ListView list = new ListView(this);
            adapter = new ImageAdapter();
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onImageClick(images.get(position).getAbsolutePath());
                }
            });
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        setContentView(root);
    }

    private void collectImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }

    private void onImageClick(String path) {
        if (single) {
            selected.clear();
            selected.add(path);
            answer();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        updateDoneButton();
        adapter.notifyDataSetChanged();
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void answer() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selected);
        data.putStringArrayListExtra("SELECTED_PHOTOS", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** One row per image: its name, marked when selected. */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView != null ? (TextView) convertView : new TextView(MultiImageSelectorActivity.this);
            int padding = dp(12);
            row.setPadding(padding, padding, padding, padding);
            File image = images.get(position);
            boolean isSelected = selected.contains(image.getAbsolutePath());
            row.setText((isSelected ? "✓ " : "") + image.getName());
            row.setBackgroundColor(isSelected ? Color.rgb(0xdd, 0xee, 0xff) : Color.TRANSPARENT);
            return row;
        }
    }
}
