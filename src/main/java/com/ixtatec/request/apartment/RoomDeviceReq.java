/*
 * Serializable Lombok bean for one room tag: an id, a title and a path.
 */
package com.ixtatec.request.apartment;

import java.io.Serializable;

import lombok.Data;

@Data
public class RoomDeviceReq  implements Serializable{

    private static final long serialVersionUID = 1L;

    
	private int id;
	private String title;
	
	private String path;

	

}
