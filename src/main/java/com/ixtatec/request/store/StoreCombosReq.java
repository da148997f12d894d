package com.ixtatec.request.store;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

@Data
public class StoreCombosReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String shop_id;

    private String name;

    private String price;

    private String period;

    private int reserve;

    private List<String> image;

    private String discount;



    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscount(){
        // Stored rate times ten, for example "0.85" gives "8.50"; a null discount gives null (as
        // Lombok's toString, equals and hashCode read it), a non-numeric one throws.
        return discount == null ? null : new BigDecimal(discount).multiply(BigDecimal.TEN).toString();
    }

    public String getPriceDiscount(){
        // Uses the unscaled rate: "99" times "0.85" gives "84.15", rounded half up to two places.
        return new BigDecimal(price).multiply(new BigDecimal(discount)).setScale(2,BigDecimal.ROUND_HALF_UP).toString();
    }
}
