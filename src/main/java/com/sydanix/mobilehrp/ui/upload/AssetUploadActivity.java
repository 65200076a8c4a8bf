/*
 * Lets the user attach photos to an asset identified by a scanned QR code, keeps compressed copies
 * in an app-private upload folder, and sends them to the server one photo per request. A scan
 * fills zicbh and zicmc, a confirmation dialog posts a check request, and its reply either shows a
 * popup of photos the server already holds (decoded from hex into a preview folder) or opens the
 * camera/album chooser. Photos are named zicbh#zicmc#number.jpg, which loadData splits back into
 * the ids, names and numbers lists that share indexes with files. Uploading walks position from 0
 * to fileSize - 1, each success starting the next request.
 */
package com.sydanix.mobilehrp.ui.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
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
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.ProgressDialog;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产上传
 */

public class AssetUploadActivity extends BaseActivity {
    /**
     * 拍照图片上传
     */
    private GridView mGv;
    private MyAdapter myAdapter;
    private String zicbh, zicmc;
    /**
     * Snapshot of the upload folder taken by loadData; the ids, names and numbers lists hold the
     * same indexes, and the grid's add cell sits one past its end.
     */
    private File[] files;//本地上传文件集合
    private String uploadPhotosUri;//上传的文件路径
    private String previewPhotosUri;//预览的文件路径
    private List<String> ids;
    private List<String> names;
    private List<String> numbers;
    /**
     * Scratch input for splitName: each call consumes one #-separated segment, so callers assign a
     * file name here and then call splitName three times in a row.
     */
    private String fileName = "";
    /**
     * Index in files of the photo being uploaded; the submit button resets it to 0 and
     * UploadPhotosResponseListener advances it after each accepted photo. The listener parameters
     * named position shadow it.
     */
    private int position;
    private ProgressDialog progressDialog;
    /**
     * File count at the last loadData; the upload chain ends when position reaches fileSize - 1.
     */
    private int fileSize;
    /**
     * Set once the server accepts any photo; both back paths then return RESULT_OK to the caller.
     */
    private Boolean hasChange = false;
    private GridView gvPreview;
    private PopupWindow previewWindow;
    private MyPreviewAdapter myPreviewAdapter;
    private LoadingDialog loadingDialog;
    private String photoPath;
    /**
     * Sequence number for the next photo's name: each check reply resets it to 1 and raises it
     * past the highest number seen, and each stored photo adds one.
     */
    private int number;
    /**
     * Preview folder listing from the last loadPreviewFiles; the popup's dismiss listener deletes
     * these files.
     */
    private File[] previewFiles;
    /**
     * Screen size, filled in init and read by initPreviewWindow to size the popup.
     */
    private DisplayMetrics dm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set, so this comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_upload);
        setLeftTitle("资产上传");

        // init must come first: initPreviewWindow reads dm, and loadData needs mGv, both set up
        // there.
        init();
        initPreviewWindow();
        loadData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mGv = (GridView) findViewById(R.id.gv_asset_upload);
        setOnHeaderRightTextClickListener("提交", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // files comes from the last loadData; with no photos nothing is sent, otherwise
                // the chain starts at index 0 and continues from the response listener.
                if (files.length == 0) {
                    ToastUtil.toast(AssetUploadActivity.this, "没有图片可上传！");
                } else {
                    position = 0;
                    uploadPhotos();

                }
            }
        });
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK only when at least one photo was accepted, so the caller can tell
                // whether anything changed.
                if (hasChange) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The last cell is the add cell from MyAdapter.getCount, so it starts the scanner
                // (request 3000) instead of opening a photo; with 3 photos the count is 4 and
                // position 3 scans.
                if (position == parent.getCount() - 1) {
                    Intent intent = new Intent();
                    intent.setClass(AssetUploadActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 3000);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(AssetUploadActivity.this, AssetUploadImageActivity.class);
                    // Photo cells open AssetUploadImageActivity with edit "1"; when it returns
                    // cancelled (request 3002), onActivityResult rereads the folder.
                    intent.putExtra("file", files[position].getPath());
                    intent.putExtra("edit", "1");
                    startActivityForResult(intent, 3002);
                }
            }
        });
        mGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning false for the add cell leaves the long press unconsumed; photo cells
                // ask before deleting.
                if (position != parent.getCount() - 1) {
                    deleteDialog(position);
                    return true;
                }
                return false;
            }
        });
    }

    private void initPreviewWindow() {
        // Inflated once in onCreate; the same popup is reused every time a check reply reports
        // existing photos.
        View view = this.getLayoutInflater().inflate(R.layout.pop_asset_upload_preview, null);
        gvPreview = (GridView) view.findViewById(R.id.gv_pop_asset_upload_preview);
        TextView tvAdd = (TextView) view.findViewById(R.id.tv_pop_asset_upload_preview_add);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points photoPath at a Photos file named after the current asset and number;
                // choosePhotoTypeDialog writes there and compressImage copies it into the upload
                // folder under the same name.
                photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                photoPath += "/" + zicbh + "#" + zicmc + "#" + number + ".jpg";
                choosePhotoTypeDialog();
            }
        });
        loadPreviewFiles();
        // Popup size is five sixths of the width and four fifths of the height; a 1080x1920 screen
        // gives 900x1536.
        int dw = dm.widthPixels * 5 / 6;
        int dh = dm.heightPixels * 4 / 5;
        previewWindow = new PopupWindow(view, dw, dh, true);
        previewWindow.setBackgroundDrawable(new BitmapDrawable());
        previewWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming applied when the popup opens and removes the downloaded
                // previews, so each check reply writes into an empty folder.
                backgroundAlpha(1f);
                for (File file : previewFiles) {
                    file.delete();
                }
            }
        });
    }

    /**
     * Rebuilds all per-photo state from disk, so every change (new photo, delete, finished upload)
     * is shown by calling it again; it also replaces the adapter.
     */
    private void loadData() {
        ids = new ArrayList<>();
        names = new ArrayList<>();
        numbers = new ArrayList<>();
        uploadPhotosUri = this.getExternalFilesDir(null).getPath() + "/MobileOffice/AssetUploadPhotos";
        // mkdirs first so the folder exists and listFiles has something to list on first use.
        new File(uploadPhotosUri).mkdirs();
        files = new File(uploadPhotosUri).listFiles();
        fileSize = files.length;
        // Each name is split in order into id, name and number; A01#Desk#2.jpg yields A01, Desk,
        // then 2, the last through splitName's no-# branch that cuts at the dot.
        for (File file : files) {
            fileName = file.getName();
            String id = splitName();
            String name = splitName();
            String number = splitName();
            ids.add(id);
            names.add(name);
            numbers.add(number);
        }
        myAdapter = new MyAdapter(files);
        mGv.setAdapter(myAdapter);
    }

    private void loadPreviewFiles() {
        // Server photos go to a separate folder from local ones, so deleting previews never
        // touches photos waiting to upload.
        previewPhotosUri = this.getExternalFilesDir(null).getPath() + "/MobileOffice/AssetUploadedPhotos";
        new File(previewPhotosUri).mkdirs();
        previewFiles = new File(previewPhotosUri).listFiles();
        myPreviewAdapter = new MyPreviewAdapter(previewFiles);
        // A fresh adapter is set each time, so the popup grid shows the folder as it is after
        // savePreviewFile.
        gvPreview.setAdapter(myPreviewAdapter);
    }

    /**
     * 图片压缩
     */
    private File compressImage(String filePath) {
        // Reads filePath through PictureUtil.getSmallBitmap and writes it under the same file name
        // into the upload folder, leaving the source in Photos and giving loadData a copy to list.
        // Returns null on IOException, which both callers report as a missing file.
        try {
            File compressedDir = new File(getExternalFilesDir(null) + "/MobileOffice/AssetUploadPhotos");
            Bitmap smallBitmap = PictureUtil.getSmallBitmap(filePath);
            File file = new File(filePath);
            String fileName = file.getName();
            File compressedFile = new File(compressedDir, fileName);
            // The target is created only when absent; an existing file of the same name is reused
            // as the output.
            if (!compressedFile.exists()) {
                compressedFile.createNewFile();
            }
            BitmapCompressor.compressBitmap(smallBitmap, 200, compressedFile);
            // Runs only after the compressed file is written, with its absolute path.
            PictureUtil.galleryAddPic(this, compressedFile.getAbsolutePath());
            return compressedFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins with commas: {"a","b"} gives "a,b" and an empty array gives "". uploadPhotos always
     * passes one element, so the result is that element.
     */
    private String getStringParams(String[] array) {
        String params = "";
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                params = array[i];
            } else {
                params = params + "," + array[i];
            }
        }
        return params;
    }

    /**
     * Returns the text before the first # and strips it plus the # from fileName; with no # left
     * it returns the text before the first dot and leaves fileName as is. Three calls on
     * "A01#Desk#2.jpg" return A01, Desk and 2, so call order matters.
     */
    private String splitName() {
        String returnStr;
        if (this.fileName.contains("#")) {
            returnStr = this.fileName.substring(0, this.fileName.indexOf("#"));
            this.fileName = fileName.substring(fileName.indexOf("#") + 1, fileName.length());
        } else {
            returnStr = this.fileName.substring(0, this.fileName.indexOf("."));
        }
        return returnStr;
    }

    public void deleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick one of the buttons.
        builder.setCancelable(false);
        builder.setMessage("是否删除该照片");
        builder.setTitle("提示！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // position indexes files from the last loadData; loadData then rebuilds the lists
                // so indexes match again.
                files[position].delete();
                loadData();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * isContinue is true after a good scan, where OK posts the check request for zicbh and zicmc
     * with the login credentials; false is a plain notice, as after an upload.
     */
    public void msgDialog(String msg, final Boolean isContinue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setTitle("提示！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isContinue) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("zicbh", zicbh);
                    params.put("zicmc", zicmc);
                    params.put("hrpId", LoginMessage.getUserId());
                    params.put("hrpPwd", LoginMessage.getUserPwd());
                    params.put("hrpUnitId", LoginMessage.getUserUnitId());
                    params.put("authDate", getDate());
                    params.put("orgNo", LoginMessage.getOrgNo());
                    // CheckResponseListener decides from the reply whether to show existing photos
                    // or ask for a new one.
                    JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_CHECK_UPLOAD_ASSET_PHOTOS, params, new CheckResponseListener());
                    Netroid.addRequest(request);
                }
            }
        });
        builder.create().show();
    }

    /**
     * 选择拍照或者本地文件
     */
    private void choosePhotoTypeDialog() {
        // Callers set photoPath first; both choices end with the photo at that path, the camera
        // writing it directly and the album pick being copied there in onActivityResult.
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_asset_upload_type, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(promptsView);
        builder.setTitle("选择方式");
        final AlertDialog dialog = builder.create();
        TextView tvCapturePhoto = (TextView) promptsView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvChooseAlbum = (TextView) promptsView.findViewById(R.id.tv_dialog_asset_upload_type_album);

        //拍照
        tvCapturePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri fileUri = FileProvider.getUriForFile(AssetUploadActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3001);
                dialog.dismiss();
            }
        });
        //相册
        tvChooseAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album pick uses request 3003; onActivityResult resolves the returned URI to a
                // path and copies it.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 上传照片
     */
    private void uploadPhotos() {
        // The first call creates and shows the progress dialog; later calls in the chain only
        // change its text, so position 2 reads as the third picture.
        if (position == 0) {
            progressDialog = new ProgressDialog(this, "正在上传第" + (position + 1) + "个图片...");
            progressDialog.setRoundDialog();
            progressDialog.startDialog();
        } else {
            progressDialog.setMessage("正在上传第" + (position + 1) + "个图片...");
        }
        // One photo per request, with id, name and number taken from the same index of the
        // parallel lists.
        File[] photoFiles = new File[1];
        photoFiles[0] = files[position];
        String[] idsStr = new String[]{ids.get(position)};
        String[] namesStr = new String[]{names.get(position)};
        String[] numbersStr = new String[]{numbers.get(position)};
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("photos", photoFiles);
        params.put("ids", getStringParams(idsStr));
        params.put("names", getStringParams(namesStr));
        params.put("numbers", getStringParams(numbersStr));
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        MultipartRequest request = new MultipartRequest(AppConfig.NetWork.URI_UPLOAD_ASSET_PHOTOS, params, new UploadPhotosResponseListener());
        // 60-second timeout with no retries and no backoff, so a slow upload fails once instead of
        // being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        Netroid.addRequest(request);
    }

    //十六进制字符串转字节数组
    public static byte[] hex2byte(String str) {
        // Returns null for null, empty-after-trim or odd-length input, and for any pair that
        // Integer.decode rejects; "1aFF" gives {0x1A, 0xFF}, the 255 cast to byte as -1.
        if (str == null)
            return null;
        str = str.trim();
        int len = str.length();
        if (len == 0 || len % 2 == 1)
            return null;

        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                //两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
                b[i / 2] = (byte) (Integer.decode("0X" + str.substring(i, i + 2))
                        .intValue());
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    //字节数组转文件
    private void savePreviewFile(String zicbh, String zicmc, int number, byte[] bytes) {
        // Writes the bytes under zicbh#zicmc#number.jpg in the preview folder, the same naming
        // used for local photos.
        try {
            String fileName = previewPhotosUri + "/" + zicbh + "#" + zicmc + "#" + number + ".jpg";

            File file = new File(fileName);
            // Server values become part of the file name, so the canonical path must stay under
            // the preview folder; a name that resolves outside it is skipped without writing.
            String basePath = new File(previewPhotosUri).getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return;
            }

            InputStream in = new ByteArrayInputStream(bytes);

            FileOutputStream fout = new FileOutputStream(file);
            int l = -1;
            byte[] tmp = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1.
            while ((l = in.read(tmp)) != -1) {
                fout.write(tmp, 0, l);
            }
            // 注意关闭的先后顺序，先打开的后关闭，后打开的先关闭
            fout.flush();
            fout.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner result (request 3000 with the scanner's own result code): the text is split into
        // a map, zicgg comes from key "8" when present, and zicbh and zicmc come either from
        // labelled keys or from keys "6" and "7".
        if (requestCode == 3000 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String result = data.getStringExtra("result");
            try {
                String zicgg;
                Map<String, String> jsonMap = StringtoMap.splitStringtoMap(result);
                if (jsonMap.containsKey("8")) {
                    zicgg = String.valueOf(jsonMap.get("8"));
                } else {
                    zicgg = "";
                }
                if (result.contains("资产名称")) {
                    // In the labelled form, a missing asset-number label falls back to the
                    // device-number label.
                    if (result.contains("资产编号")) {
                        zicbh = String.valueOf(jsonMap.get("资产编号"));
                    } else {
                        zicbh = String.valueOf(jsonMap.get("设备编号"));
                    }
                    zicmc = String.valueOf(jsonMap.get("资产名称"));
                } else {
                    zicbh = String.valueOf(jsonMap.get("6"));
                    zicmc = String.valueOf(jsonMap.get("7"));
                }
                // An empty number or name rejects the scan; otherwise the values are shown, and OK
                // starts the check request.
                if ("".equals(zicmc) || "".equals(zicbh)) {
                    Toast.makeText(this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                } else {
                    msgDialog("资产编号：" + zicbh + "\n资产名称：" + zicmc + "\n资产规格：" + zicgg, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "二维码格式错误", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 3001 && resultCode == RESULT_OK) {
            // The camera wrote to photoPath; only the compressed copy in the upload folder counts,
            // and number advances so the next photo of this asset gets a new name.
            File compressedFile = compressImage(photoPath);
            if (compressedFile == null || !compressedFile.exists()) {
                ToastUtil.toast(this, "文件不存在");
            } else {
                number++;
                loadData();
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            // The picked image is copied to photoPath first, so album photos get the same name and
            // compression as camera ones.
            FileUtil.CopySdcardFile(FileUtil.getRealPathFromUri(this, data.getData()), photoPath);
            File compressedFile = compressImage(photoPath);
            if (compressedFile == null || !compressedFile.exists()) {
                ToastUtil.toast(this, "文件不存在");
            } else {
                number++;
                loadData();
            }
        } else if (requestCode == 3002 && resultCode == RESULT_CANCELED) {
            // Viewer came back cancelled: the folder is reread so the grid matches what is on
            // disk.
            loadData();
        }
    }

    /**
     * 返回键：有改动时回传结果后关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same as the header back button: report RESULT_OK when something was uploaded, then
        // finish, consuming the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (hasChange) {
                    setResult(RESULT_OK);
                }
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 0.5 dims the activity behind the preview popup; 1 restores it when the popup closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0~1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Grid of photos the server already holds; a cell opens the photo read-only or retakes it
     * under the same name.
     */
    class MyPreviewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private File[] files;

        public MyPreviewAdapter(File[] files) {
            this.files = files;
            this.inflater = LayoutInflater.from(AssetUploadActivity.this);
        }

        @Override
        public int getCount() {
            return files.length;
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
                convertView = inflater.inflate(R.layout.grid_item_asset_upload_preview, parent, false);
            }
            ImageView imgvPhoto = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload_preview);
            TextView tvCover = (TextView) convertView.findViewById(R.id.tv_item_asset_upload_preview_cover);
            final File file = files[position];
            imgvPhoto.setImageURI(Uri.fromFile(file));
            imgvPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(AssetUploadActivity.this, AssetUploadImageActivity.class);
                    intent.putExtra("file", file.getPath());
                    // edit "0" opens the viewer read-only, unlike the upload grid's "1".
                    intent.putExtra("edit", "0");
                    startActivityForResult(intent, 3002);
                }
            });
            tvCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parses this file's name back into id, name and number and aims photoPath at
                    // a Photos file of that name, so the retake keeps its number and, after
                    // compression in onActivityResult (request 3001), lands in the upload folder.
                    fileName = file.getName();
                    String id = splitName();
                    String name = splitName();
                    String number = splitName();
                    photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                    photoPath += "/" + id + "#" + name + "#" + number + ".jpg";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri fileUri = FileProvider.getUriForFile(AssetUploadActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                    }
                    startActivityForResult(intent, 3001);
                }
            });
            return convertView;
        }
    }

    /**
     * Upload grid: one cell per file in the upload folder, plus a trailing add cell.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private File[] files;

        public MyAdapter(File[] files) {
            this.files = files;
            this.inflater = LayoutInflater.from(AssetUploadActivity.this);
        }

        @Override
        public int getCount() {
            // Always one more than the file count for the add cell; with null files only the add
            // cell shows.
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
            // Recycled views are always given a new image, so an old add icon or photo never stays
            // in a reused cell.
            if (position < files.length) {
                imgv.setImageURI(Uri.fromFile(files[position]));
            } else {
                imgv.setImageResource(R.mipmap.ic_members_add);
            }
            return convertView;
        }
    }

    /**
     * 上传图片响应监听
     */
    private class UploadPhotosResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A photo counts as accepted only when both the outer success and data.flag are
                // true; any other reply shows the server text and stops the chain.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject object = response.getJSONObject("data");
                    Boolean flag = object.getBoolean("flag");
                    String message = object.getString("message");
                    if (flag) {
                        hasChange = true;
                        // At the last index all local upload files are deleted together, the grid
                        // reloads empty and a notice appears; a failure earlier leaves every file
                        // in place, so the next submit starts again from index 0.
                        if (position == fileSize - 1) {
                            progressDialog.stopDialog();
                            for (File file : files) {
                                file.delete();
                            }
                            loadData();
                            msgDialog("上传成功！", false);
                        } else {
                            // Advances and sends the next photo from inside this callback, so
                            // requests go one at a time in order.
                            position++;
                            uploadPhotos();
                        }
                    } else {
                        Toast.makeText(AssetUploadActivity.this, message, Toast.LENGTH_SHORT).show();
                        progressDialog.stopDialog();
                    }
                } else {
                    Toast.makeText(AssetUploadActivity.this, msg, Toast.LENGTH_SHORT).show();
                    progressDialog.stopDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AssetUploadActivity.this, "请求失败！");
                progressDialog.stopDialog();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts get the network warning, all other errors the request-failed text; the
            // progress dialog closes in every case.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(AssetUploadActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AssetUploadActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AssetUploadActivity.this, R.string.warn_request_fail);
            }
            progressDialog.stopDialog();
        }
    }

    /**
     * Handles the reply to the check request from msgDialog; the loading dialog is shown in
     * onPreExecute and hidden in onFinish.
     */
    private class CheckResponseListener extends BasicResponseListener<JSONObject> {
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
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    Boolean flag = jsonObject.getBoolean("flag");
                    // Reset for each checked asset, then raised above every number seen in the
                    // reply or on disk.
                    number = 1;
                    if (flag) {
                        // flag true means the server holds photos: each entry is decoded and saved
                        // as a preview, and number ends at the highest plus one; numbers 1 and 3
                        // leave it at 4.
                        JSONArray jsonArray = jsonObject.getJSONObject("map").getJSONArray("file_content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String zicbh = json.getString("zicbh");
                            String zicmc = json.getString("zicmc");
                            int number = json.getInt("number");
                            byte[] bytes = hex2byte(json.getString("file_content"));
                            savePreviewFile(zicbh, zicmc, number, bytes);
                            if (number > AssetUploadActivity.this.number - 1) {
                                AssetUploadActivity.this.number = number + 1;
                            }
                        }
                        // Relists the preview folder, closes an open popup, then shows it centred
                        // over the main layout with the background dimmed.
                        loadPreviewFiles();
                        if (previewWindow.isShowing()) {
                            previewWindow.dismiss();
                        }
                        previewWindow.showAtLocation((View) AssetUploadActivity.this.findViewById(R.id.ll_asset_upload), Gravity.CENTER, 0, 0);
                        backgroundAlpha((float) 0.5);
                    } else {
                        // flag false: local files of this asset push number past their highest, so
                        // A01#Desk#2.jpg makes it 3, then the chooser opens for a new photo under
                        // that number.
                        for (File file : files) {
                            String fileName = file.getName();
                            if (fileName.contains(zicbh + "#" + zicmc)) {
                                String nameAndNumber = fileName.substring(fileName.indexOf("#") + 1, fileName.length());
                                String numberAndExt = nameAndNumber.substring(nameAndNumber.indexOf("#") + 1, nameAndNumber.length());
                                int number = Integer.parseInt(numberAndExt.substring(0, numberAndExt.indexOf(".")));
                                if (number > AssetUploadActivity.this.number - 1) {
                                    AssetUploadActivity.this.number = number + 1;
                                }
                            }
                        }
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/" + zicbh + "#" + zicmc + "#" + number + ".jpg";
                        choosePhotoTypeDialog();
                    }
                } else {
                    Toast.makeText(AssetUploadActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Parse and file errors are only logged, so the user sees neither the popup nor
                // the chooser.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Each error type gets its own message; this listener keeps no progress dialog of its
            // own to close.
            if (error instanceof TimeoutError) {
                Toast.makeText(AssetUploadActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(AssetUploadActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AssetUploadActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
