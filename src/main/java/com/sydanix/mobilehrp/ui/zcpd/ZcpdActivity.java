/*
 * Runs a stocktaking screen over the local SQLite table ZCPD_INFO. The user picks a storage and
 * then a department from popup lists, and count() loads the matching rows, lists the counted ones
 * in lv_zcpd_result and puts the counted and total figures in the header. Scan results come back
 * from CaptureActivity through onActivityResult. They mark a row as counted, or copy a row from
 * another department, and then ZcpdDetailActivity opens for that asset. Storage and department
 * lists are read on worker threads and handed to the main thread through handler, which opens the
 * popups. The shared fields deptNow, storageNow, shiystate and type choose the rows count() shows,
 * and the handlers that change them call count() again; the storage and type handlers do so only
 * once the other choices are set.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.ZcpdAdapter;
import com.sydanix.mobilehrp.adapter.ZcpdDeptAdapter;
import com.sydanix.mobilehrp.adapter.ZcpdStorageAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.ChineseCharComp;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.DatabaseAssistant;
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.MyLoginDialog;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 固定资产盘点
 */
public class ZcpdActivity extends BaseActivity
{
    private ImageButton imgbtn_zcpd_scan;
    private ListView lv_zcpd_result;
    private TextView tv_zcpd_bh;
    private RadioButton rbTypeAll, rbTypeHand, rbTypeScan;

    private LoadingDialog loadingDialog;

    /**
     * Each popup is built once during onCreate by its init method and reused. myTitle lists
     * departments, mySubTitle lists storages, myState picks shiystate, myCunfdd picks a place and
     * myDetail edits place and remark. Every popup except myCunfdd restores the window alpha in
     * its dismiss listener.
     */
    private PopupWindow myTitle, myMenu, myState, myCunfdd, myDetail, mySubTitle;
    /**
     * list holds the rows shown in lv_zcpd_result and is replaced on every count(). Each temp list
     * holds every entry read from the database. Its partner without the prefix holds what the
     * adapter shows after the search filter and sort, so filtering never loses the full set.
     */
    private ArrayList<Map<String, String>> list, deptList, tempDeptList, storageList, tempStorageList;

    private ZcpdAdapter adapter;
    private ZcpdDeptAdapter zcpdDeptAdapter, zcpdCunfddAdapter;
    private ZcpdStorageAdapter zcpdStorageAdapter;

    private DBHelper db;
    private SQLiteDatabase database;

    private DisplayMetrics dm;

    private int titleWidth, titleHeight, menuWidth, stateWidth, cunfddWidth, cunfddHeight, detailWidth;

    private BigDecimal zcjz_bd;

    private Map<String, String> barCodeMap;

    private String zcflbh, zcflmc, zcbh, zcmc, zcgg, zcjz, rzrq, syks, syrq, cfdd, zjnx, syr,
            bgr, ssckmc, gys, sccj, fph;
    /**
     * zicmc and zicbh identify the asset being handled. Scan handling sets them, and showDetail,
     * the checkDept dialog and the detail save button read them. hideTv holds "shbcode" or "code"
     * and picks which code column the rows and the detail screen show.
     */
    private String zicmc, zicbh, scanResult, shiystate, hideTv, save_name;

    /**
     * cunfddC and remarkC hold the text "true" or "false", which is written to the cunfdd_c and
     * remark_c columns. Both scan paths set them to "false" before their update, and the checkDept
     * save path sets cunfddC to "true" for the inserted row.
     */
    private String remarkC, cunfddC, zcpdDefaultShow;
    private TextView tv_zcpd_detail_code, tv_zcpd_detail_status, tv_zcpd_detail_name, tv_zcpd_detail_size, tv_zcpd_detail_dept, tv_zcpd_detail_money, tv_zcpd_detail_time;
    private TextView tv_zcpd_detail_save, tv_zcpd_detail_unsave;
    private EditText et_zcpd_detail_place, et_zcpd_detail_remark;

    /**
     * Values of the row opened by showDetail. The detail save button compares the edited fields
     * against them to decide which columns changed.
     */
    private String cunfdd, remark;
    private ArrayList<Map<String, String>> cunfddList, tempCunfddList;
    /**
     * Chooses which counted rows count() lists: 1 lists all of them, 2 lists those whose pandway
     * contains "手工", and 3 lists those whose pandway contains "扫描". The three radio buttons set
     * it.
     */
    private int type;

    private String testStr = "4:0201,5:,6:0201_00000020,7:1.5T核磁共振,9:567.00,10:2014-01-25,11:肾内门,12:2014-01-25,13:肾内门,15:,17:信息科";

    private String sql = "insert into TWL_LSB_ZCPD(ZCFLBH,ZCFLMC,ZCBH,ZCMC,ZCGG,ZCJZ,RZRQ,SYKS,SYRQ,CFDD,ZJNX,SYR,BGR,SSCKMC,GYS,SCCJ,FPH) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private String clear_db = "delete from TWL_LSB_ZCPD";

    private String sql_search_dept = "select * from ZCPD_DEPTS";
    private String sql_search_storage = "select * from ZCPD_STORAGE";
    private String sqlSettingZcpdDefaultShow = "select * from ZCPD_SETTING";

    /**
     * deptNow and storageNow stay empty until the user picks from the popups. The title click and
     * radio handlers test for the empty string to decide which popup to open first. deptNo
     * prefills the addDeptNo dialog and keeps the last value entered there.
     */
    private String deptNow = "", storageNow = "", deptNo = "";

