/*
 * Lists the images on the device in a grid and lets the user tick some of them. A tap toggles the
 * path in selected, refreshes the grid so each cell's checkbox follows selected, and rebuilds the
 * done button with the new count. Done returns selected. The cap maxCount is the total limit minus
 * the count passed in.
 */
package com.tornerio.paoke.widget.gallery.imageloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CommonAdapter;
import com.tornerio.paoke.adapter.ViewHolder;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.utils.GalleyFileUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 相册：列出手机里的图片，勾选后点完成，
 * 把选中图片的路径放在 select_result（ArrayList<String>）里返回。
 * 启动时 selected_count 为已经添加的张数，和这次选的合计不超过 MAX_COUNT 张
 */
@ContentView(R.layout.gallery_activity_main)
public class GalleyActivity extends BaseActivity {

    private static final int MAX_COUNT = 9;

    @ViewInject(R.id.gridView_galley)
    private GridView gridView;

    /**
     * Ticked paths in tap order; contains and remove compare them by string equality.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private CommonAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("相册");
        // Example: selected_count 3 leaves 6 picks. At 9 or more, maxCount is 0 or below and every
        // new pick is refused.
        maxCount = MAX_COUNT - getIntent().getIntExtra("selected_count", 0);
        adapter = new CommonAdapter<String>(this, GalleyFileUtils.queryImages(this), R.layout.grid_item_picture) {
            @Override
            public void setValueForView(ViewHolder holder, String path) {
                holder.setImg(R.id.iv, path);
                ((CheckBox) holder.getViewById(R.id.check)).setChecked(selected.contains(path));
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = adapter.getItem(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxCount) {
                    // The toast quotes the total limit, not the picks left. The early return skips
                    // the refresh because nothing changed.
                    showToast("最多只能添加" + MAX_COUNT + "张图片");
                    return;
                } else {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
                updateConfirm();
            }
        });
        updateConfirm();
    }

    private void updateConfirm() {
        // The label reads, for example, 完成(2/6). Done also works with nothing ticked and returns
        // an empty list.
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
}
