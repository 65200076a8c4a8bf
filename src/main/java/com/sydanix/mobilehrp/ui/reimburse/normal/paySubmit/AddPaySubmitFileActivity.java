package com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.AffixInfo;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobilehrp.util.RGBLuminanceSource;
import com.sydanix.mobilehrp.util.Util;
import com.sydanix.mobilehrp.widget.MyGridView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 费用报销增加附件的界面
 */

public class AddPaySubmitFileActivity extends BaseActivity {
    /**
     * Attachments being edited; the same list object is held by AffixAdapter, so in-place changes
     * appear after notifyDataSetChanged, and this list is the result on commit.
     */
    private ArrayList<AffixInfo> affixList;
    private ArrayList<PaySubDetail> feeList;
    /**
     * Type entries from the server, each a map with "id" and "name"; its size also caps how many
     * attachments can be added.
     */
    private ArrayList<Map<String, String>> typeList;
    /**
     * Highest attachment number handed out so far; it is the folder suffix for the next attachment
     * and is only ever incremented here, so numbers are not reused after a removal.
     */
    private int affixNumber;                                 //附件的编号
    /**
     * Number of the attachment whose folder receives the photo being taken; set when the name is
     * confirmed and read by compressImage and onActivityResult.
     */
    private int affixFileNumber;                             //使用照相的附件编号
    private int feeNumber;                                  //明细的编号
    /**
     * Row index that the next type choice, camera result or delete acts on; it must still point to
     * the same attachment when the camera returns, because onActivityResult indexes affixList with
     * it.
     */
    private int mPosition;                                   //当前操作的附件位置
    private DisplayMetrics dm;
    /**
     * Full path of the original camera output; set in nameDialog and passed to compressImage after
     * the camera returns.
     */
    private String photoPath;
    /**
     * Snapshot of the attachments as they were on entry, with File entries pointing at the copies
     * in copyFilesUri; backCheck compares against it and backDialog restores from it.
     */
    private ArrayList<AffixInfo> tempAffixList;             //临时附件
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";        //存放上传照片的文件夹
    /**
     * Holds the snapshot copies, one AffixInfo<n> subfolder per attachment; onDestroy deletes the
     * whole folder.
     */
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";  //本次上传后的照片的修改复制缓存；
    private String attFileName = "";
    private String attType = "";

