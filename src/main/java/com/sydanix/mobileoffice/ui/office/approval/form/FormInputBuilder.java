/*
 * Maps form template elements to concrete FormInput widgets and builds two auxiliary views. Each
 * build overload branches first on category, where 0 selects a label and any other value an input,
 * and then on type. It constructs the matching subclass and calls setFormTplEle on it, so the view
 * is tagged and filled before it is returned. The overloads differ only in constructor arguments:
 * the first passes just the context, the second adds a time and a container for some inputs, and
 * the third passes an edit flag to most constructors. A type with no branch yields null.
 * getLabelIcon resolves label codes to drawable ids from a static table.
 */
package com.sydanix.mobileoffice.ui.office.approval.form;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FlowRecord;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.ApproveFlowAdapter;
import com.sydanix.mobileoffice.ui.office.approval.form.read.ApplyDateInput;
import com.sydanix.mobileoffice.ui.office.approval.form.read.ApplyerInput;
import com.sydanix.mobileoffice.ui.office.approval.form.read.BackfillInput;
import com.sydanix.mobileoffice.ui.office.approval.form.read.BackfillListInput;
import com.sydanix.mobileoffice.ui.office.approval.form.read.DepartmentInput;
import com.sydanix.mobileoffice.ui.office.approval.form.write.DateEditText;
import com.sydanix.mobileoffice.ui.office.approval.form.write.FileInput;
import com.sydanix.mobileoffice.ui.office.approval.form.write.ItemChooseListInput;
import com.sydanix.mobileoffice.ui.office.approval.form.write.MultiEditText;
import com.sydanix.mobileoffice.ui.office.approval.form.write.ProvinceCityEditText;
import com.sydanix.mobileoffice.ui.office.approval.form.write.SingleChoiceEditText;
import com.sydanix.mobileoffice.ui.office.approval.form.write.SingleEditTextInput;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单元素工厂
 * 
 */
public class FormInputBuilder {

    /**
     * Static table from a three-digit label code to a mipmap drawable id, filled once when the
     * class loads and only read afterwards.
     */
    private static Map<String, Integer> sLabelIconMap = new HashMap<String, Integer>();

    static {
        sLabelIconMap.put("000", R.mipmap.ic_launcher);
        sLabelIconMap.put("001", R.mipmap.ic_form_001);
        sLabelIconMap.put("002", R.mipmap.ic_form_002);
        sLabelIconMap.put("003", R.mipmap.ic_form_003);
        sLabelIconMap.put("004", R.mipmap.ic_form_004);
        sLabelIconMap.put("005", R.mipmap.ic_form_005);
        sLabelIconMap.put("006", R.mipmap.ic_form_006);
        sLabelIconMap.put("007", R.mipmap.ic_form_007);
        // There is no entry for 008, so that code, like any code absent here, resolves to null.
        sLabelIconMap.put("009", R.mipmap.ic_form_009);
        sLabelIconMap.put("010", R.mipmap.ic_form_010);
        sLabelIconMap.put("011", R.mipmap.ic_form_011);
        sLabelIconMap.put("012", R.mipmap.ic_form_012);
        sLabelIconMap.put("013", R.mipmap.ic_form_013);
        sLabelIconMap.put("014", R.mipmap.ic_form_014);
        sLabelIconMap.put("015", R.mipmap.ic_form_015);
        sLabelIconMap.put("016", R.mipmap.ic_form_016);
        sLabelIconMap.put("017", R.mipmap.ic_form_017);
        sLabelIconMap.put("018", R.mipmap.ic_form_018);
        sLabelIconMap.put("019", R.mipmap.ic_form_019);
        sLabelIconMap.put("020", R.mipmap.ic_form_020);
        sLabelIconMap.put("021", R.mipmap.ic_form_021);
        sLabelIconMap.put("022", R.mipmap.ic_form_022);
        sLabelIconMap.put("023", R.mipmap.ic_form_023);
        sLabelIconMap.put("024", R.mipmap.ic_form_024);
        sLabelIconMap.put("025", R.mipmap.ic_form_025);
        sLabelIconMap.put("026", R.mipmap.ic_form_026);
        sLabelIconMap.put("027", R.mipmap.ic_form_027);
        sLabelIconMap.put("028", R.mipmap.ic_form_028);
        sLabelIconMap.put("029", R.mipmap.ic_form_029);
    }

