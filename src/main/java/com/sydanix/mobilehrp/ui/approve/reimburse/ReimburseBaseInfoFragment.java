/*
 * Shows the read-only header of one reimbursement document and lays out its attachments as
 * tappable names inside a detail screen. When the view is made, initView binds the labels,
 * initData fills them from the serialized detail in the arguments, and loadAffixList posts a
 * request whose listener builds rows of two names each. Tapping a name opens an image already
 * cached under the preview folder, or else posts a detail request; that listener turns the
 * returned hex text into bytes with hex2byte, and savePreviewFile writes them and opens the
 * viewer. The affixId field carries the tapped id from the click to that later save, and one
 * loading dialog is shared by both requests.
 */
package com.sydanix.mobilehrp.ui.approve.reimburse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.reimburse.ReimuburseDetail;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.approve.DocumentsListActivity;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a ReimburseDetailActivity, because initView casts to it and reads its
 * status.
 */
public class ReimburseBaseInfoFragment extends Fragment
{
    private TextView applyTimeTV,applyNumTV,applyDeptTV,documentsMakerTV,handlerTV,incomeOrgTV,bankTv,bankAccountTv,documentsAmountTV,moneyAmountTV,applyReasonTV,remarkTV,functionDeptTV;
    private LinearLayout llOpinion,llAffixItem,llAffix;
    private ReimuburseDetail reimuburseDetail;
    private ReimburseDetailActivity mActivity;

