package com.tornerio.paoke.utils;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片：列出手机里的图片，最多勾选 intent_max_num 张，
 * 点完成后把选中图片的路径放在 intent_selected_picture（ArrayList<String>）里返回
 */
@ContentView(R.layout.activity_select_picture)
public class SelectPictureActivity extends BaseActivity {

    @ViewInject(R.id.gridview)
    private GridView gridview;

    @ViewInject(R.id.btn_ok)
    private Button btn_ok;

    private int maxNum;
    // 手机里的所有图片，新的在前
    private ArrayList<String> images = new ArrayList<String>();
    private ArrayList<String> selected = new ArrayList<String>();
    private PictureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择图片");
        maxNum = getIntent().getIntExtra("intent_max_num", 9);
        loadImages();
        adapter = new PictureAdapter();
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxNum) {
                    showToast("最多选择" + maxNum + "张");
                    return;
                } else {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
                updateButton();
            }
        });
        updateButton();
    }

    /**
     * 从媒体库读出所有图片的路径
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            images.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void updateButton() {
        btn_ok.setText("完成(" + selected.size() + "/" + maxNum + ")");
    }

    @Event(R.id.btn_ok)
    private void ok(View view) {
        Intent data = new Intent();
        data.putExtra("intent_selected_picture", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class PictureAdapter extends BaseAdapter {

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
                convertView = getLayoutInflater().inflate(R.layout.grid_item_picture, parent, false);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
            String path = images.get(position);
            Glide.with(SelectPictureActivity.this).load(new File(path)).into(iv);
            check.setChecked(selected.contains(path));
            return convertView;
        }
    }
}