    /**
     * Returns a boxed Integer that is null for an unknown code, so a caller unboxing it into int
     * would throw NullPointerException.
     */
    public static Integer getLabelIcon(String labelCode) {
        return sLabelIconMap.get(labelCode);
    }

    /**
     * 构建表单元素
     */
    public static FormInput build(Context context, FormTplEle formTplEle) {
        // Category 1 with type 12 gives a SingleEditTextInput, and category 0 with type 2 gives an
        // ApplyDateInput. Category 0 with type 5 matches no branch and returns null without
        // building any view.
        FormInput formInput = null;
        // Only label types 0 through 4 are handled; any other type falls through and leaves
        // formInput null.
        if (formTplEle.getCategory() == 0) { // 标签
            if (formTplEle.getType() == 0) { // 申请人
                // ApplyerInput is reached from label type 0 and from many input types, so a change
                // to that class affects all of those fields.
                formInput = new ApplyerInput(context);
                // setFormTplEle has to follow the constructor because it tags the view the
                // constructor created and calls initView on it.
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 1) { // 部门
                formInput = new DepartmentInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 2) { // 申请时间
                formInput = new ApplyDateInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 3) {
                formInput = new BackfillInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 4) {
                formInput = new BackfillListInput(context);
                formInput.setFormTplEle(formTplEle);
            }
        } else { // 输入项
            // Any non-zero category lands in this branch, not just 1.
            if (formTplEle.getType() == 0) { // 多行文本
                formInput = new MultiEditText(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 1) {
                // In this overload, input types 1, 2, 3, 5, 7, 9, 10, 13 and 14 have no dedicated
                // class and all use ApplyerInput.
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 2) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 3) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 4) { // 单选框
                // Single choice input built from the context alone; the second overload adds the
                // container and the third adds the edit flag.
                formInput = new SingleChoiceEditText(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 5) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 6) { // 时间
                // Date input built from the context alone; the variant that takes time and
                // container is used only by the second build.
                formInput = new DateEditText(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 7) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 8) { // 文件
                // Type 8 file input; every overload uses the same class, and only the third passes
                // editStatus.
                formInput = new FileInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 9) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 10) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 11) { // 省级市
                // Type 11 province and city input; unlike types 4, 6 and 12, it gets no container
                // in the second build.
                formInput = new ProvinceCityEditText(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 12) { // 单行文本
                formInput = new SingleEditTextInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 13) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 14) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 15) {
                // The context is cast to Activity for type 15, so passing any other kind of
                // Context throws ClassCastException here.
                formInput = new ItemChooseListInput((Activity) context);
                formInput.setFormTplEle(formTplEle);
            }
        }

        // Null when the category and type pair has no branch, so callers need to check the result
        // before using it.
        return formInput;
    }

    /**
     * 构建表单元素
     */
    public static FormInput build(Context context, FormTplEle formTplEle,
                                  long msTime, LinearLayout container) {
        // msTime and container reach only input types 4, 6 and 12. Unlike the first build,
        // type 14 here creates a SingleEditTextInput rather than an ApplyerInput.
        FormInput formInput = null;
        // The label branch matches the first build exactly, so category 0 results do not depend on
        // msTime or container.
        if (formTplEle.getCategory() == 0) { // 标签
            if (formTplEle.getType() == 0) { // 申请人
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 1) { // 部门
                formInput = new DepartmentInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 2) { // 申请时间
                formInput = new ApplyDateInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 3) {
                formInput = new BackfillInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 4) {
                formInput = new BackfillListInput(context);
                formInput.setFormTplEle(formTplEle);
            }
        } else { // 输入项
            if (formTplEle.getType() == 0) { // 多行文本
                formInput = new MultiEditText(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 1) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 2) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 3) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 4) { // 单选框
                // The container is handed to the single choice input here, whereas the first build
                // gives it only the context.
                formInput = new SingleChoiceEditText(context, container);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 5) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 6) { // 时间
                // The date input also gets msTime and the element's title, which is read from
                // formTplEle before setFormTplEle binds it.
                formInput = new DateEditText(context, msTime, formTplEle.getTitle(), container);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 7) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 8) { // 文件
                formInput = new FileInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 9) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 10) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 11) { // 省级市
                formInput = new ProvinceCityEditText(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 12) { // 单行文本
                // The type 12 single-line input gets the container too, while type 14 below still
                // uses the context-only constructor.
                formInput = new SingleEditTextInput(context, container);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 13) {
                formInput = new ApplyerInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 14) {
                formInput = new SingleEditTextInput(context);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 15) {
                formInput = new ItemChooseListInput((Activity) context);
                formInput.setFormTplEle(formTplEle);
            }
        }
        // Unmatched types return null here, as in the first build.
        return formInput;
    }

    /**
     * 构建表单元素
     */
    public static FormInput build(Context context, FormTplEle formTplEle,
                                  Boolean editStatus) {
        // editStatus is handed to every constructor here except two; FormInput's own Boolean
        // constructor routes it to the editStatus variants of onCreateView and onCreatedView.
        FormInput formInput = null;
        if (formTplEle.getCategory() == 0) { // 标签
            if (formTplEle.getType() == 0) { // 申请人
                // Each label constructor here takes editStatus, except BackfillListInput for type
                // 4 below.
                formInput = new ApplyerInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 1) { // 部门
                formInput = new DepartmentInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 2) { // 申请时间
                formInput = new ApplyDateInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 3) {
                formInput = new BackfillInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 4) {
                // Label type 4 is built without editStatus, the same as in the other overloads.
                formInput = new BackfillListInput(context);
                formInput.setFormTplEle(formTplEle);
            }
        } else { // 输入项
            if (formTplEle.getType() == 0) { // 多行文本
                formInput = new MultiEditText(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 1) {
                formInput = new ApplyerInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 2) {
                formInput = new ApplyerInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 3) {
                formInput = new ApplyerInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 4) { // 单选框
                formInput = new SingleChoiceEditText(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 5) {
                formInput = new ApplyerInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 6) { // 时间
                // The date input takes editStatus here instead of msTime, title and container.
                formInput = new DateEditText(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 7) {
                formInput = new ApplyerInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 8) { // 文件
                formInput = new FileInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 9) {
                formInput = new ApplyerInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 10) {
                formInput = new ApplyerInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 11) { // 省级市
                formInput = new ProvinceCityEditText(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 12) { // 单行文本
                // Type 12 takes editStatus here but neither msTime nor container, which only the
                // second overload supplies.
                formInput = new SingleEditTextInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 13) {
                formInput = new ApplyerInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 14) {
                // Type 14 goes back to ApplyerInput here, matching the first build rather than the
                // second.
                formInput = new ApplyerInput(context, editStatus);
                formInput.setFormTplEle(formTplEle);
            } else if (formTplEle.getType() == 15) {
                // Type 15 also ignores editStatus and needs an Activity context, as in the other
                // overloads.
                formInput = new ItemChooseListInput((Activity) context);
                formInput.setFormTplEle(formTplEle);
            }
        }

        return formInput;
    }

    /**
     * Inflates the flow record layout with no parent, so the caller must add the returned view to
     * a container. The adapter over flowRecords is set before ListviewUtility is called, so the
     * list it works on already has its adapter.
     */
    public static View buildFlowNodeView(final Context context,
                                         List<FlowRecord> flowRecords) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_flow_node_record, null, false);
        ListView flowRecordList = (ListView) view
                .findViewById(R.id.flow_record_list);
        ApproveFlowAdapter adapter = new ApproveFlowAdapter(context,
                flowRecords);
        flowRecordList.setAdapter(adapter);
        ListviewUtility.setListViewHeightBasedOnChildren(flowRecordList);
        return view;
    }

    /**
     * Inflates the suggestion layout with no parent and returns it without binding anything,
     * leaving all setup to the caller.
     */
    public static View buildSuggestView(final Context context) {
        View suggestLayout = LayoutInflater.from(context).inflate(
                R.layout.item_suggest, null, false);

        return suggestLayout;
    }

}
