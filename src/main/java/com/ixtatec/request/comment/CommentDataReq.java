/*
 * Carries one page of CommentReq entries with the current and last page numbers; Lombok generates
 * accessors, and equals and hashCode ignore superclass state.
 */
package com.ixtatec.request.comment;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class CommentDataReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    private int current_page;

    private int last_page;

    private List<CommentReq> data;

}
