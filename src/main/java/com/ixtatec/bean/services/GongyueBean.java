/*
 * Lombok-generated accessors hold a title, a title image and a list of image strings.
 */
package com.ixtatec.bean.services;

import java.util.List;

import lombok.Data;

@Data
public class GongyueBean {
    private List<String> images;
    private String title;
    private String title_image;
}
