/*
 * Holds one comment with its author, the integer fields manner, quality and favors_count, and its
 * nested replies; Lombok generates accessors and field-based equals and hashCode.
 */
package com.ixtatec.request.comment;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class CommentReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private int commentable_id;

    private int user_id;

    private int manner;

    private int quality;

    private int favors_count;

    private String content;

    private CommentUserReq user;

    private List<CommentItemReq> items;

}
