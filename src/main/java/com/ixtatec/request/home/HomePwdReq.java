package com.ixtatec.request.home;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * apart	string	物业电话
 * num	string	房号
 * name	string	名称
 * status	int	状态
 * password	array	房间密码
 * invalid_time	string	到期时间
 * msg	string	提示消息
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class HomePwdReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private String apart; //物业电话
    private String num;//房号
    private String name; //宾馆名称
    /**
     * Primitive int, so a status absent from the response reads as 0.
     */
    private int status; //状态
    /**
     * A list, because the response gives room passwords as an array.
     */
    private List<String> password;//房间密码
    private String invalid_time; //到期时间
    private String msg; //提示消息

}
