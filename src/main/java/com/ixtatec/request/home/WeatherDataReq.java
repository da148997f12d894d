/*
 * Carries weather and temperature as text on top of HttpRequest. Equals and hashCode ignore the
 * inherited fields.
 */
package com.ixtatec.request.home;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class WeatherDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private String weather;
    private String temperature;
}
