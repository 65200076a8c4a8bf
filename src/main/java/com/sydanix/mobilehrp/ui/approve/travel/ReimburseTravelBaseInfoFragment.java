/*
 * Shows one travel-expense reimbursement for approval and lets the approver change its pay method,
 * page count and bank accounts. onViewCreated reads a ReimburseTravelDetail from the fragment
 * arguments, binds the views in initView and fills them in initData. initData also lays out the
 * travellers and bank accounts and asks the server for the attachment list. Each edit is written
 * into the same detail object and handed to the host ReimburseTravelDetailActivity through
 * updateReimburseDetail. Tapping an attachment opens a cached JPEG under mUrl if one exists;
 * otherwise it fetches the hex-encoded image, writes it there and then opens it.
 */
package com.sydanix.mobilehrp.ui.approve.travel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.sydanix.mobilehrp.bean.approve.travel.ReimburseTravelDetail;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.Bank;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDepartment;
import com.sydanix.mobilehrp.ui.approve.DocumentsListActivity;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelBankActivity;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 差旅费报销审批
 */
public class ReimburseTravelBaseInfoFragment extends Fragment {
    private TextView tvTime;
    private TextView tvNum;
    private TextView tvDept;
    private TextView tvDeptZN;
    private TextView tvMaker;
    private TextView tvTotal;
    private TextView tvBank;
    private EditText etPages;
    private EditText etOpinion;
    private EditText etReason;
    private Spinner spPayway;
    private LinearLayout llOpinion;
    private LinearLayout llAffixItem;
    private LinearLayout llAffix;
    private LinearLayout llPerson;

    /**
     * The single detail object this screen edits in place and passes back to the host activity
     * after every change. onActivityResult can replace it with a copy from a returned Intent.
     */
    private ReimburseTravelDetail reimburseTravelDetail;

    /**
     * Host activity, used for its status field and for updateReimburseDetail. The cast in initView
     * means this fragment only works inside ReimburseTravelDetailActivity; any other host throws
     * ClassCastException.
     */
    private ReimburseTravelDetailActivity mActivity;
    private LoadingDialog loadingDialog;
    /**
     * Spinner entries in stored order: the detail keeps position + 1 as its payway code, so the
     * first entry is 1 and the second is 2.
     */
    private String[] payWays = {"现金","转账"};
    /**
     * Directory under the app's external files dir where downloaded attachment images are cached
     * as <attachment id>.jpg.
     */
    private String mUrl;
    /**
     * Id of the attachment most recently tapped. savePreviewFile names its file after this field,
     * so a detail response is saved under whichever attachment was tapped last.
     */
    private String affixId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; views are bound in onViewCreated, once the inflated view
        // exists.
        return inflater.inflate(R.layout.fragment_reimburse_travel_base_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: it sets the detail, the host activity and every view that
        // initData then fills.
        initView(view);
        initData();
    }

