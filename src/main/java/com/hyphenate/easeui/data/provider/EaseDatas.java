/*
 * Names the contact table and its columns for the SQL in ContactProvider; the strings match the
 * schema EaseDBHelper creates and upgrades.
 */
package com.hyphenate.easeui.data.provider;

public class EaseDatas {

    /**
     * EaseDBHelper's SQL also writes this name literally, so both must change together.
     */
    public static final String CONTACT = "contact";

    /**
     * 基本字段描述
     */
    public interface BaseColumn {
        // 本地数据ID
        String ID = "_id";

    }

    /**
     * 联系人列描述
     */
    public interface ContactColumn extends BaseColumn {

        // IM标识(IM用户名)
        String IM = "im";

        // 联系人名称(昵称)
        String NAME = "name";

        // 联系人图标Url
        String ICON_URL = "icon_url";

        // 操作员ID
        String KEY = "key";

    }

}
