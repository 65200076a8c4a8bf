package com.sydanix.mobilehrp.ui.repair.approve;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyPagerAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.repair.RepairActivity;
import com.sydanix.mobilehrp.ui.repair.RepairDetailActivity;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both lists register this fragment as their XListView listener, so onRefresh and onLoadMore
 * choose the list to load from the field type rather than from the view that fired the callback.
 */
public class RepairApproveFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Root view inflated in onCreateView; init looks up the radio buttons, pager and cursor inside
     * it, so it must exist before init runs.
     */
    private View approveView;
    // 待办数据列表
    private ArrayList<Map<String, String>> todoList;
    private XListView lvTodo;
    /**
     * Replaced by a new adapter on each to-do refresh reply; the bottom popup's dismiss listener
     * calls showCheckBox and notifyDataSetChanged on whichever instance is current.
     */
    private TodoAdapter todoAdapter;
    /**
     * Empty view of the to-do list; the reply listeners switch it between the empty and failed
     * states, and a tap on it in either state calls onRefresh.
     */
    private LoadingView mLoadingViewTodo;
    // 已办数据列表
    private ArrayList<Map<String, String>> doneList;
    private XListView lvDone;
    /**
     * Created on each handled-list refresh reply; the void reply calls notifyDataSetChanged on it
     * after removing a row.
     */
    private DoneAdapter doneAdapter;
    /**
     * Empty view of the handled list, switched by the handled-list and void replies; a tap in the
     * empty or failed state calls onRefresh.
     */
    private LoadingView mLoadingViewDone;
    // 视图列表
    private List<View> viewList;
    // 父Activity
    private RepairActivity repairActivity;
    private LinearLayout llTodoContent;
    private LinearLayout llDoneContent;
    // 底边的popupwindow
    private PopupWindow myBottom;
    // 全选是否选择checkbox
    private CheckBox cbTodoAll;
    // 右上角的popupwindow
    private PopupWindow myMenu;
    /**
     * List inside the role popup; its adapter is set only when the role reply succeeds, and a tap
     * on a row switches the role.
     */
    private ListView lvMenu;
    private MenuAdapter menuAdapter;
    /**
     * One map per role with the keys code and name, filled by the role reply in the order the
     * codes come back; entry 0 becomes the default role.
     */
    private ArrayList<Map<String, String>> menuList;
    // 角色id,使用部门
    private String roldId, shiydept = "";
    /**
     * role is the name of the chosen role shown as the subtitle; roldId above is sent as
     * verifyRoleId only in to-do requests, not in handled ones.
     */
    private String role;
    // 价格起始,价格结束,编码起始,编码结束,资产名称
    private String priceBegin = "", priceEnd = "", codeBegin = "", codeEnd = "", zicmc = "";
    // 每页加载条数
    private int size = 20;
    // 页数
    private int page;
    // 待办/已办各自的页数
    private int todoPage, donePage;
    // 列表加载的状态：刷新刷新：refresh,加载更多：loadmore
    private String mode;
    // 底部游标
    private ImageView imgvCursor;
    // 待办/已办切换按钮
    private RadioButton rbTodo;
    /**
     * Both radio buttons are checked from onPageSelected, so the checked button follows a swipe as
     * well as a tap.
     */
    private RadioButton rbDone;
    // tab
    private ViewPager viewPager;
    // 当前页面
    private int index = 0;
    // 游标宽度（屏幕宽度的一半）
    private int cursorWidth = 0;
    /**
     * Distance in pixels the cursor slides between the two tabs, set by initCursorPos to half the
     * screen width; on a 1080 px wide screen it is 540.
     */
    private int one;
    /**
     * Filled in init and read by initMenu for the popup width, so init must run before initMenu.
     */
    private DisplayMetrics displayMetrics;
    // 菜单的宽度
    private int menuWidth;
    // 列表加载等待框
    private ProgressDialog progressDialog;
    // 当前列表类型：1待办，2已办
    private int type;
    // 每个页面是否尚未初始化
    private Boolean isTodoFirst = true;
    private Boolean isDoneFirst = true;

    /**
     * The call order matters: init fills displayMetrics and the views that initMenu and
     * initViewPager read, and initData goes last because its reply uses lvMenu and the to-do list
     * that the earlier steps create.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 给fragment指定布局
        approveView = inflater.inflate(R.layout.repair_approve, (ViewGroup) getActivity().findViewById(R.id.vp_repair), false);
        init();
        initMenu();
        initViewPager();
        initMyBottom();
        initData();
        return approveView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 防止todo先执行，控件还没完全显示，导致调用控件的方法报空指针
        if (!isTodoFirst) {
            // When shown, the header switch icon is offered only on the to-do page (type 1) and
            // the subtitle shows the current role; when hidden, both are removed so another
            // fragment does not keep them.
            if (isVisibleToUser) {
                if (type == 1) {
                    showHeaderRight();
                } else {
                    closeHeaderRight();
                }
                // 显示标题
                repairActivity.setSubtitle(role);
            } else {
                // 头部以及标题的处理
                closeHeaderRight();
                repairActivity.closeSubtitle();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void init() {
        // 获取屏幕尺寸
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 得到父Activity
        repairActivity = (RepairActivity) getActivity();
        // 待办
        rbTodo = (RadioButton) approveView.findViewById(R.id.rb_repair_approve_todo);
        // 已办
        rbDone = (RadioButton) approveView.findViewById(R.id.rb_repair_approve_done);
        // 页面切换
        viewPager = (ViewPager) approveView.findViewById(R.id.vp_repair_approve);
        // 底部游标
        imgvCursor = (ImageView) approveView.findViewById(R.id.imgview_repair_approve_cursor);
        // 点击切换页面
        rbTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        rbDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
        // 默认为待办
        showHeaderRight();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        viewList = new ArrayList<>();
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // 待办视图
        final View mTodo = layoutInflater.inflate(R.layout.repair_approve_todo, null);
        // 已办视图
        final View mDone = layoutInflater.inflate(R.layout.repair_approve_done, null);
        // 页面数据源
        viewList.add(mTodo);
        viewList.add(mDone);
        // Must come before any page change because onPageSelected animates by one, which is
        // computed here.
        initCursorPos();
        // 初始化第一个页面
        todo(mTodo);
        // 设置ViewPager适配器
        viewPager.setAdapter(new MyPagerAdapter(viewList));
        viewPager.setCurrentItem(0);
        // 页面切换时更新按钮、游标和头部
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                Animation a = null;
                switch (arg0) {
                    case 0: // 左侧页面
                        // 初始化
                        if (isTodoFirst) {
                            todo(mTodo);
                        }
                        rbTodo.setChecked(true);
                        if (index == 1) {
                            // The animation is built only when index still holds the other page,
                            // that is, the cursor actually moves.
                            a = new TranslateAnimation(one, 0, 0, 0);
                        }
                        // 类型为1，待办
                        type = 1;
                        showHeaderRight();
                        break;
                    case 1: // 右侧页面
                        // 初始化
                        if (isDoneFirst) {
                            done(mDone);
                        }
                        rbDone.setChecked(true);
                        if (index == 0) {
                            a = new TranslateAnimation(0, one, 0, 0);
                        }
                        // 类型为2，已办
                        type = 2;
                        closeHeaderRight();
                        break;
                    default:
                        break;
                }
                // Updated after the switch so that the index checks above compare against the page
                // being left.
                index = arg0;
                a.setFillAfter(true);            // True：图片停在动画结束位置
                a.setDuration(300);
                imgvCursor.startAnimation(a);
            }
        });
    }

    /**
     * 初始化菜单
     */
    private void initMenu() {
        // The popup lists the roles from menuList; picking one closes the popup, stores the role
        // and reloads the current list.
        View menu = getActivity().getLayoutInflater().inflate(R.layout.repair_approve_fragment_menu, null);
        lvMenu = (ListView) menu.findViewById(R.id.lv_repair_approve_fragment_menu);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                myMenu.dismiss();
                // Picking a role changes the role id and the shown role name, and reloads the list
                // currently shown, going through onRefresh, which follows type.
                roldId = String.valueOf(menuList.get(i).get("code"));
                role = String.valueOf(menuList.get(i).get("name"));
                repairActivity.setSubtitle(role);
                // The new dialog replaces the field, so the stopDialog in the list reply that
                // onRefresh triggers closes this dialog.
                progressDialog = new ProgressDialog(getActivity(), R.string.loading_data);
                progressDialog.setRoundDialog();
                progressDialog.startDialog();
                onRefresh();
            }
        });
        // 屏幕宽度的5/12
        menuWidth = displayMetrics.widthPixels * 5 / 12;
        // Width is 5/12 of the screen, worked out before dividing: 1080 * 5 = 5400, 5400 / 12 =
        // 450 px. The last argument makes the popup focusable, and the background drawable lets a
        // touch outside close it, which runs the dismiss listener below.
        myMenu = new PopupWindow(menu, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        myMenu.setBackgroundDrawable(new BitmapDrawable());
        // 关闭时恢复背景亮度
        myMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.8 dimming applied when the header icon opens the popup.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 初始化底部的PopupWindow
     */
    private void initMyBottom() {
        // Bottom bar with commit and cancel texts, shown across the full window width at the
        // bottom.
        View bottom = getActivity().getLayoutInflater().inflate(R.layout.repair_bottom, null);
        TextView tvCommit = (TextView) bottom.findViewById(R.id.tv_repair_bottom_commit);
        TextView tvCacel = (TextView) bottom.findViewById(R.id.tv_repair_bottom_cancel);

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < todoList.size(); i++) {
                }
            }
        });

        // Closing the popup here runs the dismiss listener set below, which resets the selection
        // state of the to-do list.
        tvCacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myBottom.isShowing()) {
                    myBottom.dismiss();
                }
            }
        });

        // Full width and content height; setFocusable(false) then keeps the popup from taking
        // focus, so the window behind keeps receiving input while the bar is shown.
        myBottom = new PopupWindow(bottom, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 不获取焦点
        myBottom.setFocusable(false);
        myBottom.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                cbTodoAll.setVisibility(View.GONE);
                todoAdapter.showCheckBox(false);
                // 恢复标题可点击
                repairActivity.setTitleClickable(true);
                cbTodoAll.setChecked(false);
                for (int i = 0; i < todoList.size(); i++) {
                    todoList.get(i).put("isChecked", "false");
                }
                todoAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * 获取右上角的切换角色数据
     */
    private void initData() {
        menuList = new ArrayList<>();
        // 显示等待框
        progressDialog = new ProgressDialog(getActivity(), R.string.loading_data);
        progressDialog.setRoundDialog();
        progressDialog.startDialog();
        // 发送请求
        Map<String, Object> map = new HashMap<>();
        // The same five login fields go with every request in this class; authDate is today's date
        // from getDate.
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPROVE_MENU_LIST, map, new menuListResponseListener()));
    }

    /**
     * 获取当前时间
     *
     * @return yyyy-MM-dd
     */
    private String getDate() {
        // A formatter is built per call and uses the device's default time zone, so the date is
        // the local calendar day in yyyy-MM-dd form.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    /**
     * 分割菜单字符串
     *
     * @param str 逗号分隔的角色id字符串
     */
    private void dealMenuStr(String str) {
        String code = str.substring(0, str.indexOf(","));
        String rest = str.substring(str.indexOf(",") + 1, str.length());
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("name", menuCodeToName(code));
        menuList.add(map);
        if (!rest.contains(",")) {
            Map<String, String> m = new HashMap<>();
            m.put("code", rest);
            m.put("name", menuCodeToName(rest));
            menuList.add(m);
        } else {
            dealMenuStr(rest);
        }
    }

    /**
     * 将角色ID转换为角色名称
     *
     * @param str code
     * @return 返回code对应的名称
     */
    private String menuCodeToName(String str) {
        String result = "";
        switch (str) {
            case "11":
                result = "分管科长";
                break;
            case "12":
                result = "财务科长";
                break;
            case "13":
                result = "分管院长";
                break;
            case "14":
                result = "院长";
                break;
            case "15":
                result = "院务会";
                break;
            case "16":
                result = "护士长";
                break;
            case "95":
                result = "设备采购人";
                break;
            case "96":
                result = "片区负责人";
                break;
            case "97":
                result = "科主任";
                break;
            case "99":
                result = "科室";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 显示右上角文字
     */
    private void showHeaderRightText() {
        repairActivity.setOnHeaderRightTextClickListener(R.string.activity_repair_approve, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (myBottom.isShowing()) {
                    myBottom.dismiss();
                }
                // 在窗口底部显示
                myBottom.showAtLocation((View) getActivity().findViewById(R.id.ll_repair), Gravity.BOTTOM, 0, 0);
                cbTodoAll.setVisibility(View.VISIBLE);
                todoAdapter.showCheckBox(true);
                // 标题不可点击
                repairActivity.setTitleClickable(false);
            }
        });
    }

    private void closeHeaderRightText() {
        repairActivity.closeHeaderRightTextClickListener();
    }

    /**
     * 显示右上角图标
     */
    private void showHeaderRight() {
        repairActivity.setOnHeaderRightClickListener(R.mipmap.ic_top_switch, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing an open popup first runs its dismiss listener, which resets the alpha,
                // before the popup is shown again and the window dimmed once more.
                if (myMenu.isShowing()) {
                    myMenu.dismiss();
                }
                // 在右上角图标下方弹出菜单
                myMenu.showAsDropDown(getActivity().findViewById(R.id.header_right_ib), -menuWidth + getActivity().findViewById(R.id.header_right_ib).getWidth(), 0);
                backgroundAlpha(0.8f);
            }
        });
    }

    /**
     * 关闭右上角图标
     */
    private void closeHeaderRight() {
        // Removes the header icon's click handler through the parent activity, used when the
        // handled page or another fragment is shown.
        repairActivity.closeHeaderRightClickListener();
    }

    /**
     * 设置窗口背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window, from 0.0 transparent to 1.0 opaque; this
        // class uses 0.8 while the role popup is open and 1 after it closes.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 游标初始化
     */
    private void initCursorPos() {
        /**获取分辨率宽度**/
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        // Integer division: a 1080 px width gives 540, a 1081 px width also gives 540.
        cursorWidth = display.widthPixels / 2;
        Matrix matrix = new Matrix();
        // An identity matrix leaves the cursor image at its laid-out position before any animation
        // moves it.
        imgvCursor.setImageMatrix(matrix);
        one = cursorWidth;
    }

    /**
     * 初始化待办列表
     *
     * @param mTodo 视图对象
     */
    private void todo(View mTodo) {
        // Cleared first so that the pager and setUserVisibleHint see the page as set up even if a
        // later step here throws.
        isTodoFirst = false;
        // 加载状态视图
        mLoadingViewTodo = (LoadingView) mTodo.findViewById(android.R.id.empty);
        mLoadingViewTodo.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        // 空数据时点击重新加载
        mLoadingViewTodo.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        // 列表
        lvTodo = (XListView) mTodo.findViewById(R.id.lv_repair_approve_todo);
        // 启用下拉刷新和上拉加载
        lvTodo.setPullRefreshEnable(true);
        lvTodo.setPullLoadEnable(true);
        // 无数据时显示加载状态视图
        lvTodo.setEmptyView(mLoadingViewTodo);
        // 设置刷新监听
        lvTodo.setXListViewListener(this);
        // A long press opens the detail screen, a normal tap opens the approval screen; both
        // consume the click.
        lvTodo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 详情
                Intent intent = new Intent();
                intent.setClass(getActivity(), RepairDetailActivity.class);
                intent.putExtra("repairGuid", String.valueOf(todoList.get(i - 1).get("repairGuid")));
                startActivity(intent);
                return true;
            }
        });
        lvTodo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RepairApproveActivity.class);
                // 获取点击列表中的外修单ID,传至下个页面
                intent.putExtra("waixiuGuid", String.valueOf(todoList.get(i - 1).get("waixiuGuid")));
                // Request code 0 ties the result to this click: onActivityResult reloads the
                // current list only for this code with result code 2.
                startActivityForResult(intent, 0);
            }
        });
        // 类型为1，待办
        type = 1;
    }

    /**
     * 初始化已办列表
     *
     * @param mDone 视图对象
     */
    private void done(View mDone) {
        isDoneFirst = false;
        mLoadingViewDone = (LoadingView) mDone.findViewById(android.R.id.empty);
        mLoadingViewDone.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        // 空数据时点击重新加载
        mLoadingViewDone.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        // 列表
        lvDone = (XListView) mDone.findViewById(R.id.lv_repair_approve_done);
        // 启用下拉刷新和上拉加载
        lvDone.setPullRefreshEnable(true);
        lvDone.setPullLoadEnable(true);
        // 无数据时显示加载状态视图
        lvDone.setEmptyView(mLoadingViewDone);
        // 设置刷新监听
        lvDone.setXListViewListener(this);
        lvDone.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 详情
                Intent intent = new Intent();
                intent.setClass(getActivity(), RepairDetailActivity.class);
                intent.putExtra("repairGuid", String.valueOf(doneList.get(i - 1).get("repairGuid")));
                startActivity(intent);
                return true;
            }
        });
        lvDone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Converts the click position to the doneList index (position 1 is entry 0) and
                // asks whether to void that document.
                deleteDialog(i - 1);
            }
        });
        // 类型为2，已办
        type = 2;
        onRefresh();
    }

    // 作废已办单据
    public void deleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage("该单据是否作废？");
        builder.setTitle("提示！");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ids are read from doneList at the moment of confirming, using the index
                // captured when the dialog was built.
                String repairGuid = String.valueOf(doneList.get(position).get("repairGuid"));
                String waixiuGuid = String.valueOf(doneList.get(position).get("waixiuGuid"));
                progressDialog = new ProgressDialog(getActivity(), R.string.loading_processing);
                progressDialog.setRoundDialog();
                progressDialog.startDialog();
                // 请求参数
                Map<String, Object> map = new HashMap<>();
                map.put("isApprove", "3");
                map.put("repairGuid", repairGuid);
                map.put("waixiuGuid", waixiuGuid);
                map.put("hrpId", LoginMessage.getUserId());
                map.put("hrpPwd", LoginMessage.getUserPwd());
                map.put("hrpUnitId", LoginMessage.getUserUnitId());
                map.put("authDate", getDate());
                map.put("orgNo", LoginMessage.getOrgNo());
                // The new progress dialog is stored in the shared field so
                // doneDeleteResponseListener closes it on success or error.
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPROVE_DONE_DELETE, map, new doneDeleteResponseListener(position)));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, so pageStart is (1 - 1) * 20 = 0. Each list is
        // replaced only when its reply arrives, so the rows shown stay the ones clicks read.
        page = 1;
        if (type == 1) {
            // Only the counter of the current list is reset, so the other list keeps its own
            // paging position.
            todoPage = page;
        } else {
            donePage = page;
        }
        mode = "refresh";
        // 1为待办，2为已办
        if (type == 1) {
            // 待办
            Map<String, Object> map = new HashMap<>();
            // The role filter is sent only in the to-do request; the handled request below has no
            // verifyRoleId.
            map.put("verifyRoleId", roldId);
            // A refresh always requests the first page: (1 - 1) * 20 = 0, with 20 rows.
            map.put("pageStart", (page - 1) * size);
            map.put("pageLimit", size);
            map.put("zicmcId2", zicmc);
            map.put("deptId2", shiydept);
            map.put("beginWaixiuPrice", priceBegin);
            map.put("endWaixiuPrice", priceEnd);
            map.put("beginRepairCode", codeBegin);
            map.put("endRepairCode", codeEnd);
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPROVE_TODO, map, new todoDocumentsListResponseListener()));
        } else {
            // 已办
            Map<String, Object> map = new HashMap<>();
            map.put("pageStart", (page - 1) * size);
            map.put("pageLimit", size);
            map.put("zicmcId2", zicmc);
            map.put("deptId2", shiydept);
            map.put("beginWaixiuPrice", priceBegin);
            map.put("endWaixiuPrice", priceEnd);
            map.put("beginRepairCode", codeBegin);
            map.put("endRepairCode", codeEnd);
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPROVE_DONE, map, new doneDocumentsListResponseListener()));
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        page = (type == 1) ? ++todoPage : ++donePage;
        // The reply listeners append to the existing list when mode is "loadmore" instead of
        // replacing it.
        mode = "loadmore";
        // 1为待办，2为已办
        if (type == 1) {
            // 待办
            Map<String, Object> map = new HashMap<>();
            map.put("verifyRoleId", roldId);
            map.put("pageStart", (page - 1) * size);
            map.put("pageLimit", size);
            map.put("zicmcId2", zicmc);
            map.put("deptId2", shiydept);
            map.put("beginWaixiuPrice", priceBegin);
            map.put("endWaixiuPrice", priceEnd);
            map.put("beginRepairCode", codeBegin);
            map.put("endRepairCode", codeEnd);
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPROVE_TODO, map, new todoDocumentsListResponseListener()));
        } else {
            // 已办
            Map<String, Object> map = new HashMap<>();
            map.put("pageStart", (page - 1) * size);
            map.put("pageLimit", size);
            map.put("zicmcId2", zicmc);
            map.put("deptId2", shiydept);
            map.put("beginWaixiuPrice", priceBegin);
            map.put("endWaixiuPrice", priceEnd);
            map.put("beginRepairCode", codeBegin);
            map.put("endRepairCode", codeEnd);
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPROVE_DONE, map, new doneDocumentsListResponseListener()));
        }
    }

    /**
     * The to-do tap starts the approval screen with request code 0; when it returns result code 2
     * the list for the current type is reloaded under a new progress dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 2) {
            progressDialog = new ProgressDialog(getActivity(), R.string.loading_data);
            progressDialog.setRoundDialog();
            progressDialog.startDialog();
            onRefresh();
        }
    }

    /**
     * 右上角切换下拉框适配器
     */
    private class MenuAdapter extends BaseAdapter {

        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        /**
         * Single holder shared by all rows; getView reassigns it from the row's tag before each
         * use.
         */
        private ViewHolder holder = null;

        public MenuAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_repair_approve_menu, null);
                holder.tvName = (TextView) view.findViewById(R.id.tv_repair_approve_menu_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvName.setText(String.valueOf(list.get(i).get("name")));
            return view;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            public TextView tvName;
        }
    }

    /**
     * 待办列表加载适配器
     */
    private class TodoAdapter extends BaseAdapter {

        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        private Boolean isShow = false;
        private ViewHolder holder = null;

        public TodoAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(getActivity());
        }

        /**
         * Stores the flag and redraws at once, so callers need no separate notifyDataSetChanged.
         */
        public void showCheckBox(Boolean isShow) {
            this.isShow = isShow;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int i) {
            return list.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_repair_approve_todo_list, null);
                holder.tvCode = (TextView) view.findViewById(R.id.tv_item_repair_approve_todo_list_code);
                holder.tvName = (TextView) view.findViewById(R.id.tv_item_repair_approve_todo_list_name);
                holder.tvTime = (TextView) view.findViewById(R.id.tv_item_repair_approve_todo_list_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The keys read here are the ones the to-do reply listener writes for every row.
            holder.tvCode.setText(list.get(i).get("repairCode"));
            holder.tvName.setText(list.get(i).get("zicmc"));
            holder.tvTime.setText(list.get(i).get("startTime"));
            return view;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            public TextView tvCode;
            public TextView tvName;
            public TextView tvTime;
            public CheckBox cbTodo;
        }
    }

    /**
     * 已办列表加载适配器
     */
    private class DoneAdapter extends BaseAdapter {

        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        private ViewHolder holder = null;

        public DoneAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_repair_approve_done_list, null);
                holder.tvCode = (TextView) view.findViewById(R.id.tv_item_repair_approve_done_list_code);
                holder.tvName = (TextView) view.findViewById(R.id.tv_item_repair_approve_done_list_name);
                holder.tvTime = (TextView) view.findViewById(R.id.tv_item_repair_approve_done_list_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvCode.setText(list.get(i).get("repairCode"));
            holder.tvName.setText(list.get(i).get("zicmc"));
            holder.tvTime.setText(list.get(i).get("startTime"));
            return view;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            public TextView tvCode;
            public TextView tvName;
            public TextView tvTime;
        }
    }

    /**
     * 获取切换角色
     */
    private class menuListResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // 加载完毕，结束等待
            progressDialog.stopDialog();
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String code = data.getString("role_id_str");
                    // A single code has no comma and is added directly, because dealMenuStr needs
                    // at least one comma.
                    if (!code.contains(",")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("code", code);
                        map.put("name", menuCodeToName(code));
                        menuList.add(map);
                    } else {
                        // 按逗号递归分割字符串
                        dealMenuStr(code);
                    }
                    menuAdapter = new MenuAdapter(menuList);
                    lvMenu.setAdapter(menuAdapter);
                    // The default role is the first code in role_id_str, both for the subtitle and
                    // for verifyRoleId.
                    role = String.valueOf(menuList.get(0).get("name"));
                    roldId = String.valueOf(menuList.get(0).get("code"));
                    // 显示角色
                    repairActivity.setSubtitle(role);
                    // 查询数据
                    onRefresh();
                } else {
                    Toast.makeText(getActivity(), msg + "请确认网络情况并重新进入", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "角色加载失败，请确认网络情况并重新进入", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (getActivity() != null) {
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            }
            progressDialog.stopDialog();
            if (getActivity() != null) {
            Toast.makeText(getActivity(), "角色加载失败，请确认网络情况并重新进入", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            }
        }
    }

    /**
     * 获取待办列表内容
     */
    private class todoDocumentsListResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // 加载终止
            lvTodo.stopRefresh();
            lvTodo.stopLoadMore();
            progressDialog.stopDialog();
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    // A refresh builds a fresh list; load-more appends to the existing one.
                    if (mode.equals("refresh")) {
                        // 刷新时重建列表
                        todoList = new ArrayList<>();
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray cList = data.getJSONArray("root");
                    // 获取本次获取的条数
                    int j = cList.length();
                    // 无数据
                    if (j <= 0 && todoList.size() == 0) {
                        lvTodo.setVisibility(View.GONE);
                        mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // 不足一页时禁用加载更多
                        if (j < size) {
                            lvTodo.setPullLoadEnable(false);
                        } else {
                            lvTodo.setPullLoadEnable(true);
                        }
                        JSONArray rows = data.getJSONArray("root");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            // 外修单号
                            String repairCode = row.getString("repair_code");
                            // 资产名称
                            String zicmc = row.getString("zicmc");
                            // 开始时间
                            String startTime = row.getString("startTime").contains(" ") ? row.getString("startTime").substring(0, row.getString("startTime").indexOf(" ")) : row.getString("startTime");
                            // 外修单id
                            String waixiuGuid = row.getString("waixiu_guid");
                            // 维修单id
                            String repairGuid = row.getString("repair_guid");
                            // 数据封装
                            Map<String, String> map = new HashMap<>();
                            map.put("repairCode", repairCode);
                            map.put("zicmc", zicmc);
                            map.put("startTime", startTime);
                            map.put("waixiuGuid", waixiuGuid);
                            map.put("repairGuid", repairGuid);
                            // Each map holds the keys the adapter shows and the ids the click
                            // handlers read.
                            todoList.add(map);
                        }
                        // A refresh made a new list, so a new adapter is bound to it; a load-more
                        // appended to the list the current adapter already holds, so a redraw is
                        // enough.
                        if (mode.equals("refresh")) {
                            // 绑定
                            todoAdapter = new TodoAdapter(todoList);
                            lvTodo.setAdapter(todoAdapter);
                        } else {
                            // 更新适配器
                            todoAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A reply with success false shows the server message and the failed state,
                    // whose tap calls onRefresh.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    lvTodo.setVisibility(View.GONE);
                    mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                // Any JSON error, such as a missing key in a row, switches the list to the failed
                // state.
                e.printStackTrace();
                lvTodo.setVisibility(View.GONE);
                mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (getActivity() != null) {
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            }
            // 加载终止，打开底部，展示异常
            lvTodo.stopRefresh();
            lvTodo.stopLoadMore();
            progressDialog.stopDialog();
            lvTodo.setVisibility(View.GONE);
            mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }

    }

    /**
     * 获取已办列表内容
     */
    private class doneDocumentsListResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // 加载终止
            lvDone.stopRefresh();
            lvDone.stopLoadMore();
            progressDialog.stopDialog();
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    // Handled rows are replaced only by a refresh reply, which also makes
                    // doneAdapter a new adapter below.
                    if (mode.equals("refresh")) {
                        // 刷新时重建列表
                        doneList = new ArrayList<>();
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    // 获取本次获取的条数
                    int total = data.getJSONArray("root").length();
                    // 无数据
                    if (total <= 0 && doneList.size() == 0) {
                        lvDone.setVisibility(View.GONE);
                        mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // 不足一页时禁用加载更多
                        if (total < size) {
                            lvDone.setPullLoadEnable(false);
                        } else {
                            lvDone.setPullLoadEnable(true);
                        }
                        JSONArray rows = data.getJSONArray("root");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            // 外修单号
                            String repairCode = row.getString("repair_code");
                            // 资产名称
                            String zicmc = row.getString("zicmc");
                            // 开始日时
                            String startTime = row.getString("startTime").contains(" ") ? row.getString("startTime").substring(0, row.getString("startTime").indexOf(" ")) : row.getString("startTime");
                            // 外修单id
                            String waixiuGuid = row.getString("waixiu_guid");
                            // 维修单id
                            String repairGuid = row.getString("repair_guid");
                            // 数据封装
                            Map<String, String> map = new HashMap<>();
                            map.put("repairCode", repairCode);
                            map.put("zicmc", zicmc);
                            map.put("startTime", startTime);
                            map.put("waixiuGuid", waixiuGuid);
                            map.put("repairGuid", repairGuid);
                            doneList.add(map);
                        }
                        if (mode.equals("refresh")) {
                            // 绑定
                            doneAdapter = new DoneAdapter(doneList);
                            lvDone.setAdapter(doneAdapter);
                        } else {
                            // 更新适配器
                            doneAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    // On a failed load-more the page counter is stepped back, so the next
                    // load-more asks for the same page again: donePage 3 becomes 2 and is raised
                    // back to 3. Unlike the to-do listener, the list stays visible here.
                    if (mode.equals("loadmore")) {
                        donePage = donePage - 1;
                    }
                }
            } catch (Exception e) {
                // Parsing errors hide the handled list and show the failed state, whose tap calls
                // onRefresh.
                e.printStackTrace();
                lvDone.setVisibility(View.GONE);
                mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (getActivity() != null) {
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            }
            // 加载终止，打开底部，展示异常
            lvDone.stopRefresh();
            lvDone.stopLoadMore();
            progressDialog.stopDialog();
            lvDone.setVisibility(View.GONE);
            mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }

    }

    /**
     * 删除单据
     */
    private class doneDeleteResponseListener extends BasicResponseListener<JSONObject> {

        private int position;

        private doneDeleteResponseListener(int position) {
            this.position = position;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            progressDialog.stopDialog();
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if (flag) {
                        // Removes by the index captured when the dialog was built; the server has
                        // already voided that document when flag is true.
                        doneList.remove(position);
                        doneAdapter.notifyDataSetChanged();
                        if (doneList.size() == 0) {
                            lvDone.setVisibility(View.GONE);
                            mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        }
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Parse errors are only printed; the dialog was already stopped at the top, and
                // the list is left unchanged.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // On a network error the row stays in the list; a toast by error kind is shown while
            // attached, then the dialog is stopped.
            super.onError(error);
            if (getActivity() != null) {
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            }
            // 终止对话框
            progressDialog.stopDialog();
        }

    }
}
