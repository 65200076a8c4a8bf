/*
 * Shows a grid of photos for one asset, chosen by the zicbh and zicmc intent extras. On create it
 * first lists whatever files already sit in the app's external MobileOffice/AssetUploadedPhotos
 * folder, then posts a request carrying the stored login fields. Each hex-encoded photo in the
 * reply is decoded by hex2byte, written into that folder by savePreviewFile, and the grid is
 * rebuilt from the folder. Tapping a cell opens AssetUploadImageActivity on that file, and
 * onDestroy deletes the files listed last, so the folder serves as a cache for this screen.
 */
package com.sydanix.mobilehrp.ui.upload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetUploadedActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    /**
     * Asset keys read from the launching intent and sent unchanged in the request; getStringExtra
     * gives null when an extra is absent.
     */
    private String zicbh, zicmc;

    private GridView gvPreview;
    private MyPreviewAdapter myPreviewAdapter;
    /**
     * Snapshot of the folder from the latest loadPreviewFiles call, shared by the adapter, the
     * click handler and onDestroy, so it is always replaced together with the adapter.
     */
    private File[] previewFiles;
    private String previewPhotosUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_uploaded);
        setLeftTitle("资产图片");

        zicmc = getIntent().getStringExtra("zicmc");
        zicbh = getIntent().getStringExtra("zicbh");
        init();

        // init must run first because this call sets the adapter on gvPreview; files already on
        // disk appear at once, before the network reply arrives.
        loadPreviewFiles();
        loadData();

    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        gvPreview = (GridView) findViewById(R.id.gv_asset_uploaded);
        gvPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(AssetUploadedActivity.this, AssetUploadImageActivity.class);
                // position indexes previewFiles, which matches the adapter's array because
                // loadPreviewFiles replaces both in the same call.
                intent.putExtra("file", previewFiles[position].getPath());
                intent.putExtra("edit", "0");
                startActivity(intent);
            }
        });
    }

    /**
     * 请求网络获取资产图片
     */
    private void loadData() {
        // The post carries the asset keys, the stored login fields and getDate() as authDate; the
        // reply is handled by checkResponseListener.
        Map<String, Object> mapRequest = new HashMap<>();
        mapRequest.put("zicbh", zicbh);
        mapRequest.put("zicmc", zicmc);
        mapRequest.put("hrpId", LoginMessage.getUserId());
        mapRequest.put("hrpPwd", LoginMessage.getUserPwd());
        mapRequest.put("hrpUnitId", LoginMessage.getUserUnitId());
        mapRequest.put("authDate", getDate());
        mapRequest.put("orgNo", LoginMessage.getOrgNo());

        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_CHECK_UPLOAD_ASSET_PHOTOS, mapRequest, new checkResponseListener());
        Netroid.addRequest(jsonObjectPostRequest);
    }

    private void loadPreviewFiles() {
        // Kept in a field because savePreviewFile builds its paths from it, so this method must
        // run before any file is saved.
        previewPhotosUri = getExternalFilesDir(null).getPath() + "/MobileOffice/AssetUploadedPhotos";
        File previewDir = new File(previewPhotosUri);
        // mkdirs does nothing when the folder already exists; listFiles returns null if the path
        // is not a readable directory, hence the empty-array fallback so getCount and onDestroy
        // never see null.
        previewDir.mkdirs();
        previewFiles = previewDir.listFiles();
        if (previewFiles == null) {
            previewFiles = new File[0];
        }
        myPreviewAdapter = new MyPreviewAdapter(previewFiles);
        gvPreview.setAdapter(myPreviewAdapter);
    }

    /**
     * 将16进制字符串转换为16进制字节
     * @param hex
     * @return  16进制字节byte[]
     */
    public static byte[] hex2byte(String hex)
    {
        if (hex == null) return null;
        hex = hex.trim();
        int len = hex.length();
        // Each output byte needs exactly two hex digits, so null, blank or odd-length input yields
        // null; for example "0aFF" (length 4) gives 2 bytes.
        if (len == 0 || len % 2 == 1) return null;
        byte[] result = new byte[len/2];
        try{
            for (int i = 0; i < hex.length();) {
                // Integer.decode accepts the "0X" prefix and parses the pair as hex, so "FF" gives
                // 255 and the cast gives -1; a non-hex pair throws, and the catch below makes the
                // whole result null.
                result[i/2] = (byte) Integer.decode("0X" + hex.substring(i,i+2)).intValue();
                i += 2;
            }
            return result;

        }catch(Exception e){

            return null;
        }
    }

    /**
     * 将16进制字节保存到本地
     *
     * @param zicbh
     * @param zicmc
     * @param number
     * @param contents
     */
    private void savePreviewFile(String zicbh, String zicmc, int number, byte[] contents) {

        FileOutputStream fos = null;
        try {
            // Names the file zicbh#zicmc#number.jpg from the reply's fields, so a second reply
            // with the same asset and number overwrites the earlier file instead of adding
            // another.
            String previewFileUri = previewPhotosUri + "/" + zicbh + "#" + zicmc + "#" + number + ".jpg";
            InputStream is = new ByteArrayInputStream(contents);
            File file = new File(previewFileUri);
            fos = new FileOutputStream(file);
            // Copies the bytes into the file through a 1 KB buffer.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog when the request starts and dismisses it in onFinish, so the dialog
     * is hidden after both success and error.
     */
    private class checkResponseListener extends BasicResponseListener<JSONObject> {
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
                Boolean flag;
                String message;
                // The reply is read at two levels, success/msg and then data.flag/message, and
                // photos are saved only when both are true; a missing key throws JSONException,
                // which the catch below prints.
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    flag = data.getBoolean("flag");
                    message = data.getString("message");
                    if (flag) {
                        JSONObject map = data.getJSONObject("map");
                        JSONArray file_contents = map.getJSONArray("file_content");
                        for (int i = 0; i < file_contents.length(); i++) {
                            JSONObject object = file_contents.getJSONObject(i);
                            // These locals shadow the activity's fields, so file names come from
                            // each reply entry, not from the extras this screen was opened with.
                            String zicbh = object.getString("zicbh");
                            String zicmc = object.getString("zicmc");
                            int number = object.getInt("number");
                            String contentHex = object.getString("file_content");
                            byte[] bytes = hex2byte(contentHex);
                            savePreviewFile(zicbh, zicmc, number, bytes);
                        }
                        // Re-lists the folder and builds a new adapter, so the grid shows the
                        // newly written files together with any that were already there.
                        loadPreviewFiles();
                    }
                } else {
                    Toast.makeText(AssetUploadedActivity .this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Picks the toast by error type: timeout, server error, or any other failure.
            if (error instanceof TimeoutError) {
                Toast.makeText(AssetUploadedActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(AssetUploadedActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AssetUploadedActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes only the files in the last snapshot, that is, those present when
        // loadPreviewFiles last ran; the folder itself is kept.
        for (File file : previewFiles) {
            file.delete();
        }
    }

    /**
     * Wraps a fixed File array that it never changes, so the activity builds a new adapter each
     * time the folder is re-read.
     */
    class MyPreviewAdapter extends BaseAdapter {

        private File[] files;
        private LayoutInflater inflater;

        public MyPreviewAdapter(File[] files) {
            this.files = files;
            inflater = LayoutInflater.from(AssetUploadedActivity.this);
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
            // Inflates only when the grid has no recycled cell to offer; the image is set on every
            // bind, so a reused cell always shows its new position's file.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
            }
            ImageView imgv = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload);
            imgv.setImageURI(Uri.fromFile(files[position]));
            return convertView;
        }

    }

}
