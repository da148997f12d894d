package com.ixtatec.picker;

import lombok.Data;

/**
 * One row of a picker: the id the caller sends, the text it shows.
 */
@Data
public class MyPickerItem {
    private final int id;
    private final String text;
}
