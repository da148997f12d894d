/*
 * Wraps a list of message entries, with Lombok's @Data generating its getters, setters, equals and
 * toString.
 */
package com.ixtatec.request.message;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class MessageDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private List<MessageReq> data;
}
