/*
 * One serializable message entry with an id, name, content and an integer read flag.
 */
package com.ixtatec.request.message;

import java.io.Serializable;

import lombok.Data;

@Data
public class MessageReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String content;
    private int is_read;
}
