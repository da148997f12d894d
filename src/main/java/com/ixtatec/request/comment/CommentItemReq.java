/*
 * Holds a single reply with its id, pid, replying user and text; Lombok generates accessors, and
 * equals and hashCode use only these instance fields.
 */
package com.ixtatec.request.comment;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 回复
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class CommentItemReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private int pid;

    private CommentUserReq user;

    private String content;


}
