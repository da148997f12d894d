/*
 * Lombok bean for one question and its answer, with an integer id and created_at kept as text.
 */
package com.ixtatec.request.fq;

import com.ixtatec.http.HttpRequest;

import lombok.Data;

@Data
public class FqDetailsReq extends HttpRequest {
	private static final long serialVersionUID = 1L;
	private int id;
	private String question;
	private String answer;
	private String created_at;
}
