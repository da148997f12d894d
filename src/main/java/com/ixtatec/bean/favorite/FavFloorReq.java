package com.ixtatec.bean.favorite;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A building the user marked as a favourite (/api/user/favorite), shown by
 * FavApartmentFloorAdapter. Type 1 shows display in place of the price.
 */
@Data
public class FavFloorReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String thumb;
    private String store_name;
    private List<TagsBean> tags;
    private String address;
    private int type;
    private String display;
    private String price;
    private String distance;

    @Data
    public static class TagsBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String title;
    }
}
