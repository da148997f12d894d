/*
 * One question and its answer, keyed by id, Serializable so it fits in a Bundle.
 */
package com.ixtatec.request.fq;

import java.io.Serializable;

import lombok.Data;

/**
 * 常见问题：问题和答案
 */
@Data
public class FqReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String question;
    private String answer;
}
