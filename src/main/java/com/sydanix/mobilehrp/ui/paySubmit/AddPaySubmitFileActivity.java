/*
 * Lets the user take photos as attachments for the submission whose id arrives as the sqdId extra,
 * group them into numbered attachment rows that each carry a type, and upload them all in one
 * multipart request. Each row is a map in affixList holding its number, the names added, the
 * chosen type id and name, and a listing of its own directory under filesUri. AffixAdapter shows
 * each row with a PictureAdapter grid, and loadData also draws one removable chip per row. A tap
 * in a row stores its index in mPosition, which the type popup, the camera result, compression and
 * deletion read later. The type list is fetched once at start into typeList, and the commit button
 * joins the names and types of every row into comma-separated fields sent with the files.
 */
package com.sydanix.mobilehrp.ui.paySubmit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.PictureUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加附件
 */
public class AddPaySubmitFileActivity extends BaseActivity {

    private Button btnContinue;
    private Button btnCommit;
    private LinearLayout llAffix;

    /**
     * Number of the newest row. The continue button increments it before calling loadData, so rows
     * use the directories Affix1, Affix2 and so on. It is never decreased, so the number of a
     * removed row is not reused.
     */
    private int affix = 1;

    private LoadingDialog loadingDialog;

    /**
     * Root under external storage for the per-row directories. A row numbered n keeps its
     * compressed photos in filesUri + "/Affix" + n.
     */
    private String filesUri;

    private File[] files;
    /**
     * Camera output path chosen in nameDialog and read back in onActivityResult once the capture
     * returns.
     */
    private String photoPath;
    private AffixAdapter affixAdapter;
    private TypeWindowAdapter typeWindowAdapter;

    private ListView mLv;
    private ListView lvType;
    private PopupWindow typeWindow;
    /**
     * One map per row with the keys number (Integer), name (ArrayList of file names added in this
     * screen), typeId and typeName (String, empty until chosen) and files (File array from
     * listFiles, possibly null).
     */
    private ArrayList<Map<String, Object>> affixList;
    /**
     * Entries with the string keys id and name from the type request. The popup lists them, and a
     * tap copies one into the row at mPosition.
     */
    private ArrayList<Map<String, String>> typeList;

    /**
     * Overwritten in onCreate by the intent extra, so it becomes null if the caller sent no sqdId.
     */
    private String sqdId = "";
    /**
     * This field and attType are reset and rebuilt on every commit.
     */
    private String attFileName = "";
    private String attType = "";
    /**
     * Index into affixList of the row last tapped. It stays valid only while no row before it is
     * removed.
     */
    private int mPosition;

