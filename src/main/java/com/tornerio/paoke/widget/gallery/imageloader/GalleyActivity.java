package com.tornerio.paoke.widget.gallery.imageloader;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册：按文件夹列出手机里的图片，勾选后点完成，
 * 把选中图片的路径放在 select_result（ArrayList<String>）里返回。
 * 启动时 selected_count 为已经添加的张数，和这次选的合计不超过 MAX_COUNT 张
 */
@ContentView(R.layout.gallery_activity_main)
public class GalleyActivity extends BaseActivity {

    private static final int MAX_COUNT = 9;
    private static final String ALL = "所有图片";

    @ViewInject(R.id.gridView_galley)
    private GridView gridView;

    @ViewInject(R.id.layout_galley_bottom_ly)
    private RelativeLayout bottomLayout;

    @ViewInject(R.id.tv_galley_choose_dir)
    private TextView tv_choose_dir;

    // 文件夹路径 -> 其中的图片，第一项 ALL 为全部图片
    private LinkedHashMap<String, List<String>> dirs = new LinkedHashMap<String, List<String>>();
    private String currentDir;
    private List<String> images = new ArrayList<String>();
    private ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("相册");
        maxCount = MAX_COUNT - getIntent().getIntExtra("selected_count", 0);
        loadImages();
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxCount) {
                    showToast("最多只能添加" + MAX_COUNT + "张图片");
                    return;
                } else {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
                updateConfirm();
            }
        });
        showDir(ALL);
        updateConfirm();
    }

    /**
     * 从媒体库读出所有图片，按所在文件夹分组
     */
    private void loadImages() {
        List<String> all = new ArrayList<String>();
        dirs.put(ALL, all);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            all.add(path);
            String dir = new File(path).getParent();
            List<String> list = dirs.get(dir);
            if (list == null) {
                list = new ArrayList<String>();
                dirs.put(dir, list);
            }
            list.add(path);
        }
        cursor.close();
    }

    private void showDir(String dir) {
        currentDir = dir;
        images = dirs.get(dir);
        tv_choose_dir.setText(dirName(dir));
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示的文件夹名：路径的最后一段
     */
    private String dirName(String dir) {
        return ALL.equals(dir) ? ALL : new File(dir).getName();
    }

    private void updateConfirm() {
        setRightButtonText("完成(" + selected.size() + "/" + maxCount + ")", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("select_result", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * 选择文件夹
     */
    @Event(R.id.tv_galley_choose_dir)
    private void chooseDir(View view) {
        View content = getLayoutInflater().inflate(R.layout.gallery_list_dir, null);
        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                getScreenSize()[1] * 3 / 5, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        ListView listView = (ListView) content.findViewById(R.id.listview_galley_dir);
        final List<String> names = new ArrayList<String>(dirs.keySet());
        listView.setAdapter(new DirAdapter(names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDir(names.get(position));
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, bottomLayout.getHeight());
    }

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
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gallery_grid_item, parent, false);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.img_galley_item);
            ImageButton select = (ImageButton) convertView.findViewById(R.id.btn_galley_item_select);
            String path = images.get(position);
            Glide.with(GalleyActivity.this).load(new File(path)).into(img);
            select.setImageResource(selected.contains(path)
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
            return convertView;
        }
    }

    private class DirAdapter extends BaseAdapter {
        private List<String> names;

        DirAdapter(List<String> names) {
            this.names = names;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gallery_list_dir_item, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_galley_dir_item);
            TextView name = (TextView) convertView.findViewById(R.id.tv_galley_dir_items_name);
            TextView count = (TextView) convertView.findViewById(R.id.tv_galley_dir_item_count);
            ImageView current = (ImageView) convertView.findViewById(R.id.iv_galley_dir_select);
            List<String> list = dirs.get(names.get(position));
            if (list.isEmpty()) {
                image.setImageDrawable(null);
            } else {
                Glide.with(GalleyActivity.this).load(new File(list.get(0))).into(image);
            }
            name.setText(dirName(names.get(position)));
            count.setText(list.size() + "张");
            current.setVisibility(names.get(position).equals(currentDir) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
