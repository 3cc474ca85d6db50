/*
 * Grid picker over every image in the media store, newest first, where a tap toggles a picture in
 * or out of the selection up to a limit. The selected list is the shared state. The adapter reads
 * it to tick each cell's check box. The click listener changes it and then refreshes both the grid
 * and the counter button. btn_ok returns it as the result. The list keeps the order in which
 * pictures were picked.
 */
package com.tornerio.paoke.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CommonAdapter;
import com.tornerio.paoke.adapter.ViewHolder;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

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
    private ArrayList<String> selected = new ArrayList<String>();
    private CommonAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择图片");
        // Without the extra, the limit is 9.
        maxNum = getIntent().getIntExtra("intent_max_num", 9);
        // The image list is queried once, on the main thread, when the activity is created;
        // pictures added later appear only after the activity is recreated.
        adapter = new CommonAdapter<String>(this, GalleyFileUtils.queryImages(this), R.layout.grid_item_picture) {
            @Override
            public void setValueForView(ViewHolder holder, String path) {
                // The tick comes from selected and not from the cell, so recycled cells show the
                // right state after notifyDataSetChanged.
                holder.setImg(R.id.iv, path);
                ((CheckBox) holder.getViewById(R.id.check)).setChecked(selected.contains(path));
            }
        };
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = adapter.getItem(position);
                // Deselecting is always allowed, even at the limit. Adding past maxNum shows a
                // toast and leaves the list and the button unchanged. With maxNum 9 and 9 picked,
                // tapping a new picture is refused, while tapping a picked one drops the count to
                // 8.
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
        // Sets the first label, "完成(0/9)" with the default limit.
        updateButton();
    }

    private void updateButton() {
        btn_ok.setText("完成(" + selected.size() + "/" + maxNum + ")");
    }

    @Event(R.id.btn_ok)
    private void ok(View view) {
        Intent data = new Intent();
        // ArrayList matches the Serializable overload, so the caller reads it with
        // getSerializableExtra; an empty list is also returned with RESULT_OK.
        data.putExtra("intent_selected_picture", selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