    private DisplayMetrics dm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_pay_submit_file);

        setLeftTitle("添加附件");
        sqdId = getIntent().getStringExtra("sqdId");

        // Order matters: init creates the lists, adapters and display metrics, initTypeWindow
        // needs the metrics for its width, the type request fills typeList behind
        // typeWindowAdapter, and loadData adds the first row, numbered 1.
        init();
        initTypeWindow();
        initType();
        loadData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);

        // Every Affix directory is resolved against this path, so it must be set before loadData
        // runs.
        filesUri = Environment.getExternalStorageDirectory().getPath() + "/MobileOffice/ReimburseUploadedPhotos";

        dm = new DisplayMetrics();
        // Filled here so that initTypeWindow can size the popup from the screen width.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        typeList = new ArrayList<>();
        affixList = new ArrayList<>();
        mLv = (ListView) findViewById(R.id.lv_add_pay_submit_file);
        affixAdapter = new AffixAdapter(affixList);
        mLv.setAdapter(affixAdapter);

        btnContinue = (Button) findViewById(R.id.btn_add_pay_submit_file_add);
        btnCommit = (Button) findViewById(R.id.btn_add_pay_submit_file_commit);
        llAffix = (LinearLayout) findViewById(R.id.ll_add_pay_submit_file_affix);

        // Adds a new empty row with the next number and redraws the chips.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                affix++;
                loadData();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields start empty so the first name is written without a leading comma.
                attFileName = "";
                attType = "";
                ArrayList<File> photoList = new ArrayList<>();
                // Only names added in this screen are sent, so files shown in a grid but absent
                // from a row's name list are not uploaded. Example: row 1 has names a.jpg and
                // b.jpg with type 3/X, and row 2 has c.jpg with type 5/Y. This gives attFileName
                // "a.jpg,b.jpg,c.jpg" and attType "3 X,3 X,5 Y".
                for (int i = 0; i < affixList.size(); i++) {
                    ArrayList<String> name = (ArrayList<String>) affixList.get(i).get("name");
                    String typeId = (String) affixList.get(i).get("typeId");
                    String typeName = (String) affixList.get(i).get("typeName");
                    for (int j = 0; j < name.size(); j++) {
                        String mName = name.get(j);
                        // The file is rebuilt from the row number and the stored name, the same
                        // place compressImage wrote it.
                        photoList.add(new File(filesUri + "/Affix" + affixList.get(i).get("number"), mName));
                        if ("".equals(attFileName)) {
                            attFileName = mName;
                            // The type is repeated once for each file, so attType has as many
                            // comma-separated entries as attFileName.
                            attType = typeId + " " + typeName;
                        } else {
                            attFileName = attFileName + "," + mName;
                            attType = attType + "," + typeId + " " + typeName;
                        }
                    }
                }

                // The upload attaches the file behind each name sent, in the same order.
                files = photoList.toArray(new File[photoList.size()]);
                MultipartRequestParams params = new MultipartRequestParams();
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                params.put("sqdId", sqdId);
                params.put("attFileName", attFileName);
                params.put("attType", attType);
                params.put("photos", files);
                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // A 60-second timeout with zero retries, so a slow upload is not sent twice.
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0.0f));
                // Queued asynchronously. handleResponseListener shows the loading dialog and
                // reports the outcome.
                Netroid.addRequest(request);
            }
        });
    }

    private void initTypeWindow() {
        LayoutInflater mInflater = getLayoutInflater();
        View view = mInflater.inflate(R.layout.pop_add_pay_submit_file_type, null);
        lvType = (ListView) view.findViewById(R.id.lv_pop_add_pay_submit_file_type);
        typeWindowAdapter = new TypeWindowAdapter(typeList);
        lvType.setAdapter(typeWindowAdapter);
        lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the chosen type is written into the row at mPosition,
                // which the row's type label set when it opened the popup.
                typeWindow.dismiss();
                String id1 = String.valueOf(typeList.get(position).get("id"));
                String name1 = String.valueOf(typeList.get(position).get("name"));
                affixList.get(mPosition).put("typeId", id1);
                affixList.get(mPosition).put("typeName", name1);
                // Refreshes the list so the row's type label shows the new name.
                affixAdapter.notifyDataSetChanged();
            }
        });

        // Four fifths of the screen width, for example 864 px on a 1080 px wide display.
        int width = 4 * dm.widthPixels / 5;
        // Focusable, so the popup takes input while shown.
        typeWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that a touch outside the popup or the back key can
        // dismiss it, which fires the dismiss listener below.
        typeWindow.setBackgroundDrawable(new BitmapDrawable());
        typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming the row's type label applies when it shows the popup.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 获取附件类型列表
     */
    private void initType() {
        Map<String, Object> params = new HashMap<>();
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        // Sends the same login fields as the upload. The response fills typeList asynchronously,
        // so the popup can be empty if it is opened before the reply arrives.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_AFFIX_TYPE, params, new getTypeResponseListener()));
    }

    private class getTypeResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown for the request and dismissed in onFinish.
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                // When success is false, the server's msg is shown as a toast and typeList stays
                // unchanged.
                if (success) {
                    JSONArray allDataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < allDataArray.length(); i++) {
                        JSONObject allDataObject = allDataArray.getJSONObject(i);
                        String id = allDataObject.getString("id");
                        String name = allDataObject.getString("name");

                        Map<String, String> map = new HashMap<>();
                        map.put("id", id);
                        map.put("name", name);
                        // Appended, never cleared, so each successful reply adds its entries to
                        // the list.
                        typeList.add(map);
                    }
                    typeWindowAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A missing key or a non-boolean success only logs the exception, leaving the list
                // as it was.
                e.printStackTrace();
            }
        }
    }

    private void loadData() {
        // The directory is named after the new row's number, for example "/Affix2" after one tap
        // on the continue button.
        String affixUri = filesUri + "/Affix" + affix;
        File file = new File(affixUri);
        // Created on demand so that listFiles below returns an array rather than null.
        if (!file.exists()) {
            file.mkdirs();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("number", affix);
        map.put("name", new ArrayList<String>());
        map.put("typeId", "");
        map.put("typeName", "");
        // The listing picks up files already in the directory, so a reused number can show earlier
        // photos in the grid while its name list starts empty.
        map.put("files", new File(affixUri).listFiles());
        affixList.add(map);
        affixAdapter.notifyDataSetChanged();

        // All chips are rebuilt from affixList each time, so labels follow list order: rows
        // numbered 1, 3 and 4 show as 附件1, 附件2 and 附件3.
        llAffix.removeAllViews();
        for (int i = 0; i < affixList.size(); i++) {
            // The row number is captured rather than the index, because the index shifts once
            // other chips are removed.
            final int mNumber = (Integer) affixList.get(i).get("number");
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams imgvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imgvParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_2dp), 0, 0, 0);

            LinearLayout ll = new LinearLayout(this);
            ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_add_pay_submit_file_affix));
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setPadding(getResources().getDimensionPixelOffset(R.dimen.distance_10dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_2dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_5dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_2dp));
            ll.setLayoutParams(llParams);
            // Tapping anywhere on a chip, close icon included, removes both the chip and its row.
            // The other chip labels keep their old numbers until the next loadData.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAffix.removeView(v);
                    // Removes the first row whose number matches. The row's directory and files
                    // stay on disk.
                    for (int j = 0; j < affixList.size(); j++) {
                        int number = (Integer) affixList.get(j).get("number");
                        if (number == mNumber) {
                            affixList.remove(j);
                            break;
                        }
                    }
                    affixAdapter.notifyDataSetChanged();
                }
            });

            TextView tv = new TextView(this);
            tv.setText("附件" + (i + 1));
            tv.setTextColor(getResources().getColor(R.color.main_text));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_28px));
            tv.setLayoutParams(tvParams);
            ll.addView(tv);

            // Only an icon. The click is handled by the chip's listener.
            ImageView imgv = new ImageView(this);
            imgv.setBackgroundResource(R.mipmap.ic_performance_record_detail_close);
            imgv.setLayoutParams(imgvParams);
            ll.addView(imgv);
            llAffix.addView(ll);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3000 is the request code nameDialog uses for the camera, and -1 is Activity.RESULT_OK,
        // so a cancelled capture changes nothing.
        if (requestCode == 3000 && resultCode == -1) {
            // Reads the camera output at photoPath and stores a reduced copy in the directory of
            // the row at mPosition.
            File file = compressImage(photoPath);
            if (file == null || !file.exists()) {
                ToastUtil.toast(this, "文件不存在");
            } else {
                // The row's "files" entry is replaced with a fresh listing of the row's Affix
                // directory, and the row's grid is rebuilt from that array on the next getView.
                ((ArrayList<String>) affixList.get(mPosition).get("name")).add(file.getName());
                affixList.get(mPosition).put("files", new File(filesUri + "/Affix" + affixList.get(mPosition).get("number")).listFiles());
                affixAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 压缩图片并存到指定位置，失败时返回null
     */
    private File compressImage(String curFilePath) {
        // Writes a reduced copy of the photo into the current row's Affix directory under the
        // photo's own file name, overwriting any existing file with that name. Returns null on an
        // IOException.
        File file = null;
        try {
            // The target directory comes from the row's number, not its index, matching the paths
            // used by loadData and the commit.
            File dir = new File(filesUri + "/Affix" + affixList.get(mPosition).get("number"));
            Bitmap bitmap = PictureUtil.getSmallBitmap(curFilePath);
            File f = new File(curFilePath);
            String newFileName = f.getName();
            file = new File(dir, newFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The bitmap from PictureUtil.getSmallBitmap is written into the target file with the
            // limit value 400.
            BitmapCompressor.compressBitmap(bitmap, 400, file);
            // Hands the path of the written copy to PictureUtil.galleryAddPic.
            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    private void nameDialog() {
        // The text typed here becomes the photo's file name, and the compressed copy keeps that
        // name.
        final android.widget.EditText editText = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入图片名称");
        builder.setView(editText);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileName = String.valueOf(editText.getText());
                // An AlertDialog closes on its positive button either way, so an empty name ends
                // the flow with only the toast.
                if ("".equals(fileName)) {
                    ToastUtil.toast(AddPaySubmitFileActivity.this, "请输入图片名称！");
                } else {
                    dialog.dismiss();

                    photoPath = Environment.getExternalStorageDirectory().getPath() + "/MobileOffice/Photos";
                    // For example, the name "r1" gives ".../MobileOffice/Photos/r1.jpg". Reusing a
                    // name in the same row overwrites that copy and adds the name to the list
                    // again.
                    photoPath = photoPath + "/" + fileName + ".jpg";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoUri = Uri.fromFile((new File(photoPath)));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // The result arrives in onActivityResult with request code 3000.
                    startActivityForResult(intent, 3000);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * filePosition is a grid position, which is the same as an index into the row's files array
     * because the add cell is always last.
     */
    public void deleteDialog(final int filePosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user has to choose one of the two buttons.
        builder.setCancelable(false);
        builder.setMessage("是否删除该照片");
        builder.setTitle("提示！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletes the file at the grid position and the name that matches its file name.
                File[] mFiles = (File[]) affixList.get(mPosition).get("files");
                // The array row i holds is the one the grid was built from, so the index matches
                // the cell that was long-pressed.
                mFiles[filePosition].delete();

                ArrayList<String> name = (ArrayList<String>) affixList.get(mPosition).get("name");
                // Removes only the first name equal to the file's name. If the file was never
                // added in this screen, nothing is removed from the list.
                name.remove(mFiles[filePosition].getName());

                // The array is listed again so the grid loses the deleted cell and later indices
                // stay aligned.
                affixList.get(mPosition).put("files", new File(filesUri + "/Affix" + affixList.get(mPosition).get("number")).listFiles());
                affixAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Handles the reply to the multipart upload started by the commit button.
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                // Success needs both the top-level success flag and data.flag. The server's msg is
                // shown only when success is false.
                if (success) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    Boolean flag = dataObject.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(AddPaySubmitFileActivity.this, "上传成功！");
                    } else {
                        Toast.makeText(AddPaySubmitFileActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddPaySubmitFileActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AddPaySubmitFileActivity.this, "请求失败！");
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // A timeout prompts a network check. Server errors and every other error share the
            // request-failure message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(AddPaySubmitFileActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AddPaySubmitFileActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AddPaySubmitFileActivity.this, R.string.warn_request_fail);
            }
        }
    }

    /**
     * Draws one list item per row: a type label that opens the popup and a grid of that row's
     * photos ending with an add cell.
     */
    private class AffixAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Shared across getView calls. It only holds the holder of the view currently being bound.
         */
        private ViewHolder holder = null;
        private ArrayList<Map<String, Object>> list;

        public AffixAdapter(ArrayList<Map<String, Object>> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(AddPaySubmitFileActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_add_pay_submit_file, null);
                holder.tvType = (TextView) convertView.findViewById(R.id.tv_item_add_pay_submit_file_type);
                holder.mGv = (GridView) convertView.findViewById(R.id.gv_item_add_pay_submit_file);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            File[] files = (File[]) list.get(position).get("files");
            // A new grid adapter is made on every bind, so after notifyDataSetChanged each row
            // shows its current files array.
            PictureAdapter myAdapter = new PictureAdapter(files);
            holder.mGv.setAdapter(myAdapter);
            // An empty typeName gives an empty label until a type is chosen.
            holder.tvType.setText(String.valueOf(list.get(position).get("typeName")));

            // Listeners are set again on every bind because a recycled view may have shown another
            // row, and each one captures this row's position.
            holder.tvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before the popup opens, because the popup's item tap writes into
                    // affixList at mPosition.
                    mPosition = position;
                    if (typeWindow.isShowing()) {
                        typeWindow.dismiss();
                    }
                    typeWindow.showAtLocation(findViewById(R.id.ll_add_pay_submit_file), Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.5f);
                }
            });
            holder.mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    mPosition = position;
                    // The cell at the last adapter position is treated as the add cell and opens
                    // the name dialog. Other cells do nothing on a short tap.
                    if (position1 == parent.getCount() - 1) {
                        nameDialog();
                    }
                }
            });
            holder.mGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position1, long id) {
                    mPosition = position;
                    // The add cell cannot be deleted. Other cells open the confirm dialog for that
                    // file.
                    if (position1 != parent.getCount() - 1) {
                        deleteDialog(position1);
                    }
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
            return convertView;
        }

        class ViewHolder {
            public GridView mGv;
            public TextView tvType;
        }
    }

    /**
     * 选取照片gridview
     */
    private class PictureAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private File[] files;

        public PictureAdapter(File[] files) {
            this.files = files;
            inflater = LayoutInflater.from(AddPaySubmitFileActivity.this);
        }

        @Override
        public int getCount() {

            // One cell more than the file count for the trailing add cell. A null listing from
            // listFiles still shows just the add cell.
            return files == null ? 1 : files.length + 1;
        }

        @Override
        public Object getItem(int position) {

            return files[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
            }
            ImageView imgv = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload);
            // Every position before the last is a file, loaded by URI. The last position shows the
            // add icon.
            if (position < getCount() - 1) {
                File file = files[position];
                imgv.setImageURI(Uri.fromFile(file));
            } else {
                imgv.setImageResource(R.mipmap.ic_members_add);
            }
            return convertView;
        }
    }

    /**
     * Supplies the type names shown in the popup, one text row per typeList entry.
     */
    private class TypeWindowAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ViewHolder holder = null;
        private ArrayList<Map<String, String>> list;

        public TypeWindowAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(AddPaySubmitFileActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_add_pay_submit_file_type_window, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_add_pay_submit_file_type_window_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Shows only the name. The id is read from typeList when an entry is tapped.
            holder.tvName.setText(String.valueOf(list.get(position).get("name")));
            return convertView;
        }

        class ViewHolder {
            public TextView tvName;
        }
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it while the type popup is shown, and
     * 1 restores it on dismiss.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
