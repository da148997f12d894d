/*
 * Bundles equipment entries, three TitleReq lists and a UserHandleInfoReq on an HttpRequest typed
 * to itself.
 */
package com.ixtatec.request.user;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.TitleReq;
import com.ixtatec.request.user.equipment.UserHandleEquipmentReq;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 *%equipment% 设备
 *%urgent%加急类型
 *%info%基本信息
 */

@Data
public class UserHandleReq extends HttpRequest<UserHandleReq> {

    /**
     * Lists start empty, so unset lists read as empty rather than null.
     */
    private List<UserHandleEquipmentReq> equipment = new ArrayList<>();

    private List<TitleReq> urgent = new ArrayList<>();

    private List<TitleReq> section = new ArrayList<>();

    private List<TitleReq> clean = new ArrayList<>();

    /**
     * info has no default and stays null until set.
     */
    private UserHandleInfoReq info;

}
