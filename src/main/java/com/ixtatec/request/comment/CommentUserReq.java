/*
 * Describes the user shown on a comment or reply by id, nickname and avatar string; Lombok
 * generates accessors, equals and hashCode.
 */
package com.ixtatec.request.comment;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class CommentUserReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String nickname;

    private String avatar;
}
