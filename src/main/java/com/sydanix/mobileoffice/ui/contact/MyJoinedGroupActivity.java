/*
 * Lists the chat groups that the chat SDK's group manager returns and opens a group conversation
 * when one is tapped. The groups are read once in onCreate, and their names are copied into a
 * parallel list for the adapter. List position i therefore matches mGroups.get(i), and the click
 * handler relies on that. The list is not refreshed while the screen stays open.
 */
package com.sydanix.mobileoffice.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.ui.message.MessageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的群组：点击进入群聊
 */
public class MyJoinedGroupActivity extends BaseActivity {

    private List<EMGroup> mGroups = new ArrayList<EMGroup>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_joined_group);
        setLeftTitle("我的群组");

        ListView listView = (ListView) findViewById(R.id.lv_my_joined_group);
        // Replaces the initial empty list. The click handler reads this same list, so it must not
        // be reassigned or reordered without rebuilding the adapter.
        mGroups = EMClient.getInstance().groupManager().getAllGroups();
        List<String> names = new ArrayList<String>();
        for (EMGroup group : mGroups) {
            names.add(group.getGroupName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyJoinedGroupActivity.this, MessageActivity.class);
                // Sends chatType 2 and the group id under the key userId; MessageActivity decides
                // how to open the chat from them.
                intent.putExtra("chatType", 2);
                intent.putExtra("userId", mGroups.get(position).getGroupId());
                startActivity(intent);
            }
        });
    }
}
