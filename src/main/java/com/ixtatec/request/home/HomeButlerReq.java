package com.ixtatec.request.home;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 *	apart	string	物业电话
 *	butler	string	管家名称
 *	phone	array	联系电话
 *	avatar	string	头像
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class HomeButlerReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private String apart; //物业电话
    private String butler; //管家名称
    /**
     * A list, because the response gives phone as an array of numbers.
     */
    private List<String> phone;//电话
    private String avatar; //头像

}
