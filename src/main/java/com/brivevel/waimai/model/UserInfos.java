package com.brivevel.waimai.model;

/**
 * The logged-in user, saved through AccountInfo. The statics hold choices made on the recharge and
 * complaint screens.
 */
public class UserInfos {
    public String nickname;
    public String face; //;:"头像"
    public String mobile;
    public String token;
    /** Local path of the cropped avatar. */
    public String temppath;
    public String jifen; //;:积分
    public String money; //;:余额
    public String msg_new_count;
    public String hongbao_count;
    public boolean bangding; //;:已绑定微信

    /** Recharge method: 0 Alipay, 1 WeChat Pay. */
    public static int code;
    /** Index of the chosen recharge package. */
    public static int amount;
    /** Chosen complaint reason 0..2; -1 is none. */
    public static int complain_count = -1;

    public UserInfos() {
    }
}