    /**
     * Result of the latest checkSaveName call, read by exportDialog straight after the call to
     * choose between exporting and the overwrite prompt.
     */
    private boolean isNameAva = true;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The window feature has to be requested before the content view is set, so this runs
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcpd);

        setChooseTitle("2、选择科室", 3);
        setSubtitle("1、选择仓库");
        showCorner();

        // Starts at "0201", the same code the inuse entry in initState selects and highlights when
        // the state popup is built.
        shiystate = "0201";

        // init() must come first because it creates dm, the lists, the database and loadingDialog
        // that the popup builders use. It also fills tempCunfddList, which initCunfddWindow
        // copies. Click handlers set up in init only touch the popups at click time, so building
        // them afterwards is fine.
        init();
        initMenu();
        initState();
        initSubTitle();
        initTitle();
        initCunfddWindow();
        initDetailWindow();

        // The storage list is loaded off the main thread. showingSubTitle must be true before the
        // thread starts, or the runnable does nothing. handler later dismisses loadingDialog and
        // opens mySubTitle.
        loadingDialog.show();
        showingSubTitle = true;
        new Thread(showSubTitle).start();
    }

    private void init()
    {
        // Screen metrics used to size each popup as a fraction of the display width and height.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        db = new DBHelper(getApplicationContext());
        // One writable database serves every query on this screen, including those on the worker
        // threads. onDestroy closes it.
        database = db.getWritableDatabase();

        loadingDialog = new LoadingDialog(this);

        list = new ArrayList<Map<String, String>>();

        imgbtn_zcpd_scan = (ImageButton) findViewById(R.id.imgbtn_zcpd_scan);
        lv_zcpd_result = (ListView) findViewById(R.id.lv_zcpd_result);
        tv_zcpd_bh = (TextView) findViewById(R.id.tv_zcpd_bh);

        rbTypeAll = (RadioButton) findViewById(R.id.rb_zcpd_type_all);
        rbTypeHand = (RadioButton) findViewById(R.id.rb_zcpd_type_hand);
        rbTypeScan = (RadioButton) findViewById(R.id.rb_zcpd_type_scan);

        // Starts at 1 so count() lists every counted row until a radio button picks another
        // filter.
        type = 1;

        deptList = new ArrayList<Map<String, String>>();
        tempDeptList = new ArrayList<Map<String, String>>();
        storageList = new ArrayList<Map<String, String>>();
        tempStorageList = new ArrayList<Map<String, String>>();

        // Request code 0 marks a scanner launch. Only the requestCode 0 branch of onActivityResult
        // reads its result.
        imgbtn_zcpd_scan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // A storage has to be chosen before a department. With no storage the storage popup opens;
        // otherwise the department list is rebuilt for the current storage. tempDeptList is
        // cleared first because showTitle only appends to it.
        setOnTitleClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if ("".equals(storageNow))
                {
                    if (mySubTitle.isShowing()) mySubTitle.dismiss();
                    mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                    backgroundAlpha(0.8f);
                } else
                {
                    tempDeptList.clear();
                    loadingDialog.show();
                    showingTitle = true;
                    new Thread(showTitle).start();
                }
            }
        });

        // The x offset aligns the menu's right edge with the button's right edge. For example, a
        // 1080 px wide screen gives menuWidth 432, and a 144 px button gives an offset of -432 +
        // 144 = -288.
        setOnHeaderRightClickListener(R.mipmap.zcpd_menu, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (myMenu.isShowing()) myMenu.dismiss();
                myMenu.showAsDropDown(findViewById(R.id.header_right_ib), -menuWidth + findViewById(R.id.header_right_ib).getWidth(), 0);
                backgroundAlpha(0.8f);
            }
        });

        // Tapping a row asks whether to delete or reset its stocktaking record. The position is
        // passed on as it was at tap time.
        lv_zcpd_result.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                deleteDialog(position);
            }
        });

        // Flips the header label and hideTv between the two code columns. If ZCPD_SETTING had no
        // row, hideTv is still null. The first tap then takes the else branch, shows "资产编号" and
        // sets "shbcode".
        tv_zcpd_bh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if ("shbcode".equals(hideTv))
                {
                    tv_zcpd_bh.setText("设备编号");
                    hideTv = "code";
                } else
                {
                    tv_zcpd_bh.setText("资产编号");
                    hideTv = "shbcode";
                }
                // list is filled by count(), which creates adapter in the same call. Skipping the
                // refresh on an empty list avoids touching adapter before the first count().
                if (!list.isEmpty())
                {
                    adapter.changeHideTv(hideTv);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Runs only for the button that becomes checked. The same pattern repeats for all three
        // buttons: no storage opens the storage popup, no department opens the department popup,
        // and otherwise count() reloads with the new type.
        rbTypeAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    type = 1;

                    if ("".equals(storageNow))
                    {
                        if (mySubTitle.isShowing()) mySubTitle.dismiss();
                        mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                        backgroundAlpha(0.8f);

                    } else if ("".equals(deptNow))
                    {
                        if (myTitle.isShowing()) myTitle.dismiss();
                        myTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                        backgroundAlpha(0.8f);
                    } else
                    {
                        count();
                    }
                }
            }
        });

        // Same gating as rbTypeAll, with type 2 limiting the list to rows whose pandway contains
        // "手工".
        rbTypeHand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    type = 2;
                    if ("".equals(storageNow))
                    {
                        if (mySubTitle.isShowing()) mySubTitle.dismiss();
                        mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                        backgroundAlpha(0.8f);
                    } else if ("".equals(deptNow))
                    {
                        if (myTitle.isShowing()) myTitle.dismiss();
                        myTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                        backgroundAlpha(0.8f);
                    } else
                    {
                        count();
                    }
                }
            }
        });


        // Same gating again, with type 3 limiting the list to rows whose pandway contains "扫描".
        rbTypeScan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    type = 3;
                    if ("".equals(storageNow))
                    {
                        if (mySubTitle.isShowing()) mySubTitle.dismiss();
                        mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                        backgroundAlpha(0.8f);
                    } else if ("".equals(deptNow))
                    {
                        if (myTitle.isShowing()) myTitle.dismiss();
                        myTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                        backgroundAlpha(0.8f);
                    } else
                    {
                        count();
                    }
                }
            }
        });

        // Only the first row of ZCPD_SETTING is read. A zcpd_default_show value of "code" shows
        // "资产编号" with hideTv "shbcode"; any other value shows "设备编号" with hideTv "code". With no
        // row, hideTv stays null and the label keeps its layout text.
        Cursor cursor1 = database.rawQuery(sqlSettingZcpdDefaultShow, null);
        if (cursor1.moveToFirst())
        {
            zcpdDefaultShow = cursor1.getString(cursor1.getColumnIndexOrThrow("zcpd_default_show"));
            if (zcpdDefaultShow.equals("code"))
            {
                tv_zcpd_bh.setText("资产编号");
                hideTv = "shbcode";
            } else
            {
                tv_zcpd_bh.setText("设备编号");
                hideTv = "code";
            }
        }
        cursor1.close();

        cunfddList = new ArrayList<Map<String, String>>();
        tempCunfddList = new ArrayList<Map<String, String>>();

        // Each ZCPD_DEPTS row becomes a name and id map in tempCunfddList, the source for the
        // place picker. It is read once here on the main thread and carries no stocktaking state,
        // unlike the department list showTitle builds.
        Cursor cursor2 = database.rawQuery(sql_search_dept, null);
        while ((cursor2.moveToNext()))
        {
            String deptName = cursor2.getString(cursor2.getColumnIndexOrThrow("dept_name"));
            String deptId = cursor2.getString(cursor2.getColumnIndexOrThrow("dept_id"));

            Map<String, String> map2 = new HashMap<String, String>();
            map2.put("name", deptName);
            map2.put("id", deptId);
            tempCunfddList.add(map2);
        }
        cursor2.close();
    }

    private void initTitle()
    {
        // Builds the department popup. At onCreate tempDeptList is still empty, so the list fills
        // only when handler copies in the worker's results. A tap sets the header to the
        // department name and deptNow to its id, then reloads with count().
        final ChineseCharComp comp = new ChineseCharComp("name");

        deptList.clear();
        deptList.addAll(tempDeptList);
        Collections.sort(deptList, comp);

        View view = getLayoutInflater().inflate(R.layout.zcpd_title, null);
        final EditText et_zcpd_title_search = (EditText) view.findViewById(R.id.et_zcpd_title_search);
        ListView lv = (ListView) view.findViewById(R.id.lv_zcpd_title);
        zcpdDeptAdapter = new ZcpdDeptAdapter(this, deptList, false);
        lv.setAdapter(zcpdDeptAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                setChooseTitle(String.valueOf(deptList.get(position).get("name")), 3);
                deptNow = String.valueOf(deptList.get(position).get("id"));
                count();
                myTitle.dismiss();
            }
        });

        et_zcpd_title_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Filters on the name only, ignoring case, so "ab" matches "Lab". An empty box
                // restores the full sorted tempDeptList. Filtered entries are new maps with only
                // name and id, so the state label showTitle adds is not carried into filtered
                // rows.
                String searchInput = String.valueOf(et_zcpd_title_search.getText());

                if (searchInput.equals(""))
                {
                    deptList.clear();
                    deptList.addAll(tempDeptList);
                    Collections.sort(deptList, comp);
                    zcpdDeptAdapter.notifyDataSetChanged();
                } else
                {
                    ArrayList<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < tempDeptList.size(); i++)
                    {
                        Map<String, String> map = new HashMap<String, String>();
                        String tempName = String.valueOf(tempDeptList.get(i).get("name"));
                        String tempId = String.valueOf(tempDeptList.get(i).get("id"));
                        if ((tempName.toLowerCase()).contains(searchInput.toLowerCase()))
                        {
                            map.put("name", tempName);
                            map.put("id", tempId);
                            tempList.add(map);
                        }
                    }
                    deptList.clear();
                    deptList.addAll(tempList);
                    Collections.sort(deptList, comp);
                    zcpdDeptAdapter.notifyDataSetChanged();
                }
            }
        });

        // Integer division sizes the popup. For example, a 1080 x 1920 screen gives 648 x 853,
        // because 1920 * 4 / 9 = 7680 / 9 is truncated.
        titleWidth = dm.widthPixels * 3 / 5;
        titleHeight = dm.heightPixels * 4 / 9;

        myTitle = new PopupWindow(view, titleWidth, titleHeight, true);
        myTitle.setBackgroundDrawable(new BitmapDrawable());
        // Undoes the dimming applied by backgroundAlpha(0.8f) whenever this popup is shown.
        myTitle.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                backgroundAlpha(1f);
            }
        });
    }

    private void initSubTitle()
    {
        // Storages are sorted with the comparator keyed on "id", while departments and places are
        // sorted on "name".
        final ChineseCharComp comp = new ChineseCharComp("id");

        storageList.clear();
        storageList.addAll(tempStorageList);
        Collections.sort(storageList, comp);

        View view = getLayoutInflater().inflate(R.layout.zcpd_sub_title, null);
        final EditText et_zcpd_sub_title_search = (EditText) view.findViewById(R.id.et_zcpd_sub_title_search);
        ListView lv = (ListView) view.findViewById(R.id.lv_zcpd_sub_title);
        zcpdStorageAdapter = new ZcpdStorageAdapter(this, storageList);
        lv.setAdapter(zcpdStorageAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The subtitle shows the id followed by the name in full-width brackets. For
                // example, id 01 with name A shows "01（A）".
                setSubtitle(storageList.get(position).get("id") + "（" + storageList.get(position).get("name") + "）");
                storageNow = String.valueOf(storageList.get(position).get("id"));

                mySubTitle.dismiss();

                // The rows are reloaded for the new storage only if a department is already
                // chosen; otherwise the department popup opened below comes first.
                if (!"".equals(deptNow))
                {
                    count();
                }

                // The popup starts with outside touch off and no background. After the first
                // storage choice these calls turn on focus and outside touch and set a background,
                // and they take effect the next time it is shown.
                mySubTitle.setFocusable(true);
                mySubTitle.setOutsideTouchable(true);
                mySubTitle.setBackgroundDrawable(new BitmapDrawable());

                // Department state labels depend on storageNow, so the department list is
                // recomputed after every storage change.
                tempDeptList.clear();
                loadingDialog.show();

                showingTitle = true;
                new Thread(showTitle).start();
            }
        });

        et_zcpd_sub_title_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                String searchInput = String.valueOf(et_zcpd_sub_title_search.getText());

                if (searchInput.equals(""))
                {
                    storageList.clear();
                    storageList.addAll(tempStorageList);
                    Collections.sort(storageList, comp);
                    zcpdStorageAdapter.notifyDataSetChanged();
                } else
                {
                    ArrayList<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < tempStorageList.size(); i++)
                    {
                        Map<String, String> map = new HashMap<String, String>();
                        String tempName = String.valueOf(tempStorageList.get(i).get("name"));
                        String tempId = String.valueOf(tempStorageList.get(i).get("id"));
                        // Unlike the department and place filters, this one matches the text
                        // against either the name or the id, ignoring case.
                        if ((tempName.toLowerCase()).contains(searchInput.toLowerCase()) || (tempId.toLowerCase()).contains(searchInput.toLowerCase()))
                        {
                            map.put("name", tempName);
                            map.put("id", tempId);
                            tempList.add(map);
                        }
                    }
                    storageList.clear();
                    storageList.addAll(tempList);
                    Collections.sort(storageList, comp);
                    zcpdStorageAdapter.notifyDataSetChanged();
                }
            }
        });

        titleWidth = dm.widthPixels * 3 / 5;
        titleHeight = dm.heightPixels * 4 / 9;

        mySubTitle = new PopupWindow(view, titleWidth, titleHeight, true);
        // With outside touch off, and dispatchTouchEvent dropping touches while this popup shows,
        // the screen behind cannot be used until a storage is picked.
        mySubTitle.setOutsideTouchable(false);
        mySubTitle.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                backgroundAlpha(1f);
            }
        });

        try
        {
            // Calls PopupWindow's non-public setTouchModal(false) through reflection. Any
            // exception is printed and the popup keeps its default behaviour.
            Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(mySubTitle, false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initMenu()
    {
        View view = getLayoutInflater().inflate(R.layout.zcpd_menu, null);
        LinearLayout input = (LinearLayout) view.findViewById(R.id.ll_zcpd_menu_input);
        LinearLayout search = (LinearLayout) view.findViewById(R.id.ll_zcpd_menu_search);
        LinearLayout export = (LinearLayout) view.findViewById(R.id.ll_zcpd_menu_export);
        LinearLayout setting_storage = (LinearLayout) view.findViewById(R.id.ll_zcpd_menu_storage);
        LinearLayout setting_state = (LinearLayout) view.findViewById(R.id.ll_zcpd_menu_state);

        input.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Input is blocked with a toast while the header title reads exactly "点击选择科室".
                // Otherwise ZcpdInputActivity starts with request code 1, so its result codes 2
                // and 3 reload the list in onActivityResult.
                if (String.valueOf(getMyTitle()).equals("点击选择科室"))
                {
                    Toast.makeText(ZcpdActivity.this, "请先选择科室", Toast.LENGTH_SHORT).show();
                } else
                {
                    Intent intent = new Intent();
                    intent.setClass(ZcpdActivity.this, ZcpdInputActivity.class);
                    intent.putExtra("storageNow", storageNow);
                    intent.putExtra("deptNow", deptNow);
                    intent.putExtra("shiystate", shiystate);
                    startActivityForResult(intent, 1);
                    myMenu.dismiss();
                }
            }
        });

        search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens ZcpdSearchActivity without waiting for a result. It passes storage, hideTv
                // and state but not the department.
                Intent intent = new Intent();
                intent.setClass(ZcpdActivity.this, ZcpdSearchActivity.class);
                intent.putExtra("storageNow", storageNow);
                intent.putExtra("hideTv", hideTv);
                intent.putExtra("shiystate", shiystate);
                startActivity(intent);

                myMenu.dismiss();
            }
        });

        export.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (String.valueOf(getMyTitle()).equals("点击选择科室"))
                {
                    Toast.makeText(ZcpdActivity.this, "请先选择科室", Toast.LENGTH_SHORT).show();
                } else
                {
                    // Export needs a department title and external storage in the "mounted" state.
                    // When storage is missing, the menu stays open with a toast.
                    if ("mounted".equals(Environment.getExternalStorageState()))
                    {
                        exportDialog();
                        myMenu.dismiss();
                    } else
                    {
                        Toast.makeText(getApplicationContext(), "请先插入SD卡", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        setting_storage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Lets the user reopen the storage popup from the menu at any time. The storage
                // selection handler then reloads the department list.
                myMenu.dismiss();
                if (mySubTitle.isShowing()) mySubTitle.dismiss();
                mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                backgroundAlpha(0.8f);
            }
        });

        setting_state.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                myMenu.dismiss();
                if (myState.isShowing()) myState.dismiss();
                // The state popup is centred on the ll_zcpd view instead of dropping from the
                // header.
                myState.showAtLocation((View) findViewById(R.id.ll_zcpd), Gravity.CENTER, 0, 0);
                backgroundAlpha(0.8f);
            }
        });

        // The menu is two fifths of the screen wide; for example, 432 px on a 1080 px screen.
        menuWidth = dm.widthPixels * 2 / 5;

        myMenu = new PopupWindow(view, menuWidth, LayoutParams.WRAP_CONTENT, true);
        myMenu.setBackgroundDrawable(new BitmapDrawable());
        myMenu.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Builds the state picker. Each entry sets shiystate to "0201", "04" or "05", colours only
     * itself with main_color and reloads. count() runs here even before a storage or department is
     * picked, and then queries with empty strings.
     */
    private void initState()
    {
        View view = getLayoutInflater().inflate(R.layout.zcpd_state, null);
        final TextView inuse = (TextView) view.findViewById(R.id.tv_zcpd_state_inuse);
        inuse.setTextColor(getResources().getColor(R.color.main_color));
        final TextView scrap = (TextView) view.findViewById(R.id.tv_zcpd_state_scrap);
        final TextView reduce = (TextView) view.findViewById(R.id.tv_zcpd_state_reduce);

        inuse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shiystate = "0201";
                inuse.setTextColor(getResources().getColor(R.color.main_color));
                scrap.setTextColor(getResources().getColor(R.color.main_text));
                reduce.setTextColor(getResources().getColor(R.color.main_text));

                count();
                myState.dismiss();
            }
        });

        scrap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shiystate = "04";
                inuse.setTextColor(getResources().getColor(R.color.main_text));
                scrap.setTextColor(getResources().getColor(R.color.main_color));
                reduce.setTextColor(getResources().getColor(R.color.main_text));

                count();
                myState.dismiss();
            }
        });

        reduce.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shiystate = "05";
                inuse.setTextColor(getResources().getColor(R.color.main_text));
                scrap.setTextColor(getResources().getColor(R.color.main_text));
                reduce.setTextColor(getResources().getColor(R.color.main_color));

                count();
                myState.dismiss();
            }
        });

        // Half the screen width; for example, 540 px on a 1080 px screen.
        stateWidth = dm.widthPixels / 2;

        myState = new PopupWindow(view, stateWidth, LayoutParams.WRAP_CONTENT, true);
        myState.setBackgroundDrawable(new BitmapDrawable());
        myState.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 存放部门弹窗
     */
    private void initCunfddWindow()
    {
        // A tapped row copies its name into the input box, which can also be typed into freely.
        // Commit then writes the box text into the detail place field.
        final ChineseCharComp comp = new ChineseCharComp("name");

        cunfddList.clear();
        cunfddList.addAll(tempCunfddList);
        Collections.sort(cunfddList, comp);

        View view = getLayoutInflater().inflate(R.layout.zcpd_cunfdd, null);
        final EditText et_zcpd_cunfdd_search = (EditText) view.findViewById(R.id.et_zcpd_cunfdd_search);
        final EditText et_zcpd_cunfdd_input = (EditText) view.findViewById(R.id.et_zcpd_cunfdd_input);
        TextView commit = (TextView) view.findViewById(R.id.tv_zcpd_cunfdd_commit);
        ListView lv = (ListView) view.findViewById(R.id.lv_zcpd_cunfdd);
        zcpdCunfddAdapter = new ZcpdDeptAdapter(this, cunfddList, true);
        lv.setAdapter(zcpdCunfddAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String place = String.valueOf(cunfddList.get(position).get("name"));
                et_zcpd_cunfdd_input.setText(place);
            }
        });

        commit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The detail popup's place field receives the chosen text. The database is only
                // written later, when the detail save button compares it with cunfdd.
                et_zcpd_detail_place.setText(String.valueOf(et_zcpd_cunfdd_input.getText()));
                myCunfdd.dismiss();
            }
        });

        et_zcpd_cunfdd_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Matches the name only, ignoring case, as the department filter does, and
                // rebuilds name and id maps from tempCunfddList.
                String searchInput = String.valueOf(et_zcpd_cunfdd_search.getText());

                if (searchInput.equals(""))
                {
                    cunfddList.clear();
                    cunfddList.addAll(tempCunfddList);
                    Collections.sort(cunfddList, comp);
                    zcpdCunfddAdapter.notifyDataSetChanged();
                } else
                {
                    ArrayList<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < tempCunfddList.size(); i++)
                    {
                        Map<String, String> map = new HashMap<String, String>();
                        String tempName = String.valueOf(tempCunfddList.get(i).get("name"));
                        String tempId = String.valueOf(tempCunfddList.get(i).get("id"));
                        if ((tempName.toLowerCase()).contains(searchInput.toLowerCase()))
                        {
                            map.put("name", tempName);
                            map.put("id", tempId);
                            tempList.add(map);
                        }
                    }
                    cunfddList.clear();
                    cunfddList.addAll(tempList);
                    Collections.sort(cunfddList, comp);
                    zcpdCunfddAdapter.notifyDataSetChanged();
                }
            }
        });

        // For example, a 1080 x 1920 screen gives 864 x 1066, since 1920 * 5 / 9 = 9600 / 9 is
        // truncated.
        cunfddWidth = dm.widthPixels * 4 / 5;
        cunfddHeight = dm.heightPixels * 5 / 9;

        // No dismiss listener is set, and the place field opens this popup without calling
        // backgroundAlpha, so it leaves the window alpha unchanged.
        myCunfdd = new PopupWindow(view, cunfddWidth, cunfddHeight, true);
        myCunfdd.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initDetailWindow()
    {
        View view = getLayoutInflater().inflate(R.layout.zcpd_detail, null);
        tv_zcpd_detail_code = (TextView) view.findViewById(R.id.tv_zcpd_detail_code);
        tv_zcpd_detail_status = (TextView) view.findViewById(R.id.tv_zcpd_detail_status);
        tv_zcpd_detail_name = (TextView) view.findViewById(R.id.tv_zcpd_detail_name);
        tv_zcpd_detail_size = (TextView) view.findViewById(R.id.tv_zcpd_detail_size);
        tv_zcpd_detail_dept = (TextView) view.findViewById(R.id.tv_zcpd_detail_dept);
        tv_zcpd_detail_money = (TextView) view.findViewById(R.id.tv_zcpd_detail_money);
        tv_zcpd_detail_time = (TextView) view.findViewById(R.id.tv_zcpd_detail_time);
        tv_zcpd_detail_save = (TextView) view.findViewById(R.id.tv_zcpd_detail_save);
        tv_zcpd_detail_unsave = (TextView) view.findViewById(R.id.tv_zcpd_detail_unsave);
        et_zcpd_detail_place = (EditText) view.findViewById(R.id.et_zcpd_detail_place);
        et_zcpd_detail_remark = (EditText) view.findViewById(R.id.et_zcpd_detail_remark);

        // Tapping the place field opens the place picker instead of typing, closing any earlier
        // instance first.
        et_zcpd_detail_place.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (myCunfdd.isShowing()) myCunfdd.dismiss();
                myCunfdd.showAtLocation((View) findViewById(R.id.ll_zcpd), Gravity.CENTER, 0, 0);
            }
        });

        tv_zcpd_detail_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 获取界面输入
                String newPlace = String.valueOf(et_zcpd_detail_place.getText());
                String newRemark = String.valueOf(et_zcpd_detail_remark.getText());
                // Change flags are set only to "true" here, never back. After a scan set both to
                // "false", editing only the remark runs only the second update below.
                if (!newPlace.equals(cunfdd))
                {
                    cunfddC = "true";
                }
                if (!newRemark.equals(remark))
                {
                    remarkC = "true";
                }

                if (cunfddC.equals("true"))
                {
                    // Marks the row counted with pandway "手工确认" and the current user. The row is
                    // keyed by zicmc, zicbh and the current department and storage.
                    String sql = "update ZCPD_INFO set pandstate=?, pandway=?, cunfdd=?, pandman=?,cunfdd_c=? where zicmc=? and zicbh=? and shiybm=? and dwbh=?";
                    Object[] param = new Object[]{"已盘点", "手工确认", newPlace, LoginMessage.getUserId(), cunfddC, zicmc, zicbh, deptNow, storageNow};
                    database.execSQL(sql, param);
                }

                if (remarkC.equals("true"))
                {
                    String sql = "update ZCPD_INFO set pandstate=?, pandway=?,remark=? , pandman=?,remark_c=? where zicmc=? and zicbh=? and shiybm=? and dwbh=?";
                    Object[] param = new Object[]{"已盘点", "手工确认", newRemark, LoginMessage.getUserId(), remarkC, zicmc, zicbh, deptNow, storageNow};
                    database.execSQL(sql, param);
                }

                // Reloads the list so the new pandway and values show, then offers another scan.
                count();
                myDetail.dismiss();
                dialog("continue");
            }
        });

        tv_zcpd_detail_unsave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                myDetail.dismiss();
            }
        });

        // Nearly full width; for example, 1008 px on a 1080 px screen.
        detailWidth = dm.widthPixels * 14 / 15;

        myDetail = new PopupWindow(view, detailWidth, LayoutParams.WRAP_CONTENT, true);
        // With outside touch off, only the save and unsave buttons close this popup.
        myDetail.setOutsideTouchable(false);
        myDetail.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 将通过扫描或者手工输入的物品详细信息显示到ZcpdDetailActivity
     */
    private void showDetail()
    {
        // A linear search takes the first row in list matching zicmc and zicbh. If there is no
        // match, for instance a scanned row hidden while type is 2, nothing opens. String.valueOf
        // turns a null column into the text "null" in the extras.
        for (int i = 0; i < list.size(); i++)
        {
            if (zicmc.equals(String.valueOf(list.get(i).get("zicmc"))) && zicbh.equals(String.valueOf(list.get(i).get("zicbh"))))
            {
                cunfdd = String.valueOf(list.get(i).get("cunfdd"));
                remark = String.valueOf(list.get(i).get("remark"));

                zicmc = String.valueOf(list.get(i).get("zicmc"));
                zicbh = String.valueOf(list.get(i).get("zicbh"));

                Intent intent = new Intent();
                intent.setClass(ZcpdActivity.this, ZcpdDetailActivity.class);
                intent.putExtra("name", String.valueOf(list.get(i).get("zicmc")));
                intent.putExtra("size", String.valueOf(list.get(i).get("zicgg")));
                intent.putExtra("money", String.valueOf(list.get(i).get("zicjz")));
                intent.putExtra("dept", getMyTitle());
                intent.putExtra("deptNow", deptNow);
                intent.putExtra("time", String.valueOf(list.get(i).get("gouzdate")));
                intent.putExtra("remark", String.valueOf(list.get(i).get("remark")));
                intent.putExtra("status", String.valueOf(list.get(i).get("pandstate")));
                intent.putExtra("place", String.valueOf(list.get(i).get("cunfdd")));
                // The code extra follows hideTv: with "shbcode" the detail screen gets zicbh,
                // otherwise shebeibh.
                if ("shbcode".equals(hideTv))
                    intent.putExtra("code", String.valueOf(list.get(i).get("zicbh")));
                else
                    intent.putExtra("code", String.valueOf(list.get(i).get("shebeibh")));
                intent.putExtra("storageNow", storageNow);
                intent.putExtra("zicbh", String.valueOf(list.get(i).get("zicbh")));
                // Request code 1 makes result codes 2 and 3 from the detail screen reload the list
                // in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN)
        {
            scanResult = data.getExtras().getString("result");
            // Text without a comma is taken whole as zicbh. Empty text gets the format-error
            // toast.
            if (!scanResult.contains(","))
            {
                zicbh = scanResult;
                if (zicbh.equals(""))
                {
                    Toast.makeText(ZcpdActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                } else
                {
                    // The lookup uses zicbh alone and takes the first row from any department. It
                    // supplies zicmc and that row's shiystate.
                    Cursor cursor = database.rawQuery("select zicmc,shiystate from ZCPD_INFO where zicbh=?", new String[]{zicbh});
                    if (cursor.moveToFirst())
                    {
                        zicmc = cursor.getString(cursor.getColumnIndexOrThrow("zicmc"));
                        String tempShiystate = cursor.getString(cursor.getColumnIndexOrThrow("shiystate"));

                        // "04" is the code the scrap entry in initState selects. Such assets only
                        // get the shiystate dialog and are not marked.
                        if (!tempShiystate.equals("04"))
                        {
                            boolean insertState = true;
                            // The duplicate check runs against list, the rows currently shown.
                            // Because list follows type, a row hidden by the filter is not found
                            // here.
                            for (int i = 0; i < list.size(); i++)
                            {
                                if (String.valueOf(list.get(i).get("zicbh")).equals(zicbh) && String.valueOf(list.get(i).get("zicmc")).equals(zicmc))
                                {
                                    Toast.makeText(getApplicationContext(), "物品已存在", Toast.LENGTH_SHORT).show();
                                    insertState = false;
                                    break;
                                }
                            }

                            if (insertState)
                            {
                                // If the asset has a row in the current department and storage, it
                                // is marked counted by scan, the list is reloaded and the detail
                                // screen opens. Otherwise the checkDept dialog offers to copy it
                                // in.
                                Cursor cursor1 = database.rawQuery("select * from ZCPD_INFO where zicmc=? and zicbh=? and shiybm=? and dwbh=?", new String[]{zicmc, zicbh, deptNow, storageNow});
                                if (cursor1.moveToFirst())
                                {
                                    cunfddC = "false";
                                    remarkC = "false";
                                    database.execSQL("update ZCPD_INFO set pandstate=?, pandway=? ,pandman=?,cunfdd_c=?,remark_c=? where zicmc=? and zicbh=? and shiybm=? and dwbh=?", new String[]{"已盘点", "扫描", LoginMessage.getUserId(), cunfddC, remarkC, zicmc, zicbh, deptNow, storageNow});
                                    count();
                                    showDetail();
                                } else
                                {
                                    dialog("checkDept");
                                }

                                cursor1.close();
                            }
                        } else
                        {
                            dialog("shiystate");
                        }
                    } else
                    {
                        Toast.makeText(ZcpdActivity.this, "数据库中无该资产", Toast.LENGTH_SHORT).show();
                    }

                    cursor.close();
                }
            } else
            {
                try
                {
                    // Text with commas is parsed into a map. If it contains "资产名称", the labelled
                    // keys are used, preferring "资产编号" over "设备编号"; otherwise the numbered keys
                    // "6" and "7" are used. A missing key gives the text "null", which passes the
                    // emptiness test and then finds no row.
                    Map<String, String> map = StringtoMap.splitStringtoMap(scanResult);

                    if (scanResult.contains("资产名称"))
                    {
                        if (scanResult.contains("资产编号"))
                        {
                            zicbh = String.valueOf(map.get("资产编号"));
                        } else
                        {
                            zicbh = String.valueOf(map.get("设备编号"));
                        }
                        zicmc = String.valueOf(map.get("资产名称"));
                    } else
                    {
                        zicbh = String.valueOf(map.get("6"));
                        zicmc = String.valueOf(map.get("7"));
                    }

                    if (!zicmc.equals("") && !zicbh.equals(""))
                    {
                        // Same steps as the plain-code path, except the lookup matches both zicmc
                        // and zicbh.
                        Cursor cursor = database.rawQuery("select shiystate from ZCPD_INFO where zicmc=? and zicbh=?", new String[]{zicmc, zicbh});
                        if (cursor.moveToFirst())
                        {
                            String tempShiystate = cursor.getString(cursor.getColumnIndexOrThrow("shiystate"));
                            if (!tempShiystate.equals("04"))
                            {
                                boolean insertState = true;
                                for (int i = 0; i < list.size(); i++)
                                {
                                    if (String.valueOf(list.get(i).get("zicbh")).equals(zicbh) && String.valueOf(list.get(i).get("zicmc")).equals(zicmc))
                                    {
                                        Toast.makeText(getApplicationContext(), "物品已存在", Toast.LENGTH_SHORT).show();
                                        insertState = false;
                                        break;
                                    }
                                }

                                if (insertState)
                                {
                                    Cursor cursor1 = database.rawQuery("select * from ZCPD_INFO where zicmc=? and zicbh=? and shiybm=? and dwbh=?", new String[]{zicmc, zicbh, deptNow, storageNow});
                                    if (cursor1.moveToFirst())
                                    {
                                        cunfddC = "false";
                                        remarkC = "false";
                                        database.execSQL("update ZCPD_INFO set pandstate=?, pandway=? ,pandman=?,cunfdd_c=?,remark_c=? where zicmc=? and zicbh=? and shiybm=? and dwbh=?", new String[]{"已盘点", "扫描", LoginMessage.getUserId(), cunfddC, remarkC, zicmc, zicbh, deptNow, storageNow});
                                        count();
                                        showDetail();
                                    } else
                                    {
                                        dialog("checkDept");
                                    }

                                    cursor1.close();
                                }
                            } else
                            {
                                dialog("shiystate");
                            }
                        } else
                        {
                            Toast.makeText(ZcpdActivity.this, "数据库中无该资产", Toast.LENGTH_SHORT).show();
                        }

                        cursor.close();
                    } else
                    {
                        Toast.makeText(ZcpdActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(ZcpdActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1 && resultCode == 2)
        {
            count();
        } else if (requestCode == 1 && resultCode == 3)
        {
            count();
            dialog("continue");
        }
    }

    public void dialog(String sign)
    {
        // A fresh non-cancelable dialog is built for each call, so the user must answer with one
        // of the buttons the chosen sign adds.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);

        if (sign.equals("continue"))
        {
            dialog.setMessage("继续扫描？");
            dialog.setTitle("提示！");
            // Confirming relaunches the scanner with request code 0. Its result can end back here,
            // so scanning loops until the user cancels.
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), CaptureActivity.class);
                    startActivityForResult(intent, 0);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });
        } else if (sign.equals("success"))
        {
            dialog.setMessage("导出成功！");
            dialog.setTitle("提示！");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });
        } else if (sign.equals("nameNotAva"))
        {
            dialog.setMessage("文件已存在，是否覆盖！");
            dialog.setTitle("提示！");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // Confirming overwrites by calling export() with the save_name already
                    // checked. The export dialog from exportDialog stays open.
                    export();
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });
        } else if (sign.equals("addDeptNo"))
        {
            View view = getLayoutInflater().inflate(R.layout.zcpd_dialog_adddeptno, null);
            dialog.setTitle("请输入科室编号");
            dialog.setView(view);
            final EditText edittext_zcpd_dialog_deptno = (EditText) view.findViewById(R.id.edittext_zcpd_dialog_deptno);
            edittext_zcpd_dialog_deptno.setText(deptNo);
            edittext_zcpd_dialog_deptno.setSelection(deptNo.length());
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // The entered value is kept in deptNo to prefill the next dialog, stored under
                    // key "11" of barCodeMap and appended to list before the adapter is reset.
                    deptNo = String.valueOf(edittext_zcpd_dialog_deptno.getText());
                    barCodeMap.put("11", deptNo);
                    list.add(barCodeMap);
                    lv_zcpd_result.setAdapter(adapter);
                    dialog("continue");
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });
        } else if (sign.equals("checkDept"))
        {
            dialog.setMessage("该资产不属于当前科室，是否保存！");
            dialog.setTitle("提示！");
            dialog.setPositiveButton("保存", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // Saving copies the first row found for zicmc and zicbh into a new ZCPD_INFO
                    // row. That row belongs to the current storage (dwbh) and department (shiybm),
                    // with cunfdd set to the header title text. It is marked counted by scan with
                    // isunusual "true", which later makes deleteDialog delete it instead of
                    // resetting it.
                    cunfddC = "true";
                    remarkC = "false";

                    Cursor cursor = database.rawQuery("select * from ZCPD_INFO where zicmc=? and zicbh=?", new String[]{zicmc, zicbh});
                    if (cursor.moveToFirst())
                    {
                        String shiystate_name, shebeibh, card_guid, shiystate, zicjz, zicgg, gouzdate, hbdwbh, remark;
                        shiystate_name = cursor.getString(cursor.getColumnIndexOrThrow("shiystate_name"));
                        shebeibh = cursor.getString(cursor.getColumnIndexOrThrow("shebeibh"));
                        card_guid = cursor.getString(cursor.getColumnIndexOrThrow("card_guid"));
                        // This local shiystate hides the field of the same name, so the copied row
                        // keeps its own state, while count() filters on the field.
                        shiystate = cursor.getString(cursor.getColumnIndexOrThrow("shiystate"));
                        zicjz = cursor.getString(cursor.getColumnIndexOrThrow("zicjz"));
                        gouzdate = cursor.getString(cursor.getColumnIndexOrThrow("gouzdate"));
                        zicgg = cursor.getString(cursor.getColumnIndexOrThrow("zicgg"));
                        hbdwbh = cursor.getString(cursor.getColumnIndexOrThrow("hbdwbh"));
                        cursor.getString(cursor.getColumnIndexOrThrow("pandman"));
                        remark = cursor.getString(cursor.getColumnIndexOrThrow("remark"));

                        String sql = "insert into ZCPD_INFO(shiystate_name,shebeibh,zicmc,card_guid,"
                                + "shiystate,zicjz,gouzdate,zicbh,dwbh,shiybm,zicgg,cunfdd,hbdwbh,pandstate,"
                                + "pandway,isunusual,pandman,remark,cunfdd_c,remark_c) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        Object[] param = new Object[]{shiystate_name, shebeibh, zicmc, card_guid,
                                shiystate, zicjz, gouzdate, zicbh, storageNow, deptNow, zicgg,
                                String.valueOf(getMyTitle()), hbdwbh, "已盘点", "扫描", "true", LoginMessage.getUserId(), remark, cunfddC, remarkC};
                        database.execSQL(sql, param);
                    }
                    cursor.close();
                    dialogInterface.dismiss();
                    // count() rebuilds list first so showDetail can find the new row. With type 2
                    // the row has pandway "扫描" and is filtered out, so no detail screen opens. The
                    // flags are reset to "false" after the insert has used them.
                    count();
                    cunfddC = "false";
                    remarkC = "false";
                    showDetail();
                }
            });
            dialog.setNegativeButton("不保存", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                    // Declining to save goes back to the continue-scanning prompt.
                    dialog("continue");
                }
            });
        } else if (sign.equals("shiystate"))
        {
            dialog.setMessage("该资产是报废资产！");
            dialog.setTitle("提示！");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });
        }

        dialog.create().show();
    }

    public void deleteDialog(final int position)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);

        dialog.setMessage("是否删除该记录？");
        dialog.setTitle("提示！");
        dialog.setPositiveButton("是", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // The row's key is read from list at the position captured at tap time, before
                // list changes.
                String tempZicmc = String.valueOf(list.get(position).get("zicmc"));
                String tempZicbh = String.valueOf(list.get(position).get("zicbh"));
                String tempIsunusual = String.valueOf(list.get(position).get("isunusual"));
                // Rows with an empty zicbh or isunusual "true", such as those the checkDept dialog
                // inserts, are deleted. Other rows are reset to "未盘点" with empty pandway and
                // pandman, and both change flags are set to "false".
                if (tempZicbh.equals("") || tempIsunusual.equals("true"))
                {
                    database.execSQL("delete from ZCPD_INFO where zicmc=? and zicbh=? and shiybm=? and dwbh=?", new String[]{tempZicmc, tempZicbh, deptNow, storageNow});
                } else
                {
                    database.execSQL("update ZCPD_INFO set pandstate=?, pandway=? ,pandman=? ,cunfdd_c=? ,remark_c=? where zicmc=? and zicbh=? and shiybm=? and dwbh=?", new String[]{"未盘点", "", "", "false", "false", tempZicmc, tempZicbh, deptNow, storageNow});
                }
                // The row is removed from list for an immediate refresh, and count() then rebuilds
                // list and adapter from the database.
                list.remove(position);
                adapter.notifyDataSetChanged();
                count();
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton("否", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    public void exportDialog()
    {
        View view = getLayoutInflater().inflate(R.layout.dialog_zcpd_export, null);
        // Shows the file-name dialog. The button held in cancel is the commit button, and it
        // starts the export.
        final MyLoginDialog mDialog = new MyLoginDialog(this, view, R.style.login_dialog);
        mDialog.setCancelable(true);
        mDialog.show();

        final EditText et_dialog_zcpd_export = (EditText) view.findViewById(R.id.et_dialog_zcpd_export);
        et_dialog_zcpd_export.setFocusable(true);
        et_dialog_zcpd_export.setFocusableInTouchMode(true);
        Button cancel = (Button) view.findViewById(R.id.btn_dialog_zcpd_export_commit);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save_name = String.valueOf(et_dialog_zcpd_export.getText());
                if (save_name.equals("") || save_name == null)
                {
                    Toast.makeText(getApplicationContext(), "文件名不能为空！", Toast.LENGTH_SHORT).show();
                } else
                {
                    // checkSaveName sets isNameAva synchronously, so the check below sees the
                    // result for this name.
                    checkSaveName(save_name);
                    if (isNameAva)
                    {
                        mDialog.dismiss();
                        export();
                    } else
                    {
                        dialog("nameNotAva");
                    }
                }
            }
        });
    }

    /**
     * 导出xml数据文件
     */
    public void export()
    {
        // DatabaseAssistant gets the shared database and save_name, and the success dialog is
        // shown after exportData returns.
        DatabaseAssistant databaseAssistant = new DatabaseAssistant(this, database, save_name);
        databaseAssistant.exportData();

        dialog("success");
    }

    public void checkSaveName(String name)
    {
        try
        {
            // Exports go to a MobileOffice/Export folder under the app's external files directory.
            String exportPath = getExternalFilesDir(null) + "/MobileOffice/Export";
            File file = new File(exportPath);
            // The export file name is the entered name, "_", DatabaseAssistant.getDate() and
            // ".xml". For example "pd" becomes "pd_" followed by that date text and ".xml".
            String saveName = name + "_" + DatabaseAssistant.getDate() + ".xml";
            boolean isAvailable = true;
            // listFiles gives null when the folder does not exist. The resulting exception is
            // caught and printed, and isNameAva keeps its previous value, which starts as true.
            for (File f : file.listFiles())
            {
                if (f.getName().equals(saveName))
                {
                    isAvailable = false;
                    break;
                }
            }
            isNameAva = isAvailable;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void count()
    {
        // Each call builds a new list and a new adapter. Code elsewhere reaches them through the
        // fields, so it always sees the latest pair.
        list = new ArrayList<Map<String, String>>();

        // Rows are matched on the current department, storage and shiystate. Empty strings match
        // only rows stored with empty values.
        Cursor cursor = database.rawQuery("select * from ZCPD_INFO where shiybm=? and dwbh=? and shiystate=?", new String[]{deptNow, storageNow, shiystate});

        int count = 0;
        int countRemain = 0;
        while (cursor.moveToNext())
        {
            String zicmc, zicbh, shebeibh, pandstate, pandway, shiystate_name,
                    card_guid, shiystate, zicjz, gouzdate, dwbh, shiybm, zicgg, cunfdd, hbdwbh, isunusual, pandman, remark, cunfddC, remarkC;
            zicmc = cursor.getString(cursor.getColumnIndexOrThrow("zicmc"));
            zicbh = cursor.getString(cursor.getColumnIndexOrThrow("zicbh"));
            shebeibh = cursor.getString(cursor.getColumnIndexOrThrow("shebeibh"));
            pandstate = cursor.getString(cursor.getColumnIndexOrThrow("pandstate"));
            pandway = cursor.getString(cursor.getColumnIndexOrThrow("pandway"));
            shiystate_name = cursor.getString(cursor.getColumnIndexOrThrow("shiystate_name"));
            card_guid = cursor.getString(cursor.getColumnIndexOrThrow("card_guid"));
            shiystate = cursor.getString(cursor.getColumnIndexOrThrow("shiystate"));
            zicjz = cursor.getString(cursor.getColumnIndexOrThrow("zicjz"));
            gouzdate = cursor.getString(cursor.getColumnIndexOrThrow("gouzdate"));
            dwbh = cursor.getString(cursor.getColumnIndexOrThrow("dwbh"));
            shiybm = cursor.getString(cursor.getColumnIndexOrThrow("shiybm"));
            zicgg = cursor.getString(cursor.getColumnIndexOrThrow("zicgg"));
            cunfdd = cursor.getString(cursor.getColumnIndexOrThrow("cunfdd"));
            hbdwbh = cursor.getString(cursor.getColumnIndexOrThrow("hbdwbh"));
            isunusual = cursor.getString(cursor.getColumnIndexOrThrow("isunusual"));
            pandman = cursor.getString(cursor.getColumnIndexOrThrow("pandman"));
            remark = cursor.getString(cursor.getColumnIndexOrThrow("remark"));
            cunfddC = cursor.getString(cursor.getColumnIndexOrThrow("cunfdd_c"));
            remarkC = cursor.getString(cursor.getColumnIndexOrThrow("remark_c"));

            // Every row counts toward the total, but only "已盘点" rows increase count and can be
            // listed. For example, 10 rows with 4 counted show "4" and "10". With type 2, only
            // counted rows whose pandway contains "手工", such as "手工确认", are listed.
            if (pandstate.equals("已盘点"))
            {
                count++;
                if (type == 1)
                {
                    Map<String, String> map1 = new HashMap<String, String>();
                    map1.put("zicmc", zicmc);
                    map1.put("zicbh", zicbh);
                    map1.put("shebeibh", shebeibh);
                    map1.put("pandway", pandway);
                    map1.put("shiystate_name", shiystate_name);
                    map1.put("card_guid", card_guid);
                    map1.put("shiystate", shiystate);
                    map1.put("zicjz", zicjz);
                    map1.put("gouzdate", gouzdate);
                    map1.put("dwbh", dwbh);
                    map1.put("shiybm", shiybm);
                    map1.put("zicgg", zicgg);
                    map1.put("cunfdd", cunfdd);
                    map1.put("hbdwbh", hbdwbh);
                    map1.put("pandstate", pandstate);
                    map1.put("isunusual", isunusual);
                    map1.put("pandman", pandman);
                    map1.put("remark", remark);
                    map1.put("cunfddC", cunfddC);
                    map1.put("remarkC", remarkC);
                    list.add(map1);
                } else if (type == 2)
                {
                    if (pandway.contains("手工"))
                    {
                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("zicmc", zicmc);
                        map1.put("zicbh", zicbh);
                        map1.put("shebeibh", shebeibh);
                        map1.put("pandway", pandway);
                        map1.put("shiystate_name", shiystate_name);
                        map1.put("card_guid", card_guid);
                        map1.put("shiystate", shiystate);
                        map1.put("zicjz", zicjz);
                        map1.put("gouzdate", gouzdate);
                        map1.put("dwbh", dwbh);
                        map1.put("shiybm", shiybm);
                        map1.put("zicgg", zicgg);
                        map1.put("cunfdd", cunfdd);
                        map1.put("hbdwbh", hbdwbh);
                        map1.put("pandstate", pandstate);
                        map1.put("isunusual", isunusual);
                        map1.put("pandman", pandman);
                        map1.put("remark", remark);
                        map1.put("cunfddC", cunfddC);
                        map1.put("remarkC", remarkC);
                        list.add(map1);
                    }
                } else
                {
                    if (pandway.contains("扫描"))
                    {
                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("zicmc", zicmc);
                        map1.put("zicbh", zicbh);
                        map1.put("shebeibh", shebeibh);
                        map1.put("pandway", pandway);
                        map1.put("shiystate_name", shiystate_name);
                        map1.put("card_guid", card_guid);
                        map1.put("shiystate", shiystate);
                        map1.put("zicjz", zicjz);
                        map1.put("gouzdate", gouzdate);
                        map1.put("dwbh", dwbh);
                        map1.put("shiybm", shiybm);
                        map1.put("zicgg", zicgg);
                        map1.put("cunfdd", cunfdd);
                        map1.put("hbdwbh", hbdwbh);
                        map1.put("pandstate", pandstate);
                        map1.put("isunusual", isunusual);
                        map1.put("pandman", pandman);
                        map1.put("remark", remark);
                        map1.put("cunfddC", cunfddC);
                        map1.put("remarkC", remarkC);
                        list.add(map1);
                    }
                }
            } else
            {
                countRemain++;
            }
        }
        cursor.close();

        // The header shows counted and total. Its click listener is rebound on each call and reads
        // the fields at click time, opening ZcpdUndoActivity with request code 1.
        setCheckAmount(String.valueOf(count), String.valueOf(count + countRemain));
        setOnAmountClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(ZcpdActivity.this, ZcpdUndoActivity.class);
                intent.putExtra("deptNow", deptNow);
                intent.putExtra("deptName", String.valueOf(getMyTitle()));
                intent.putExtra("storageNow", storageNow);
                intent.putExtra("hideTv", hideTv);
                intent.putExtra("shiystate", shiystate);
                startActivityForResult(intent, 1);
            }
        });

        adapter = new ZcpdAdapter(this, list, hideTv);
        lv_zcpd_result.setAdapter(adapter);
    }

    /**
     * 仓库选择弹窗显示时不分发触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning false drops every touch for the activity window while the storage popup is
        // showing. mySubTitle is null only before initSubTitle has run.
        if (mySubTitle != null && mySubTitle.isShowing())
        {
            return false;
        } else
        {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The database is closed before its helper, as the last use of the shared connection.
        if (database != null) database.close();
        if (db != null) db.close();
        super.onDestroy();
    }

    public void OpenKeyboard()
    {
        // The Handler binds to the calling thread's looper, so this should be called from the main
        // thread. The 500 ms delay runs toggleSoftInput, which shows the keyboard when hidden and
        // hides it when shown.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    /**
     * 设置窗口背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // Sets the alpha of the whole activity window. Popups call this with 0.8 when shown, and
        // their dismiss listeners set it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press finishes the screen. Repeated key events from holding the key
        // go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set to true before the worker thread starts and cleared by handler once the popup is shown.
     * The runnable skips its work while it is false.
     */
    private boolean showingTitle = false;

    private Runnable showTitle = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs on a worker thread. For each ZCPD_DEPTS row, an inner query counts that
            // department's rows in the current storage and shiystate, and how many of them are
            // "已盘点".
            if (showingTitle)
            {
                Map<String, String> map;
                Cursor cursor1 = database.rawQuery(sql_search_dept, null);
                while (cursor1.moveToNext())
                {
                    String deptName = cursor1.getString(cursor1.getColumnIndexOrThrow("dept_name"));
                    String deptId = cursor1.getString(cursor1.getColumnIndexOrThrow("dept_id"));

                    int iyPdNum = 0;
                    int iNum = 0;

                    Cursor cursor2 = database.rawQuery("select * from ZCPD_INFO where shiybm=? and dwbh=? and shiystate=?", new String[]{deptId, storageNow, shiystate});
                    while (cursor2.moveToNext())
                    {
                        iNum++;

                        String pandstate = cursor2.getString(cursor2.getColumnIndexOrThrow("pandstate"));
                        if (pandstate.equals("已盘点"))
                            iyPdNum++;
                    }
                    cursor2.close();
                    map = new HashMap<String, String>();
                    map.put("name", deptName);
                    map.put("id", deptId);

                    // The zero case is tested first, so a department with no rows is also "未盘点".
                    // For example, 3 counted of 5 gives "盘点中", and 5 of 5 gives "已盘点".
                    if (iyPdNum == 0)
                    {
                        map.put("state", "未盘点");
                    } else if (iyPdNum > 0 && iyPdNum < iNum)
                    {
                        map.put("state", "盘点中");
                    } else if (iyPdNum == iNum)
                    {
                        map.put("state", "已盘点");
                    }
                    tempDeptList.add(map);
                }
                cursor1.close();

                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("message", "成功");
                data.putString("result", "showTitle");
                message.setData(data);
                // The result goes to handler with a 500 ms delay. The lists and views are only
                // touched there, on the main thread.
                handler.sendMessageDelayed(message, 500);
            }
        }
    };

    private boolean showingSubTitle = false;

    private Runnable showSubTitle = new Runnable()
    {
        @Override
        public void run()
        {
            // Reads ZCPD_STORAGE rows as name and id maps into tempStorageList on the worker
            // thread. Only onCreate starts this runnable, so the list is filled once.
            if (showingSubTitle)
            {
                Map<String, String> map3;
                Cursor cursor3 = database.rawQuery(sql_search_storage, null);
                while (cursor3.moveToNext())
                {
                    String storageName = cursor3.getString(cursor3.getColumnIndexOrThrow("dw_name"));
                    String storageId = cursor3.getString(cursor3.getColumnIndexOrThrow("dw_id"));

                    map3 = new HashMap<String, String>();
                    map3.put("name", storageName);
                    map3.put("id", storageId);
                    tempStorageList.add(map3);
                }
                cursor3.close();

                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("message", "成功");
                data.putString("result", "showSubTitle");
                message.setData(data);
                handler.sendMessageDelayed(message, 500);
            }
        }
    };

    /**
     * Created in a field initializer while the activity is constructed on the main thread. This
     * no-argument Handler therefore uses the main looper, and handleMessage may safely update
     * views and adapters.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String result = data.getString("result");
            String message = data.getString("message");

            // The loading dialog is dismissed for either result before the matching list is copied
            // in, sorted and shown.
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            if (result.equals("showSubTitle") && message.equals("成功"))
            {
                // Storages are sorted by id, then the popup is reopened so it shows the refreshed
                // list.
                ChineseCharComp comp = new ChineseCharComp("id");
                storageList.clear();
                storageList.addAll(tempStorageList);
                Collections.sort(storageList, comp);
                zcpdStorageAdapter.notifyDataSetChanged();

                if (mySubTitle.isShowing()) mySubTitle.dismiss();
                mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                backgroundAlpha(0.8f);

                showingSubTitle = false;
            } else if (result.equals("showTitle") && message.equals("成功"))
            {
                // Departments, now carrying their state labels, are sorted by name and shown in
                // the department popup.
                ChineseCharComp comp = new ChineseCharComp("name");
                deptList.clear();
                deptList.addAll(tempDeptList);
                Collections.sort(deptList, comp);
                zcpdDeptAdapter.notifyDataSetChanged();

                if (myTitle.isShowing()) myTitle.dismiss();
                myTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                backgroundAlpha(0.8f);

                showingTitle = false;
            }
        }
    };
}
