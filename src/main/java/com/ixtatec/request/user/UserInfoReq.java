package com.ixtatec.request.user;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

/**
 * 个人资料
 */
@Data
public class UserInfoReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private String name;                //真实姓名
    private String nickname;            //昵称
    private String avatar;              //头像, relative to IMG_URL
    private int sex;                    //0 男 1 女
    private String mobile;
    private String email;
    /**
     * The ID number; the server may send "false" when there is none.
     */
    private String identity;
    private List<String> photo;         //证件照, relative to IMG_URL
    private String emergency_contact;   //紧急联系人
    private String emergency_mobile;    //紧急联系人电话
    private boolean is_identify;        //是否已实名认证

    public boolean is_identify() {
        return is_identify;
    }

    public void setIs_identify(boolean is_identify) {
        this.is_identify = is_identify;
    }
}
