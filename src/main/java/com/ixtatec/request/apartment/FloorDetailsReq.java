/*
 * Detail record for a single floor plan, extending HttpRequest. It holds images, panorama, source
 * and VR media, coordinates, address, category and brand ids, phone, and the video count and list.
 * It also carries the favorite flag, environment, facility and layout titles, and the contained
 * FloorRoomReq units. Nested NameReq values give the category, brand and store. Lombok's @Data
 * supplies the accessors for the other fields, while the favorite flag has hand-written ones.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.TitleReq;
import lombok.Data;

import java.util.List;

/**
 * 户型详情
 */
@Data
public class FloorDetailsReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    private int id;

    /**
     * 名称
     */
    private String name;

    /**
     * 图片集
     */
    private List<String> image;

    /**
     * 全景图
     */
    private String graph;

    /**
     * 源文件
     */
    private String source;

    /**
     * VR全景
     */
    private String vr;

    /**
     * 经度
     */
    private double lng;

    /**
     * 纬度
     */
    private double lat;

    /**
     * 地址
     */
    private String address;

    /**
     * 分类Id
     */
    private int category_id;

    /**
     * 品牌Id
     */
    private int brand_id;

    /**
     * 简称
     */
    private String alias;

    /**
     * 电话
     */
    private String phone;

    /**
     * 视频数量
     */
    private int video_count;

    /**
     * 是否收藏
     */
    private boolean is_favor;

    /**
     * 视频数组
     */
    private List<String> video;

    /**
     * 环境
     */
    private List<TitleReq> env;

    /**
     * 设施
     */
    private List<TitleReq> facility;

    /**
     * 户型结构
     */
    private List<TitleReq> layout;

    /**
     * 分类
     */
    private List<String> assort;

    /**
     * 户型集合
     */
    private List<FloorRoomReq> house;

    /**
     * 分类
     */
    private List<NameReq> category;

    /**
     * 品牌
     */
    private NameReq brand;

    /**
     * 代理
     */
    private NameReq store;

    private int type;

    /**
     * Hand-written getter that exposes the favorite flag under the name is_favor().
     */
    public boolean is_favor() {
        return is_favor;
    }

    public void setIs_favor(boolean is_favor) {
        this.is_favor = is_favor;
    }
}