    private void initView(View view) {
        // The Bundle key must match the key used when the fragment was created. With no arguments,
        // getArguments() returns null and this line throws.
        reimburseTravelDetail = (ReimburseTravelDetail) getArguments().getSerializable("reimuburseTravelDetail");
        loadingDialog = new LoadingDialog(getActivity());
        mActivity = (ReimburseTravelDetailActivity) getActivity();
        // getExternalFilesDir(null) gives the app-specific external storage root, so cached
        // previews belong to this app.
        mUrl = getActivity().getExternalFilesDir(null).getPath()
                + "/MobileOffice/ReimburseApprovePhotosCache";
        tvTime = (TextView) view.findViewById(R.id.tv_reimburse_travel_approve_time);
        tvNum = (TextView) view.findViewById(R.id.tv_reimburse_travel_approve_num);
        tvDept = (TextView) view.findViewById(R.id.tv_reimburse_travel_approve_dept);
        tvDeptZN = (TextView) view.findViewById(R.id.tv_reimburse_travel_approve_deptZN);
        tvMaker = (TextView) view.findViewById(R.id.tv_reimburse_travel_approve_maker);
        tvBank = (TextView) view.findViewById(R.id.tv_reimburse_travel_approve_bank);
        tvTotal = (TextView) view.findViewById(R.id.tv_reimburse_travel_approve_total);
        etPages = (EditText) view.findViewById(R.id.et_reimburse_travel_approve_pages);
        etOpinion = (EditText) view.findViewById(R.id.et_reimburse_travel_approve_opinion);
        etReason = (EditText) view.findViewById(R.id.et_reimburse_travel_approve_reason);
        spPayway = (Spinner) view.findViewById(R.id.sp_reimburse_travel_approve_payway);
        llOpinion = (LinearLayout) view.findViewById(R.id.ll_reimburse_travel_approve_opinion);
        llAffixItem = (LinearLayout) view.findViewById(R.id.ll_reimburse_travel_approve_affix);
        llAffix = (LinearLayout) view.findViewById(R.id.affix_ll);
        llPerson = (LinearLayout) view.findViewById(R.id.ll_reimburse_travel_approve_person);
        // The opinion input is only shown while the document is still a to-do item; in every other
        // status it is hidden.
        if (mActivity.status != DocumentsListActivity.STATUS_TODO) {
            llOpinion.setVisibility(View.GONE);
        }
        spPayway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the zero-based spinner position to the stored code, e.g. the second
                // entry (position 1) stores payway 2.
                reimburseTravelDetail.setPayway(position + 1);
                mActivity.updateReimburseDetail(reimburseTravelDetail);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReimburseTravelBankActivity.class);
                intent.putExtra("banks", reimburseTravelDetail.getBanks());
                // Request code 7 is the code onActivityResult checks before it reads the edited
                // bank list.
                startActivityForResult(intent, 7);
            }
        });
        etPages.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Normalises the page count. setText below fires this watcher again, and the
                // repeated passes stop once the text is stable, e.g. "007" becomes "07", then "7".
                String firstValue = String.valueOf(etPages.getText());
                if ("".equals(firstValue)) {
                    // An emptied field is turned back into "0", so the detail never stores an
                    // empty page count.
                    etPages.setText("0");
                } else if (firstValue.startsWith("0") && firstValue.length() > 1) {
                    etPages.setText(firstValue.substring(1));
                }
                // Puts the cursor at the end, because setText would otherwise move it to the
                // start.
                etPages.setSelection(String.valueOf(etPages.getText()).length());
                // The detail and the host activity are updated on every pass, including the passes
                // caused by the normalising setText calls.
                reimburseTravelDetail.setTotalPages(String.valueOf(etPages.getText()));
                mActivity.updateReimburseDetail(reimburseTravelDetail);

            }
        });
    }

    private void initData() {
        tvTime.setText(reimburseTravelDetail.getApplyTime());
        tvNum.setText(reimburseTravelDetail.getDocId());
        tvDept.setText(reimburseTravelDetail.getApplyDeptName());
        tvDeptZN.setText(reimburseTravelDetail.getApplyDeptZNName());
        tvMaker.setText(reimburseTravelDetail.getMakerName());
        tvTotal.setText(MoneyUtil.getMoneyWith2Decimal(reimburseTravelDetail.getTotal()));
        // Setting this text triggers the page-count watcher, which normalises the value and pushes
        // the detail to the host activity.
        etPages.setText(reimburseTravelDetail.getTotalPages());
        etReason.setText(reimburseTravelDetail.getReason());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.sp_repair_apply_add_gdzc_type, payWays);
        adapter.setDropDownViewResource(R.layout.sp_repair_apply_add_gdzc_type);
        spPayway.setAdapter(adapter);
        // Reverses the position + 1 mapping from the listener, e.g. stored payway 1 selects the
        // first entry.
        spPayway.setSelection(reimburseTravelDetail.getPayway() - 1);
        // The travellers and bank accounts come from the detail already held in memory. Only the
        // attachments need a network request.
        loadPersons();
        loadBanks();
        loadAffixList();
    }

    //加载出差人员List
    private void loadPersons() {
        ArrayList<PaySubDepartment> persons = reimburseTravelDetail.getPersons();
        // One row parameter object is shared by every row. From the second row on, its top margin
        // is set to the 5dp spacing.
        LinearLayout.LayoutParams personLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // The right-hand cell gets a 5dp left margin so the two names in a row are separated. Both
        // cells take equal weight, so each gets half the width.
        rightParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_5dp), 0, 0, 0);
        LinearLayout linearLayout;
        int itemCount;
        // Row count is the ceiling of persons / 2, e.g. 5 persons give 2 + 1 = 3 rows and 4
        // persons give 2.
        if (persons.size() % 2 == 0) {
            itemCount = persons.size() / 2;
        } else {
            itemCount = persons.size() / 2 + 1;
        }
        for (int i = 0; i < itemCount; i++) {
            if (i != 0) {
                personLayoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.distance_5dp), 0, 0);
            }
            linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(personLayoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            // Each row scans the whole list and keeps only the entries whose index / 2 equals the
            // row index. For 5 persons, indices 0 and 1 fill row 0 and index 4 alone fills row 2.
            for (int j = 0; j < persons.size(); j++) {
                String person = persons.get(j).getName();
                if (j / 2 == i) {
                    TextView textView = new TextView(getActivity());
                    // Even indices go in the left cell and odd indices in the right cell.
                    if (j % 2 == 0) {
                        textView.setLayoutParams(leftParams);
                    } else {
                        textView.setLayoutParams(rightParams);
                    }
                    textView.setSingleLine(true);
                    textView.setTextColor(getResources().getColor(R.color.main_text));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_30px));
                    textView.setText(person);
                    linearLayout.addView(textView);
                }
            }
            llPerson.addView(linearLayout);
        }
    }


    //加载银行列表
    private void loadBanks() {
        ArrayList<Bank> banks = reimburseTravelDetail.getBanks();
        String bankCard = "";
        // Joins the accounts with newlines, e.g. accounts A and B show as "A\nB". An empty list
        // leaves the text empty.
        for (int i = 0; i < banks.size(); i++) {
            if (i == 0) {
                bankCard = banks.get(i).getBankAccount();
            } else {
                bankCard = bankCard + "\n" + banks.get(i).getBankAccount();
            }
        }
        tvBank.setText(bankCard);
    }

    //加载附件
    private void loadAffixList() {
        Map<String, Object> parmas = new HashMap<>();
        // The attachment list is looked up by the detail's id, together with the login
        // credentials, unit, organisation and current date from LoginMessage and DateUtil.
        parmas.put("sqdId", reimburseTravelDetail.getId());
        parmas.put("hrpId", LoginMessage.getUserId());
        parmas.put("hrpPwd", LoginMessage.getUserPwd());
        parmas.put("hrpUnitId", LoginMessage.getUserUnitId());
        parmas.put("authDate", DateUtil.getCurrDate());
        parmas.put("orgNo", LoginMessage.getOrgNo());

        JsonObjectPostRequest getListRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_LIST
                , parmas, new getListResponseListener());
        // The request is queued asynchronously; results arrive in getListResponseListener.
        Netroid.addRequest(getListRequest);

    }

    /**
     * Handles the attachment-list response. The loading dialog is shown before the request and
     * dismissed when it finishes, whether it succeeds or fails.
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
                String msg = response.getString("msg");
                if (success) {
                    JSONArray data = response.getJSONArray("data");
                    // With no attachments the whole attachment section is hidden and no rows are
                    // built.
                    if (data.length() == 0) {
                        llAffix.setVisibility(View.GONE);
                    } else {
                        LinearLayout.LayoutParams personLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                        rightParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_5dp), 0, 0, 0);
                        LinearLayout linearLayout;
                        int itemCount;
                        // Same two-per-row layout as loadPersons: ceiling of count / 2 rows, each
                        // row keeping the entries whose index / 2 matches it.
                        if (data.length() % 2 == 0) {
                            itemCount = data.length() / 2;
                        } else {
                            itemCount = data.length() / 2 + 1;
                        }
                        for (int i = 0; i < itemCount; i++) {
                            if (i != 0) {
                                personLayoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.distance_5dp), 0, 0);
                            }
                            linearLayout = new LinearLayout(getActivity());
                            linearLayout.setLayoutParams(personLayoutParams);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                            for (int j = 0; j < data.length(); j++) {
                                JSONObject affix = data.getJSONObject(j);
                                // Declared final so the click listener below can capture the id of
                                // this particular attachment.
                                final String id = affix.getString("id");
                                // Only the part of the file name before its first dot is shown,
                                // e.g. "invoice.v2.jpg" shows as "invoice"; a name without a dot
                                // is shown whole.
                                String rawName = affix.getString("name");
                                String name = rawName.indexOf(".") < 0 ? rawName : rawName.substring(0, rawName.indexOf("."));
                                if (j/2 == i) {
                                    TextView textView = new TextView(getActivity());
                                    if (j % 2 == 0) {
                                        textView.setLayoutParams(leftParams);
                                    } else {
                                        textView.setLayoutParams(rightParams);
                                    }
                                    textView.setSingleLine(true);
                                    textView.setTextColor(getResources().getColor(R.color.main_color));
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_30px));
                                    textView.setText(name);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Stores the tapped id in the field so that
                                            // savePreviewFile, called later from the detail
                                            // response, names the file after this attachment.
                                            affixId = id;
                                            String imagePath = mUrl + "/" + affixId + ".jpg";
                                            File imageFile = new File(imagePath);
                                            // A file left by an earlier download is reused, so
                                            // each attachment is fetched at most once while its
                                            // cached file remains.
                                            if (imageFile.exists()) {
                                                Intent intent = new Intent();
                                                intent.setClass(getActivity(), AssetUploadImageActivity.class);
                                                intent.putExtra("file", imageFile.getPath());
                                                // The viewer gets the file path and an "edit" extra
                                                // of "0".
                                                intent.putExtra("edit", "0");
                                                startActivity(intent);
                                            } else {
                                                // No cached copy exists yet: request the attachment
                                                // detail by id. getDetailResponseListener decodes
                                                // and saves the image, then opens it.
                                                Map<String, Object> parmas = new HashMap<>();
                                                parmas.put("attId", id);
                                                parmas.put("hrpId", LoginMessage.getUserId());
                                                parmas.put("hrpPwd", LoginMessage.getUserPwd());
                                                parmas.put("hrpUnitId", LoginMessage.getUserUnitId());
                                                parmas.put("authDate", DateUtil.getCurrDate());
                                                parmas.put("orgNo", LoginMessage.getOrgNo());

                                                JsonObjectPostRequest getListRequest = new JsonObjectPostRequest(
                                                        AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL
                                                        , parmas, new getDetailResponseListener());
                                                Netroid.addRequest(getListRequest);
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
                    // When the server reports failure, its message is shown and the section is
                    // left unbuilt.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Chooses the message by error type: timeout, server error, or any other failure.
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns a hex string into bytes, two characters per byte, e.g. "0aff" gives {10, -1}, since
     * 0xff cast to byte is -1. Null, empty or odd-length input returns null. Surrounding spaces
     * are trimmed before the length check.
     */
    public static byte[] hex2byte(String s) {
        if (s == null)
            return null;
        s = s.trim();
        int len = s.length();
        if (len == 0 || len % 2 == 1)
            return null;
        byte[] b = new byte[len / 2];

        try {
            for (int i = 0; i < s.length(); i += 2) {
                // Integer.decode reads the "0X" prefix as hexadecimal, so each pair is parsed as a
                // base-16 number from 0 to 255.
                String _s = "0X" + s.substring(i, i + 2);
                Integer v = Integer.decode(_s);
                b[i / 2] = (byte) v.intValue();
            }
        } catch (Exception e) {
            // Any pair that is not valid hex makes the whole conversion return null rather than a
            // partial array.
            return null;
        }
        return b;
    }

    /**
     * Writes the decoded image to mUrl/<affixId>.jpg, replacing any file with that name. It then
     * opens the file in AssetUploadImageActivity, exactly as a cached hit does.
     */
    private void savePreviewFile(byte[] content) {
        try {
            String path = mUrl + "/" + affixId + ".jpg";
            InputStream is = new ByteArrayInputStream(content);
            File file = new File(path);
            FileOutputStream fos = new FileOutputStream(file);
            // Copies the in-memory bytes to the file in 1024-byte chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
            Intent intent = new Intent();
            intent.setClass(getActivity(), AssetUploadImageActivity.class);
            intent.putExtra("file", file.getPath());
            intent.putExtra("edit", "0");
            startActivity(intent);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the attachment-detail response; it uses the same loading-dialog and error-message
     * handling as the list listener.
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
                    JSONObject data = response.getJSONObject("data");
                    // The image arrives as a hex string in data.image and is turned into bytes by
                    // hex2byte before it is saved.
                    String imageHex = data.getString("image");
                    byte[] image = hex2byte(imageHex);
                    // If hex2byte returned null, the stream constructor throws a
                    // NullPointerException. It escapes savePreviewFile, which only catches
                    // IOException, and the catch below logs it.
                    savePreviewFile(image);

                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles two results: an edited bank list from the bank screen (request code 7, RESULT_OK),
     * and a replacement detail (request code 0 with result code 1).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            // The bank screen returns the full edited list under the same "banks" key that was
            // sent.
            ArrayList<Bank> banks = (ArrayList<Bank>) data.getSerializableExtra("banks");
            String bankCard = "";
            // Rebuilds the newline-joined account text the same way loadBanks does, so the display
            // matches the returned list.
            for (int i = 0; i < banks.size(); i++) {
                if (i == 0) {
                    bankCard = banks.get(i).getBankAccount();
                } else {
                    bankCard = bankCard + "\n" + banks.get(i).getBankAccount();
                }
            }
            tvBank.setText(bankCard);
            // The returned list replaces the detail's banks and is pushed to the host activity,
            // which keeps the activity's copy in step.
            reimburseTravelDetail.setBanks(banks);
            mActivity.updateReimburseDetail(reimburseTravelDetail);
        } else if (requestCode == 0 && resultCode == 1) {
            // The whole detail is replaced with the returned object. Only the page count and total
            // are refreshed on screen.
            reimburseTravelDetail = (ReimburseTravelDetail) data.getSerializableExtra("detail");
            // The views may not be bound yet if this result arrives before onViewCreated, so each
            // is checked for null before use.
            if(etPages != null){
                etPages.setText(reimburseTravelDetail.getTotalPages());

            }
            if(tvTotal != null){
                tvTotal.setText(MoneyUtil.getMoneyWith2Decimal(reimburseTravelDetail.getTotal()));
            }
        }
    }
}
