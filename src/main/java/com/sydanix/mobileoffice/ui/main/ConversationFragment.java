/*
 * Shows the chat conversation list on top of the EaseUI list fragment. A tap opens
 * MessageActivity, and a long press opens a half-width popup whose only action deletes that
 * conversation. When the activity is created, the fragment builds the popup, installs both item
 * listeners, logs in to the IM client if the SDK records no earlier login, and registers a
 * receiver for the conversation refresh broadcast. The receiver is unregistered in onDestroyView.
 * The message listener is added on every onResume and removed in onDestroy, and its callbacks call
 * refresh() to redraw the list.
 */
package com.sydanix.mobileoffice.ui.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.broadcast.RefreshConversationReceiver;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.message.MessageActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/**
 * 会话计列表
 */
public class ConversationFragment extends EaseConversationListFragment {
	private static final Log logger = LogFactory.getLog(ConversationFragment.class);
	private RefreshConversationReceiver mRefreshConversationReceiver;
	private PopupWindow functionWindow;
	/**
	 * Conversation id captured by the most recent long press and read by the popup's delete
	 * button; it is null until a long press has happened.
	 */
	private String userName;
	
	/**
	 * Must run before any long press, because the long-press handler calls functionWindow without
	 * a null check.
	 */
	private void initFunctionWindow() {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
    	View contentView = inflater.inflate(R.layout.pop_conversation_function, null);
    	TextView deleteView = (TextView) contentView.findViewById(R.id.tv_pop_conversation_function_delete);
    	deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first fires the dismiss listener, so the window dimming is undone
				// before the list is rebuilt.
				functionWindow.dismiss();
				//删除、释放内存
				EMClient.getInstance().chatManager().deleteConversation(userName, true);
				refresh();
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The popup is half the screen width, so a 1080-pixel-wide display gives a 540-pixel
		// popup; the last argument makes it focusable.
		functionWindow = new PopupWindow(contentView,
				dm.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets the focusable popup close on an outside touch or back press.
		functionWindow.setBackgroundDrawable(new BitmapDrawable());

		functionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});
    }
	
	/**
	 * 设置窗口背景透明度
	 * 
	 * @param bgAlpha 透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Alpha scales the whole activity window: 0.5 dims it while the popup shows, and 1.0
		// restores it.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFunctionWindow();
        
        //点击事件
        setConversationListItemClickListener(new EaseConversationListItemClickListener() {
			@Override
			public void onListItemClicked(EMConversation conversation) {
				String userName = conversation.conversationId();
				// A conversation whose id equals the logged-in user's id is refused with a toast
				// instead of opening a chat.
				if (userName.equals(EMClient.getInstance().getCurrentUser()))
                    Toast.makeText(getActivity(), R.string.cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                else {
				    // 进入聊天页面
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    if(conversation.isGroup()){
                        // Chat rooms send 3, other groups send 2, and one-to-one chats send
                        // TYPE_SINGLE; MessageActivity treats any value other than TYPE_SINGLE as
                        // a group chat.
                        if(conversation.getType() == EMConversation.EMConversationType.ChatRoom){
                            // 聊天室
                            intent.putExtra("chatType", 3);
                        }else{
                            intent.putExtra("chatType", 2);
                        }
                    } else {
                    	intent.putExtra("chatType", MessageActivity.TYPE_SINGLE);
                    }              

                    // For groups the conversation id is the group id, which MessageActivity later
                    // passes on as groupId.
                    intent.putExtra("userId", userName);

                    startActivity(intent);
                }
			}
		});
        //长点击事件
        setConversationListItemLongClickListener(new EaseConversationListItemLongClickListener() {
			@Override
			public void onListItemLongClicked(EMConversation conversation) {
				userName = conversation.conversationId();
				
				// An already visible popup is closed before showAtLocation is called again.
				if (functionWindow.isShowing()) {
					functionWindow.dismiss();
				}
				// The popup is centred over the host activity's ll_conversation_list view.
				functionWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_conversation_list), Gravity.CENTER, 0, 0);
				backgroundAlpha(0.5f);
			}
		});
        
        // Login runs only when the SDK reports no earlier login, using the employee's im and imPwd
        // as credentials.
        if (!EMClient.getInstance().isLoggedInBefore()) {
        	logger.debug("发起登录处理。。。");
			Employee employee = UserInfo.getUserInfo().getEmployee();
			logger.debug("im=" + employee.getIm());
        	EMClient.getInstance().login(employee.getIm(), employee.getImPwd(), new EMCallBack() {//回调
        		@Override
        		public void onSuccess() {
        			logger.debug("login: onSuccess");
        			// Local groups and conversations are loaded into memory before the server
        			// group list is requested.
        			EMClient.getInstance().groupManager().loadAllGroups();
        			EMClient.getInstance().chatManager().loadAllConversations();
        			
        			//从服务器获取已加入的群组列表
    				try {
						EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
					} catch (HyphenateException e) {
						e.printStackTrace();
					}
        		}

        		@Override
        		public void onProgress(int progress, String status) {
        			logger.debug("login: onProgress");
        		}

        		@Override
        		public void onError(int code, String message) {
        			// Login failures are only logged, so the list keeps showing whatever it
        			// already had.
        			logger.error("login: onError: " + code);
        		}
    		});
			
		}
        
        // Registration here is paired with unregistration in onDestroyView, giving one
        // registration per view.
        bindReceiver();
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
    	unBindReceiver();
    }
    
    private void bindReceiver() {
    	mRefreshConversationReceiver = new RefreshConversationReceiver(this);
		IntentFilter filter= new IntentFilter();
		filter.addAction("BROADCAST.DATA.CONVERSATION.REFRESH");
		getActivity().registerReceiver(mRefreshConversationReceiver, filter);
    }
    
    private void unBindReceiver() {
    	getActivity().unregisterReceiver(mRefreshConversationReceiver);
    }
    
    /**
     * Each callback that changes what the list shows ends with a single refresh() for the whole
     * batch.
     */
    EMMessageListener messageListener = new EMMessageListener() {
		
		@Override
		public void onMessageReceived(List<EMMessage> emMessages) {
			for (EMMessage emMessage : emMessages) {
				logger.debug("接收到消息：" + emMessage);
				// Each received message is handed to the EaseUI notifier before the list is
				// refreshed.
				EaseUI.getInstance().getNotifier().onNewMsg(emMessage);
			}
			refresh();
		}
		
		@Override
		public void onCmdMessageReceived(List<EMMessage> emMessages) {
			for (EMMessage emMessage : emMessages) {
				EMCmdMessageBody cmdBody = (EMCmdMessageBody) emMessage.getBody();
				cmdBody.action();
			}
			refresh();
		}
		
		@Override
		public void onMessageRead(List<EMMessage> list) {
		}
		
		@Override
		public void onMessageDelivered(List<EMMessage> list) {
		}
		
		@Override
		public void onMessageChanged(EMMessage emMessage, Object o) {
		}
		
		@Override
		public void onMessageRecalled(List<EMMessage> list) {
			// A recalled message can change a conversation's last message, so the list is redrawn.
			refresh();
		}
	};
	
	@Override
	public void onResume() {
        super.onResume();
        
        //监听Message
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }
	
	@Override
	public void onDestroy() {
	    EMClient.getInstance().chatManager().removeMessageListener(messageListener);
	    super.onDestroy();
	}
}
