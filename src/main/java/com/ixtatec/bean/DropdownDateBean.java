package com.ixtatec.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A date-range choice of the invoice filters: id is the number of months (1, 3, 6 or 12), also
 * sent as "period"; name is its label.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DropdownDateBean {
    private int id;
    private String name;
}