    private Button btnContinue;                               //继续添加
    private Button btnCommit;                                // 提交
    private PopupWindow typeWindow;                           //类型选择弹窗
    private ListView mLv;
    private LoadingDialog loadingDialog;
    private AffixAdapter affixAdapter;
    private ListView lvType;
    private TypeWindowAdapter typeWindowAdapter;
    private LinearLayout llAffix;

    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pay_submit_file);
        setLeftTitle("添加附件");
        // Both extras must be present, because init calls size() on them without a null check.
        affixList = (ArrayList<AffixInfo>) getIntent().getSerializableExtra("affixList");
        tempAffixList = new ArrayList<>();
        feeList = (ArrayList<PaySubDetail>) getIntent().getSerializableExtra("feeList");
        // The order matters: init creates typeList and dm, which initTypeWindow uses; initView
        // needs llAffix found in init; loadType comes last so its response fills the same typeList
        // the popup adapter already holds.
        init();
        initView();
        initTypeWindow();
        loadType();
    }

    /**
     * 初始化数据
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        typeList = new ArrayList<>();
        mLv = (ListView) findViewById(R.id.lv_add_pay_submit_file);
        affixAdapter = new AffixAdapter(affixList);
        mLv.setAdapter(affixAdapter);
        btnContinue = (Button) findViewById(R.id.btn_add_pay_submit_file_add);
        btnCommit = (Button) findViewById(R.id.btn_add_pay_submit_file_commit);
        llAffix = (LinearLayout) findViewById(R.id.ll_add_pay_submit_file_affix);


        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the type list arrives typeList is empty while affixList holds at least one
                // entry, so every press before then shows the limit toast; later, with 3 types and
                // 3 attachments, a fourth is refused.
                if (affixList.size() >= typeList.size()) {
                    ToastUtil.toast(AddPaySubmitFileActivity.this, "已达到最大附件数！");
                } else {
                    // The number is raised before addAffix so the new attachment gets a fresh
                    // folder; with attachments 1, 2, 3 and number 2 removed, the next one is still
                    // 4.
                    affixNumber++;
                    addAffix();
                    initView();
                }
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean b = true;
                // Commit needs at least one file in every attachment; a single untouched
                // attachment has an empty file array, so commit is refused.
                for (int i = 0; i < affixList.size(); i++) {
                    if (affixList.get(i).getFiles().length == 0) {
                        b = false;
                        break;
                    }
                }

                if (b) {
                    Intent intent = new Intent();
                    intent.putExtra("affixList", affixList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.toast(AddPaySubmitFileActivity.this, "附件信息不完整！");
                }
            }
        });

        // The title-bar back button and the hardware back key (onKeyDown) share this rule: finish
        // silently when nothing changed, otherwise ask before discarding.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                if (backCheck())
                    finish();
                else
                    backDialog();
            }
        });


        // With no attachments passed in, attachment 1 is created with its folder, and listFiles
        // picks up any files already present in that folder.
        if (affixList.size() == 0) {
            affixNumber = 1;
            String affixDir1 = filesUri + "/AffixInfo" + affixNumber;
            File mAffixDir1 = new File(affixDir1);
            if (!mAffixDir1.exists()) {
                mAffixDir1.mkdirs();
            }
            AffixInfo affixInfo = new AffixInfo();
            affixInfo.setNumber(affixNumber);
            affixInfo.setName(new ArrayList<String>());
            affixInfo.setTypeId("");
            affixInfo.setTypeName("");
            affixInfo.setFiles(new File(affixDir1).listFiles());
            affixList.add(affixInfo);
            affixAdapter.notifyDataSetChanged();
        } else {
            // Continues numbering from the last entry's number, not the largest one, so the
            // incoming list is expected to be in increasing number order.
            affixNumber = affixList.get(affixList.size() - 1).getNumber();
        }

        // Builds the undo snapshot: each attachment's files are copied into
        // copyFilesUri/AffixInfo<n>, and a separate AffixInfo is made whose files are the copies,
        // so backCheck can compare contents and backDialog can copy them back.
        for (int i = 0; i < affixList.size(); i++) {
            AffixInfo affixInfo = affixList.get(i);
            String copyDir = copyFilesUri + "/AffixInfo" + affixInfo.getNumber();
            File mCopyDir = new File(copyDir);
            if (!mCopyDir.exists()) {
                mCopyDir.mkdirs();
            }
            for (int j = 0; j < affixInfo.getFiles().length; j++) {
                FileUtil.CopySdcardFile(affixInfo.getFiles()[j].getPath(), copyDir + "/" + affixInfo.getFiles()[j].getName());
            }
            // A new name list is needed because the live name lists are changed in place (add in
            // nameDialog, set on type change, remove in deleteDialog), and a shared list would
            // change the snapshot too.
            ArrayList<String> tempName = new ArrayList<>();
            tempName.addAll(affixInfo.getName());
            AffixInfo tempInAffixInfo = new AffixInfo();
            tempInAffixInfo.setNumber(affixInfo.getNumber());
            tempInAffixInfo.setName(tempName);
            tempInAffixInfo.setTypeId(affixInfo.getTypeId());
            tempInAffixInfo.setTypeName(affixInfo.getTypeName());
            tempInAffixInfo.setFiles(new File(copyDir).listFiles());
            tempAffixList.add(tempInAffixInfo);
        }

        // An empty fee list gets one blank detail numbered 1; otherwise numbering continues from
        // the last detail's number.
        if (feeList.size() == 0) {
            //初始化默认费用明细信息
            feeNumber = 1;
            PaySubDetail detail = new PaySubDetail();
            detail.setFee("");
            detail.setRemark("");
            detail.setNumber(feeNumber);
            feeList.add(detail);
        } else {
            feeNumber = feeList.get(feeList.size() - 1).getNumber();
        }
    }

    /**
     * 初始化视图信息
     */
    private void initView() {
        // Rebuilds the whole tag row on each call, so it must be called again after any add or
        // remove to keep the labels in step with affixList.
        llAffix.removeAllViews();
        for (int i = 0; i < affixList.size(); i++) {
            // The attachment number is captured instead of the index i, because indexes shift once
            // an earlier tag is removed, while the number identifies the entry.
            final int mNumber = affixList.get(i).getNumber();
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lineParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0, 0, 0);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imgParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_2dp), 0, 0, 0);

            LinearLayout llTag = new LinearLayout(this);
            llTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_add_pay_submit_file_affix));
            llTag.setGravity(Gravity.CENTER_VERTICAL);
            llTag.setOrientation(LinearLayout.HORIZONTAL);
            llTag.setPadding(getResources().getDimensionPixelOffset(R.dimen.distance_10dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_2dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_5dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_2dp));
            llTag.setLayoutParams(lineParams);
            llTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a tag deletes that attachment's files and removes it from the list;
                    // when it is the only one it is kept but reset to empty, so the screen keeps
                    // at least one attachment, and the folder itself is left in place.
                    if (affixList.size() != 1) {
                        for (int j = 0; j < affixList.size(); j++) {
                            if (affixList.get(j).getNumber() == mNumber) {
                                for (File file : affixList.get(j).getFiles()) {
                                    file.delete();
                                }
                                affixList.remove(j);
                                break;
                            }
                        }
                    } else {
                        for (File file : affixList.get(0).getFiles()) {
                            file.delete();
                        }
                        affixList.get(0).setName(new ArrayList<String>());
                        affixList.get(0).setTypeId("");
                        affixList.get(0).setTypeName("");
                        affixList.get(0).setFiles(new File[0]);
                    }
                    affixAdapter.notifyDataSetChanged();
                    initView();
                }
            });

            TextView textView = new TextView(this);
            // Labels are positional, so after removing the second of three attachments the former
            // third is shown as 附件2, even though its folder number stays 3.
            textView.setText("附件" + (i + 1));
            textView.setTextColor(getResources().getColor(R.color.main_text));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_28px));
            textView.setLayoutParams(textParams);
            llTag.addView(textView);

            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.mipmap.ic_performance_record_detail_close);
            imageView.setLayoutParams(imgParams);
            llTag.addView(imageView);

            llAffix.addView(llTag);
        }
    }

    /**
     * 新增一条附件信息
     */
    private void addAffix() {
        String affixDir = filesUri + "/AffixInfo" + affixNumber;
        File mAffixDir = new File(affixDir);
        if (!mAffixDir.exists()) {
            mAffixDir.mkdirs();
        }
        AffixInfo affixInfo = new AffixInfo();
        affixInfo.setNumber(affixNumber);
        affixInfo.setName(new ArrayList<String>());
        affixInfo.setTypeId("");
        affixInfo.setTypeName("");
        affixInfo.setFiles(new File(affixDir).listFiles());
        affixList.add(affixInfo);
        affixAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化选择类型窗口
     */
    private void initTypeWindow() {
        View popTypeView = getLayoutInflater().inflate(R.layout.pop_add_pay_submit_file_type, null);
        lvType = (ListView) popTypeView.findViewById(R.id.lv_pop_add_pay_submit_file_type);
        typeWindowAdapter = new TypeWindowAdapter(typeList);
        lvType.setAdapter(typeWindowAdapter);
        lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                typeWindow.dismiss();
                Boolean b = true;
                // String.valueOf turns a missing key into "null" instead of throwing.
                String tempTypeId = String.valueOf(typeList.get(i).get("id"));
                String tempTypeName = String.valueOf(typeList.get(i).get("name"));
                // The duplicate check includes the attachment at mPosition itself, so choosing the
                // type it already has also shows the toast and changes nothing.
                for (int j = 0; j < affixList.size(); j++) {
                    if (tempTypeId.equals(affixList.get(j).getTypeId())) {
                        b = false;
                        ToastUtil.toast(AddPaySubmitFileActivity.this, "已存在该类型！");
                        break;
                    }
                }
                if (b) {
                    // Photo names start with the old type name because the add tile suggests
                    // "<type>_<n>". So each name gets the old type name swapped for the new one,
                    // and the file on disk carrying the old name is renamed to match.
                    if (affixList.get(mPosition).getName().size() > 0) {
                        String oldTypeName = affixList.get(mPosition).getTypeName();
                        String filesDir = filesUri + "/AffixInfo" + affixList.get(mPosition).getNumber();
                        for (int j = 0; j < affixList.get(mPosition).getName().size(); j++) {
                            String oldName = affixList.get(mPosition).getName().get(j);
                            affixList.get(mPosition).getName().set(j, oldName.replace(oldTypeName, tempTypeName));
                            // For example, with type Taxi changed to Hotel, "Taxi_1.jpg" becomes
                            // "Hotel_1.jpg" both in the list and on disk; a custom name without
                            // the old type text is left unchanged, and the folder is listed again
                            // afterwards so the File entries point to the new paths.
                            new File(filesDir + "/" + oldName).renameTo(new File(filesDir + "/" + affixList.get(mPosition).getName().get(j)));
                        }
                        affixList.get(mPosition).setFiles(new File(filesDir).listFiles());
                    }
                    // The type is stored whether or not the attachment has photos yet.
                    affixList.get(mPosition).setTypeId(tempTypeId);
                    affixList.get(mPosition).setTypeName(tempTypeName);
                    affixAdapter.notifyDataSetChanged();
                }
            }
        });

        // The popup is four fifths of the screen width, for example 864 px on a 1080 px wide
        // display.
        int width = dm.widthPixels * 4 / 5;
        typeWindow = new PopupWindow(popTypeView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        typeWindow.setBackgroundDrawable(new BitmapDrawable());
        typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming that AffixAdapter applies when it shows the popup.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 加载附件类型列表
     */
    private void loadType() {
        // Sends the login credentials, unit, organisation and a date from getDate; the reply is
        // handled asynchronously by getTypeResponseListener, which fills typeList.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_AFFIX_TYPE, params, new getTypeResponseListener()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3000 is the camera request started from nameDialog.
        if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {//照相处理
            // compressImage writes a reduced copy under the same file name into folder
            // affixFileNumber; the whole folder is then listed again instead of one file being
            // appended.
            File mFileTemp = compressImage(photoPath);
            if (mFileTemp == null || !mFileTemp.exists()) {
                ToastUtil.toast(this, "文件不存在");
            } else {
                AffixInfo tempAffixInfo = affixList.get(mPosition);
                tempAffixInfo.setFiles(new File(filesUri + "/AffixInfo" + affixFileNumber).listFiles());
                affixAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 3000 && resultCode == Activity.RESULT_CANCELED) {//取消照相处理
            // The name was added to the list before the camera started, so a cancelled capture
            // removes the last name to keep names matched to files.
            ArrayList<String> tempStr = affixList.get(mPosition).getName();
            tempStr.remove(tempStr.size() - 1);
        } else if (requestCode == 4000) {//扫描处理
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                String path = null;
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);

                    if (path == null) {
                        path = Util.getPath(getApplicationContext(), data.getData());
                    }

                }
                cursor.close();

                Result result = scanningImage(path);

                if (result == null) {
                    Log.e("123454321:      ", "未识别到二维码");
                } else {
                    Log.e("123454321:      ", "识别到的二维码" + result.toString());
                }
            } catch (Exception e) {
                Log.e("123454321:      ", "报错信息");
            }
        }
    }

    /**
     * Returns the decoded QR result, or null for an empty path, an image that cannot be decoded,
     * or when no code is found or it fails its checks.
     */
    protected Result scanningImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new LinkedHashMap<DecodeHintType, Object>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 先获取原大小
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, which the sampling loop below reads.
        Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // 逐步加大采样倍数，直到像素数不超过160000
        while (options.outWidth * options.outHeight > 160000) {
            // For example, a 4000x3000 image goes 2000x1500, 1000x750, 500x375, then 250x187,
            // which is under the limit, so inSampleSize ends at 16.
            options.outWidth /= 2;
            options.outHeight /= 2;
            options.inSampleSize *= 2;
        }
        scanBitmap = BitmapFactory.decodeFile(path, options);
        if (scanBitmap == null) {
            return null;
        }
        // The image is turned to gray before it is handed to the luminance source and the hybrid
        // binarizer.
        scanBitmap = ConvertGrayImg(scanBitmap);
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // Only the QR_CODE format is allowed by the hints, and TRY_HARDER makes the reader
            // spend more time searching.
            return reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    //将彩色图转换为灰度图
    public Bitmap ConvertGrayImg(Bitmap bmSrc) {
        int width = bmSrc.getWidth();
        int height = bmSrc.getHeight();
        // One int per pixel, filled row by row with stride equal to the width, so the pixel at (x,
        // y) is at y * width + x.
        int[] pixels = new int[width * height];
        bmSrc.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                int color = pixels[index];
                // Masks and shifts pull the red, green and blue bytes out of the packed ARGB
                // value; the source alpha is ignored.
                int r = (color & 0x00FF0000) >> 16;
                int g = (color & 0x0000FF00) >> 8;
                int b = color & 0x000000FF;
                // Weighted luminance, truncated to an int: pure red (r = 255) gives 76.5, stored
                // as 76, so the pixel becomes 0xFF4C4C4C with the gray repeated in all three
                // channels.
                color = (int) (r * 0.3 + g * 0.59 + b * 0.11);
                color = 0xFF000000 | (color << 16) | (color << 8) | color;
                pixels[index] = color;
            }
        }
        // The result uses RGB_565, so each gray value is stored with reduced precision per channel
        // and has no alpha.
        Bitmap bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bmpGray.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmpGray;
    }

    /**
     * @param imagePath 原图的路径
     * @return 压缩后的图片与本地文件
     * @Description: 图片压缩且保存本地
     */
    private File compressImage(String imagePath) {
        try {
            // 指定照片保存路径（SD卡）
            File image = new File(filesUri + "/AffixInfo" + affixFileNumber);
            // 压缩后的图片
            Bitmap originalImage = PictureUtil.getSmallBitmap(imagePath);
            // 保存图片的完整路径(SD卡路径+图片名称)
            String fileName = new File(imagePath).getName();
            // The compressed file keeps the camera file's name, which matches the name recorded in
            // nameDialog, so deleteDialog and the type rename can find it by name.
            File mFileTemp = new File(image, fileName);
            // The file is created only if absent, so a second photo with the same name writes to
            // the same file instead of adding a new one.
            if (!mFileTemp.exists()) {
                mFileTemp.createNewFile();
            }
            BitmapCompressor.compressBitmap(originalImage, 150, mFileTemp);
            PictureUtil.galleryAddPic(AddPaySubmitFileActivity.this, mFileTemp.getAbsolutePath());

            // Returns null when creating the file throws an IOException, and onActivityResult then
            // shows a file-missing toast.
            return mFileTemp;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 给照片用户自定义命名
     */
    private void nameDialog(String defaultName, final int mNumber) {
        // The suggested name comes from the add tile, for example "Taxi_3", with the cursor placed
        // at its end.
        final EditText editText = new EditText(this);
        editText.setText(defaultName);
        editText.setSelection(defaultName.length());

        AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
        inputDialog.setTitle("请输入图片名称").setView(editText);
        inputDialog.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String fileName = String.valueOf(editText.getText());
                        // An empty name shows a toast and does not start the camera.
                        if ("".equals(fileName)) {
                            ToastUtil.toast(AddPaySubmitFileActivity.this, "请输入图片名称！");
                        } else {
                            dialog.dismiss();
                            // Folder number and name are recorded before the camera starts,
                            // because onActivityResult relies on them when the photo returns, and
                            // the name is removed again if the capture is cancelled.
                            affixFileNumber = mNumber;
                            // ".jpg" is added here, so the name list holds plain file names that
                            // match the files in the attachment folder.
                            affixList.get(mPosition).getName().add(fileName + ".jpg");
                            photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos"; // 在sd中存放照片的路径
                            photoPath = photoPath + "/" + fileName + ".jpg";
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上启用
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        FileProvider.getUriForFile(AddPaySubmitFileActivity.this,
                                                "com.sydanix.mobileoffice.fileProvider",
                                                new File(photoPath)));
                            } else {//7.0以下的用
                                intent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(photoPath)));
                            }
                            startActivityForResult(intent, 3000);
                        }
                    }
                });
        inputDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        inputDialog.create().show();
    }

    /**
     * 删除的提示DIalog
     */
    public void deleteDialog(final int filePosition, final int mNumber) {
        // filePosition indexes the attachment's current file array, which is the same array the
        // grid was built from, so grid cell i is file i.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("是否删除该照片");
        builder.setTitle("提示！");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                // The file and the name equal to its file name are removed, then the folder is
                // re-listed.
                affixList.get(mPosition).getFiles()[filePosition].delete();
                affixList.get(mPosition).getName().remove(affixList.get(mPosition).getFiles()[filePosition].getName());
                affixList.get(mPosition).setFiles(new File(filesUri + "/AffixInfo" + mNumber).listFiles());
                affixAdapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 退出是否保存更改的Dialog
     */
    public void backDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("返回将不会保存当前页面的内容，是否继续？");
        builder.setTitle("提示！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // A snapshot holding a single attachment with no type or no photos is treated as
                // having no attachments, so the caller receives an empty list.
                if (tempAffixList.size() == 1 && ("".equals(tempAffixList.get(0).getTypeName()) || tempAffixList.get(0).getName().size() == 0)) {
                    tempAffixList = new ArrayList<>();
                }
                // All current files are deleted first, so photos added in this session disappear
                // and the folders can be refilled from the snapshot copies.
                for (int i = 0; i < affixList.size(); i++) {
                    AffixInfo tempAffixInfo = affixList.get(i);
                    File[] tempFiles = tempAffixInfo.getFiles();
                    for (int j = 0; j < tempFiles.length; j++) {
                        tempFiles[j].delete();
                    }
                }
                if (tempAffixList.size() != 0) {
                    for (int i = 0; i < tempAffixList.size(); i++) {
                        AffixInfo affixInfo = tempAffixList.get(i);
                        String copyDir = filesUri + "/AffixInfo" + affixInfo.getNumber();
                        for (int j = 0; j < affixInfo.getFiles().length; j++) {
                            FileUtil.CopySdcardFile(affixInfo.getFiles()[j].getPath(), copyDir + "/" + affixInfo.getFiles()[j].getName());
                        }
                        // Listing the folder again points the returned entries at filesUri instead
                        // of the cache, which onDestroy deletes.
                        affixInfo.setFiles(new File(copyDir).listFiles());
                    }
                }
                dialog.dismiss();
                Intent intent = new Intent();
                // The snapshot is returned with RESULT_OK, so the caller gets the state from
                // before this screen's edits.
                intent.putExtra("affixList", tempAffixList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 检查当前页面和临时文件是否相同
     *
     * @return boolean
     */
    private boolean backCheck() {
        // Returns true only when both lists match at each position in number, type id, type name,
        // ordered names, file count and per-file MD5; files are paired by array position, so the
        // same contents listed in a different order count as a change.
        if (tempAffixList.size() != affixList.size()) {
            return false;
        }
        for (int i = 0; i < affixList.size(); i++) {
            AffixInfo affixInfo = affixList.get(i);
            AffixInfo tempAffixInfo = tempAffixList.get(i);
            if (!affixInfo.getTypeId().equals(tempAffixInfo.getTypeId())) {
                return false;
            }
            if (!affixInfo.getTypeName().equals(tempAffixInfo.getTypeName())) {
                return false;
            }
            if (affixInfo.getNumber() != tempAffixInfo.getNumber()) {
                return false;
            }
            if (affixInfo.getName().size() != tempAffixInfo.getName().size()) {
                return false;
            }
            if (affixInfo.getName().size() != 0) {
                for (int j = 0; j < affixInfo.getName().size(); j++) {
                    if (!affixInfo.getName().get(j).equals(tempAffixInfo.getName().get(j))) {
                        return false;
                    }
                }
            }
            if (affixInfo.getFiles().length != tempAffixInfo.getFiles().length) {
                return false;
            }
            if (affixInfo.getFiles().length != 0) {
                for (int j = 0; j < affixInfo.getFiles().length; j++) {
                    if (!FileUtil.getMd5sum(affixInfo.getFiles()[j].getPath()).equals(FileUtil.getMd5sum(tempAffixInfo.getFiles()[j].getPath()))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The whole activity window is dimmed when set to 0.5 while the type popup shows, and
        // restored with 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes every snapshot copy, so tempAffixList's files are valid only while this activity
        // is alive.
        FileUtil.clearFolderAndFile(new File(copyFilesUri));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down counts, so holding the key does not repeat it; returning true
        // consumes the event so the default back action does not also finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (backCheck())
                finish();
            else
                backDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 附件信息Adapter
     */
    private class AffixAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<AffixInfo> list;
        /**
         * The holder is a field that is reassigned on each getView call, so it is only valid
         * within that call.
         */
        private ViewHolder holder = null;

        public AffixAdapter(ArrayList<AffixInfo> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(AddPaySubmitFileActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public AffixInfo getItem(int position) {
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
                holder.mGv = (MyGridView) convertView.findViewById(R.id.gv_item_add_pay_submit_file);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listeners below capture the file array, type name and number as they were when
            // the row was bound, so they act on the data as of the last notifyDataSetChanged.
            final File[] mFiles = list.get(position).getFiles();
            final String typeName = list.get(position).getTypeName();
            final int mNumber = list.get(position).getNumber();

            // Every bind creates a new picture adapter from the current file array, which is how
            // added or deleted photos reach the grid.
            final PictureAdapter pictureAdapter = new PictureAdapter(mFiles);
            holder.mGv.setAdapter(pictureAdapter);

            holder.tvType.setText(typeName);

            holder.tvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is stored before the popup opens so the popup's item handler knows
                    // which attachment to change.
                    mPosition = position;
                    if (typeWindow.isShowing()) {
                        typeWindow.dismiss();
                    }
                    typeWindow.showAtLocation((View) findViewById(R.id.ll_add_pay_submit_file), Gravity.CENTER, 0, 0);
                    //设置背景图片遮盖效果
                    backgroundAlpha(0.5f);
                }
            });

            holder.mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mPosition = position;
                    // Photos cannot be added before a type is chosen, because the suggested name
                    // starts with the type name.
                    if ("".equals(typeName)) {
                        ToastUtil.toast(AddPaySubmitFileActivity.this, "请先选择附件类型！");
                        if (typeWindow.isShowing()) {
                            typeWindow.dismiss();
                        }
                        typeWindow.showAtLocation((View) findViewById(R.id.ll_add_pay_submit_file), Gravity.CENTER, 0, 0);
                        //设置背景图片遮盖效果
                        backgroundAlpha(0.5f);
                    } else {
                        // The last child is the add tile that PictureAdapter appends after the
                        // photos; every other cell is a photo.
                        if (i == adapterView.getChildCount() - 1) {
                            // The suggested number starts at the photo count plus one and skips
                            // names already taken: with type Taxi and photos Taxi_1.jpg and
                            // Taxi_3.jpg, the add tile is at i = 2, n = 3 is taken, so "Taxi_4" is
                            // offered.
                            int n = i + 1;
                            while (list.get(position).getName().contains(typeName + "_" + n + ".jpg")) {
                                n++;
                            }
                            nameDialog(typeName + "_" + n, mNumber);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(AddPaySubmitFileActivity.this, AssetUploadImageActivity.class);
                            // A photo cell opens the image screen with that file's path.
                            intent.putExtra("file", mFiles[i].getPath());
                            startActivity(intent);
                        }
                    }
                }
            });

            holder.mGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mPosition = position;
                    // A long press on a photo asks to delete it; on the add tile it returns false,
                    // so the event is not consumed.
                    if (i != adapterView.getChildCount() - 1) {
                        deleteDialog(i, mNumber);
                        return true;
                    }
                    return false;
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView tvType;
            public MyGridView mGv;
        }

    }

    /**
     * 照片显示的Adapter
     */
    private class PictureAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private File[] files;

        public PictureAdapter(File[] files) {
            this.files = files;
            inflater = LayoutInflater.from(AddPaySubmitFileActivity.this);
        }

        public int getCount() {
            if (files != null) {
                // One extra cell for the add tile; when the file array is null (listFiles gives
                // null if the folder cannot be listed) only the add tile is shown.
                return files.length + 1;
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int i) {
            return files[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.grid_item_asset_upload, viewgroup, false);
            }
            ImageView imageView = view
                    .findViewById(R.id.imgv_item_asset_upload);


            // Every position but the last shows its file, and the last shows the add icon; both
            // branches set the image, so a reused view never keeps an old picture.
            if (i < getCount() - 1) {
                imageView.setImageURI(Uri.fromFile(files[i]));
            } else {
                imageView.setImageResource(R.mipmap.ic_members_add);
            }
            return view;
        }
    }

    /**
     * 类型下拉Adapter
     */
    private class TypeWindowAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Map<String, String>> list;
        private ViewHolder holder = null;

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
            holder.tvName.setText(String.valueOf(list.get(position).get("name")));
            return convertView;
        }

        class ViewHolder {
            public TextView tvName;
        }
    }

    /**
     * 加载附件类型列表接口
     */
    private class getTypeResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * The loading dialog covers the type request from start to finish.
         */
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        Map<String, String> map = new HashMap<>();
                        map.put("id", id);
                        map.put("name", name);
                        typeList.add(map);
                    }
                    typeWindowAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(),
                            msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传接口的响应处理
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {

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
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    Boolean flag = jsonObject.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(AddPaySubmitFileActivity.this, "上传成功！");
                    } else {
                        Toast.makeText(AddPaySubmitFileActivity.this,
                                "上传失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddPaySubmitFileActivity.this,
                            msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AddPaySubmitFileActivity.this, "请求失败！");
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // A timeout gets the check-network message; server errors and all other errors get the
            // request-failed message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(AddPaySubmitFileActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AddPaySubmitFileActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AddPaySubmitFileActivity.this, R.string.warn_request_fail);
            }
        }
    }
}
