/*
 * Shows the chat tab. It sets the title bar text, then uses the child fragment manager to place a
 * ConversationListStaticFragment in the fl_content container. onViewCreated drives both steps, and
 * enterFragment adds the child only when the container is still empty.
 */
package com.tornerio.paoke.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.im.ConversationListStaticFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_chat)
public class ChatFragment extends BaseFragment {

    @ViewInject(R.id.tv_base_titleText)
    TextView tvTitle;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(tvTitle, "聊天");

        enterFragment();
    }

    private void enterFragment() {
        // 视图重建时子 fragment 已由 FragmentManager 恢复，不再重复添加
        if (getChildFragmentManager().findFragmentById(R.id.fl_content) != null) {
            return;
        }
        ConversationListStaticFragment fragment = new ConversationListStaticFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fl_content, fragment);
        // commit() schedules the add rather than running it at once, so the child fragment appears
        // after this method has returned.
        transaction.commit();
    }
}