    /**
     * Id of the attachment tapped last; savePreviewFile names the file after it, so if two taps
     * happen before a reply, the file takes the later id.
     */
    private String affixId;
    /**
     * Folder for downloaded attachment images, built in initView; previewFile resolves every cache
     * file inside it.
     */
    private String mUrl;
    /**
     * A single dialog used by both listeners: shown in onPreExecute and dismissed in onFinish.
     */
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reimburse_base_info,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: initData writes into views bound by initView, and loadAffixList reads
        // the document id that initData loads.
        initView(view);
        initData();
        loadAffixList();
    }

    private void initView(View view){
        loadingDialog=new LoadingDialog(getActivity());
        mActivity=(ReimburseDetailActivity) getActivity();
        // Cache directory for downloaded attachment previews; needs the attached activity
        mUrl=getActivity().getExternalFilesDir(null).getPath()+"/MobileOffice/ReimburseApprovePhotosCache";
        applyTimeTV=view.findViewById(R.id.apply_time_tv);
        applyNumTV=view.findViewById(R.id.apply_num_tv);
        applyDeptTV=view.findViewById(R.id.apply_dept_tv);
        documentsMakerTV=view.findViewById(R.id.documents_maker_tv);
        handlerTV=view.findViewById(R.id.handler_tv);
        incomeOrgTV=view.findViewById(R.id.income_org_tv);
        bankTv=view.findViewById(R.id.bank_tv);
        bankAccountTv=view.findViewById(R.id.bank_account_tv);
        documentsAmountTV=view.findViewById(R.id.documents_amount_tv);
        moneyAmountTV=view.findViewById(R.id.money_amount_tv);
        applyReasonTV =view.findViewById(R.id.apply_reason_tv);
        remarkTV =view.findViewById(R.id.remark_tv);
        functionDeptTV =view.findViewById(R.id.function_dept_tv);

        llOpinion=view.findViewById(R.id.ll_reimburse_opinion);
        llAffixItem=view.findViewById(R.id.ll_reimburse_affix);
        llAffix=view.findViewById(R.id.affix_ll);

        // The opinion section stays visible only when the host shows a document still to be
        // handled; any other status hides it.
        if (mActivity.status!=DocumentsListActivity.STATUS_TODO){
            llOpinion.setVisibility(View.GONE);
        }

    }

    private void initData(){
        Bundle bundle=getArguments();
        // Needs arguments holding a serializable detail under this key; without them the getters
        // below fail before any label is filled.
        reimuburseDetail=(ReimuburseDetail) bundle.getSerializable("reimuburseDetail");
        applyTimeTV.setText(reimuburseDetail.getApplyTime());
        applyNumTV.setText(reimuburseDetail.getApplyNum());
        applyDeptTV.setText(reimuburseDetail.getApplyDeptName());
        documentsMakerTV.setText(reimuburseDetail.getDocumentMaker());
        handlerTV.setText(reimuburseDetail.getHandler());
        incomeOrgTV.setText(reimuburseDetail.getIncomeOrg());
        bankTv.setText(reimuburseDetail.getBank());
        bankAccountTv.setText(reimuburseDetail.getBankAccount());
        // Appending "" turns the count into a String before it reaches setText.
        documentsAmountTV.setText(reimuburseDetail.getDocumentCount()+"");
        // The amount is formatted to two decimals by MoneyUtil before display.
        moneyAmountTV.setText(MoneyUtil.getMoneyWith2Decimal(reimuburseDetail.getMoneyAmount()));
        applyReasonTV.setText(reimuburseDetail.getApplyReason());
        remarkTV.setText(reimuburseDetail.getRemark());
        functionDeptTV.setText(reimuburseDetail.getFunctionDept());
    }

    /**
     * Posts the document id with the login fields; the reply is handled by
     * getListResponseListener, which shows and hides the loading dialog and draws the attachment
     * rows.
     */
    private void loadAffixList(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sqdId", reimuburseDetail.getDocumentId());
        params.put("hrpId", LoginMessage.getUserId());// HRP系统用户ID
        params.put("hrpPwd", LoginMessage.getUserPwd());// 用户密码
        params.put("hrpUnitId", LoginMessage.getUserUnitId());// HRP系统用户单位ID
        params.put("authDate", DateUtil.getCurrDate());// 认证时间
        params.put("orgNo", LoginMessage.getOrgNo());// 单位号
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_LIST,params,new getListResponseListener());
        Netroid.addRequest(request);
    }

    /**
     * Reads two hex digits per byte after trimming, e.g. "0aff" gives {10, -1}, since 0xff cast to
     * byte is -1. It returns null for null, empty or odd-length input, or when any pair fails
     * Integer.decode.
     */
    public static byte[] hex2byte(String str) { // 字符串转二进制
        if (str == null)
            return null;
        str = str.trim();
        int len = str.length();
        Log.d("len:","len:"+len);

        if (len == 0 || len % 2 == 1)
            return null;
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                b[i / 2] = (byte) Integer.decode("0X" + str.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Builds <id>.jpg in the cache folder and returns it only if its canonical path still lies
     * under that folder. An id such as "../x" resolves outside and yields null, as does an
     * IOException while resolving paths.
     */
    private File previewFile(String id){
        try {
            File base=new File(mUrl).getCanonicalFile();
            File file=new File(mUrl,id+".jpg");
            if (file.getCanonicalPath().startsWith(base.getPath()+File.separator)){
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bytes to the cache file for affixId, replacing any earlier file, then opens it in
     * the viewer with edit set to "0". A later tap on the same attachment finds the file and skips
     * the request; a null from previewFile writes nothing.
     */
    private void savePreviewFile(byte[] data){
        try {
            File file = previewFile(affixId);
            if (file==null){
                return;
            }
            InputStream is=new ByteArrayInputStream(data);

            FileOutputStream fos = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // Copies through a 1024-byte buffer until read returns -1 at the end of the array.
            while ((bytesRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            fos.flush();
            fos.close();
            is.close();

            Intent intent=new Intent();
            intent.setClass(getActivity(),AssetUploadImageActivity.class);
            intent.putExtra("file",file.getPath());
            intent.putExtra("edit","0");
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the attachment-list reply. It expects a success flag, a msg string and, on success,
     * a data array of objects with id and name.
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {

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
                // msg is read before success is checked, so a reply without it throws
                // JSONException and lands in the catch below, even on success.
                String msg = response.getString("msg");
                if (success) {
                    JSONArray jsonArray=response.getJSONArray("data");
                    // An empty list hides the whole attachment section instead of leaving an empty
                    // block.
                    if (jsonArray.length()==0){
                        llAffix.setVisibility(View.GONE);
                    }else{
                        //附件内容
                        LinearLayout.LayoutParams layoutParamsLl=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams layoutParamsTvLeft=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
                        LinearLayout.LayoutParams layoutParamsTvRight=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
                        // The right-hand item gets a 5dp left margin to set it apart from the left
                        // one in the same row.
                        layoutParamsTvRight.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_5dp),0,0,0);

                        // Rows are the item count divided by two, rounded up: 4 items give 2 rows
                        // and 5 give 3, the last row holding only item 4.
                        int lineAmount;
                        if (jsonArray.length()%2==0){
                            lineAmount=jsonArray.length()/2;
                        }else{
                            lineAmount=jsonArray.length()/2+1;
                        }

                        for (int i=0;i<lineAmount;i++){
                            if (i!=0){
                                // Rows after the first get a 5dp top margin; the params object is
                                // shared by every row, so this sets the margin on that one object.
                                layoutParamsLl.setMargins(0,getResources().getDimensionPixelOffset(R.dimen.distance_5dp),0,0);
                            }
                            LinearLayout linearLayout=new LinearLayout(getActivity());
                            linearLayout.setLayoutParams(layoutParamsLl);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                            // Each row scans the whole array and keeps only the items with j/2
                            // equal to the row index, so row 1 takes items 2 and 3. Every item is
                            // parsed again for each row, and a missing id or name throws into the
                            // catch, keeping the rows already added.
                            for (int j=0;j<jsonArray.length();j++){
                                JSONObject jsonObject=jsonArray.getJSONObject(j);
                                String id=jsonObject.getString("id");
                                // The shown name is the text before the first dot, e.g.
                                // "scan.page1.jpg" shows as "scan". A name without a dot is
                                // shown whole.
                                String rawName=jsonObject.getString("name");
                                String name=rawName.indexOf(".")<0?rawName:rawName.substring(0,rawName.indexOf("."));
                                if (j/2==i){
                                    TextView textView=new TextView(getActivity());
                                    // Even indexes fill the left half and odd ones the right; both
                                    // halves have weight 1 and so share the width equally.
                                    if (j%2==0){
                                        textView.setLayoutParams(layoutParamsTvLeft);
                                    }else{
                                        textView.setLayoutParams(layoutParamsTvRight);
                                    }
                                    textView.setSingleLine(true);
                                    textView.setTextColor(getResources().getColor(R.color.main_color));
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                                    textView.setText(name);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The id is stored in the field so the detail
                                            // listener, which gets only the reply, knows which
                                            // file to write.
                                            affixId=id;
                                            File file=previewFile(affixId);
                                            // An id that resolves outside the cache folder makes
                                            // the tap do nothing.
                                            if (file==null){
                                                return;
                                            }
                                            if (file.exists()){
                                                Intent intent=new Intent();
                                                intent.setClass(getActivity(),AssetUploadImageActivity.class);
                                                intent.putExtra("file",file.getPath());
                                                intent.putExtra("edit","0");
                                                startActivity(intent);
                                            }else{
                                                // No cached copy yet: asks the server for this
                                                // attachment by its id, with the same login fields
                                                // as the list request.
                                                Map<String, Object> params = new HashMap<String, Object>();
                                                params.put("attId", id);
                                                params.put("hrpId", LoginMessage.getUserId());// HRP系统用户ID
                                                params.put("hrpPwd", LoginMessage.getUserPwd());// 用户密码
                                                params.put("hrpUnitId", LoginMessage.getUserUnitId());// HRP系统用户单位ID
                                                params.put("authDate", DateUtil.getCurrDate());// 认证时间
                                                params.put("orgNo", LoginMessage.getOrgNo());// 单位号
                                                JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL,params,new getDetailResponseListener());
                                                Netroid.addRequest(request);
                                            }

                                        }
                                    });
                                    linearLayout.addView(textView);
                                }
                            }
                            llAffixItem.addView(linearLayout);
                        }
                    }
                } else {
                    // A reply with success false shows the server's msg as a toast and draws
                    // nothing.
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any JSON or layout error here is only printed; the loading dialog is still
                // dismissed in onFinish.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if(error instanceof TimeoutError){
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            }else if(error instanceof ServerError){
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the reply for one attachment. It expects data.image to hold the picture as hex text,
     * which is converted and saved under the current affixId.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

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
                    JSONObject datas=response.getJSONObject("data");
                    String image=datas.getString("image");
                    // hex2byte gives null for empty, odd-length or bad input, and that null is
                    // passed on to savePreviewFile.
                    byte[] data=hex2byte(image);
                    savePreviewFile(data);
                } else {
                    // Same handling as the list reply: a failed request shows the server's
                    // message.
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if(error instanceof TimeoutError){
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            }else if(error instanceof ServerError){
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
