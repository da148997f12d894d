/*
 * One co-resident: an avatar, a real name and an int sex code, Serializable like the other beans.
 */
package com.ixtatec.request.user.lived;

import java.io.Serializable;

import lombok.Data;

/**
 * 同住人
 */
@Data
public class UserLivedReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String avatar;
    private String realname;
    private int sex;
}
